/*
 * Token supply kinds with int codes from value(): FIXED is 0 and SEASONED is 1.
 */
package cn.bravarex.chain.simplesdk.constant;

/**
 * @brief token类型
 */
public enum TokenTypeEnum {

    // 一次创建固定数量
    FIXED(0),
    // 可循环创建
    SEASONED(1);

    private int value;

    TokenTypeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

}
