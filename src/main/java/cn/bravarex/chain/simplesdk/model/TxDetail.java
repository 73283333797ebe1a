/*
 * A transaction as RpcApi.queryTxDetailByHash reads it from the node: its outcome and type, and
 * for transfers and geneses its block position, parties, amount, fee and note.
 */
package cn.bravarex.chain.simplesdk.model;

import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TxDetail {

    private TxStatusEnum result;
    private TxTypeEnum type;
    private String execer;
    private String actionName;
    private String rawPayload;
    private String assetType;
    private String hash;
    private long height;
    private int index;
    private long blocktime;
    private long nonce;
    private long expire;
    private String from;
    private String to;
    private BigDecimal amount;
    private BigDecimal fee;
    private String note;
}
