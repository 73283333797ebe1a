/*
 * Release modes whose value() gives the wire string, "FixAmount" or "LeftProportion", which differ
 * in case from the constant names.
 */
package cn.bravarex.chain.simplesdk.constant;

/**
 * @brief 锁仓类型
 */
public enum UnfreezeType {
    // 固定释放量
    FIXAMOUNT("FixAmount"),
    // 按剩余比例释放
    LEFTPROPORTION("LeftProportion");

    private String value;

    UnfreezeType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
