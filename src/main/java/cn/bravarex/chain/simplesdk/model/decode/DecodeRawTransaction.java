/*
 * One transaction of the node's DecodeRawTransaction reply, with the fields that
 * TransactionUtil.signDecodeTx rebuilds it from; rawPayload is "0x" hex.
 */
package cn.bravarex.chain.simplesdk.model.decode;

import lombok.Data;

@Data
public class DecodeRawTransaction {

    private String execer;
    private String rawPayload;
    private long fee;
    private long expire;
    private long nonce;
    private String to;
}
