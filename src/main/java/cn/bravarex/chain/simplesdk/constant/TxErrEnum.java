/*
 * Maps node error strings to constants through from(), which scans values() with exact,
 * case-sensitive equals and falls back to ERR_UNPROCESS.
 */
package cn.bravarex.chain.simplesdk.constant;

public enum TxErrEnum {

    // 交易错误类型
    ERR_AMOUNT("ErrAmount"),
    ERR_NO_BALANCE("ErrNoBalance"),
    ERR_BALANCE_LESS_THAN_TEN_TIMES_FEE("ErrBalanceLessThanTenTimesFee"),
    ERR_ACTION_NOT_SUPPORT("ErrActionNotSupport"),
    ERR_INVALID_PARAM("ErrInvalidParam"),
    ERR_TIMEOUT("ErrTimeout"),
    ERR_TOKENSYMBOLUPPER("ErrTokenSymbolUpper"),
    ERR_INVALID_TXHASH("ErrInvalidHash"),

    // 未识别的错误
    ERR_UNPROCESS("ErrUnprocess");

    private String value;

    TxErrEnum(String value) {
        this.value = value;
    }

    /**
     * "ErrInvalidHash" maps to ERR_INVALID_TXHASH. A null or unknown message, or one differing
     * only in case, gives ERR_UNPROCESS, since equals never matches it.
     */
    public static TxErrEnum from(String errMsg) {
        for (TxErrEnum err : TxErrEnum.values()) {
            if (err.getValue().equals(errMsg)) {
                return err;
            }
        }
        return TxErrEnum.ERR_UNPROCESS;
    }

    public String getValue() {
        return value;
    }

}
