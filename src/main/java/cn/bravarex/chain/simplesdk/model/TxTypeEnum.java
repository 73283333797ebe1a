/*
 * Sorts transactions into genesis and transfer types, each for coins or tokens, with OTHER for
 * everything else.
 */
package cn.bravarex.chain.simplesdk.model;

public enum TxTypeEnum {
    //------------------------ 特殊交易 ------------------------//

    /* 创世交易　*/
    GENESIS_COINS,
    GENESIS_TOKEN,

    //------------------------ 通用交易 ------------------------//

    /* 交易 */
    TRAN_COINS,
    TRAN_TOKEN,

    OTHER;


}
