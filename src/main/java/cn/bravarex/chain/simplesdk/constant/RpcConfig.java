/*
 * Holds static constants only: TX_FEE in smallest units and a divisor of 10^8 to whole coins, so
 * 100000 / 100000000 = 0.001, plus executor and EVM action names.
 */
package cn.bravarex.chain.simplesdk.constant;

import java.math.BigDecimal;

public class RpcConfig {
    // 交易费，单位为1,10^-8bty，0.001coin
    public static final long TX_FEE = 100000;

    // 货币单位
    public static final BigDecimal CURRENCY_UNIT_LARGE = new BigDecimal("100000000");

    // 执行器名称
    public static final String STORAGE_EXECER = "storage";
    public static final String TOKEN_EXECER = "token";
    public static final String EVM_EXECER = "evm";

    // 合约数据交互
    public static final String EVM_ACTION_NAME = "CreateCall";
}
