/*
 * Three transaction states, RUNNING, SUCCESS and FAIL, with no codes attached.
 */
package cn.bravarex.chain.simplesdk.constant;

/**
 * @brief 交易状态枚举
 */
public enum TxStatusEnum {

    RUNNING,
    SUCCESS,
    FAIL

}
