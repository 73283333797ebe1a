/*
 * Pairs a transaction status with an error value from the TxStatusEnum and TxErrEnum constants.
 * Both fields stay null until set, and nothing here ties one to the other.
 */
package cn.bravarex.chain.simplesdk.model;

import cn.bravarex.chain.simplesdk.constant.TxErrEnum;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;

public class TxResult {

    private TxStatusEnum status;

    private TxErrEnum errMsg;

    public TxStatusEnum getStatus() {
        return this.status;
    }

    public TxErrEnum getErrMsg() {
        return this.errMsg;
    }

    public void setStatus(final TxStatusEnum status) {
        this.status = status;
    }

    public void setErrMsg(final TxErrEnum errMsg) {
        this.errMsg = errMsg;
    }
}
