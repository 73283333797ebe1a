/*
 * Lists executor names; value() returns the lowercase string, so TOKEN gives "token".
 */
package cn.bravarex.chain.simplesdk.constant;

public enum ExecerTypeEnum {
    COINS("coins"), TOKEN("token"), STORAGE("storage"), EVM("evm");

    private String execer;

    ExecerTypeEnum(String execer) {
        this.execer = execer;
    }

    public String value() {
        return execer;
    }

}
