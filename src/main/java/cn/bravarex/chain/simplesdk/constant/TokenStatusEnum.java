/*
 * Token states with int codes from value(): PREOK is 0, FINOK is 1.
 */
package cn.bravarex.chain.simplesdk.constant;

public enum TokenStatusEnum {

    PREOK(0),
    FINOK(1);

    private int value;

    TokenStatusEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
