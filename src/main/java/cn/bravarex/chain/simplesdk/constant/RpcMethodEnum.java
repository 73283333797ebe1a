/*
 * Maps each supported call to its exact wire string, read through value(), which RpcBase passes to
 * RpcRequest.setMethod. Entries with a Chain33., token. or unfreeze. prefix name full RPC methods.
 * The bare names, such as GetTokens, QueryStorage, ContentStorage or GetUnfreeze, are query or
 * action names that another request must carry. Of all these, RpcBase only sends the
 * Chain33.-prefixed tx methods directly. EVM_ACTION holds the same "CreateCall" string as
 * RpcConfig.EVM_ACTION_NAME.
 */
package cn.bravarex.chain.simplesdk.constant;

/**
 * @brief rpc方法枚举值
 */
public enum RpcMethodEnum {
    // 钱包接口
    WALLET_STATUS("Chain33.GetWalletStatus"),
    /**
     * Wallet calls act on the node's own wallet, which has to be unlocked through WALLET_UNLOCK
     * for the key-based calls.
     */
    WALLET_UNLOCK("Chain33.UnLock"),
    WALLET_SET_LABEL("Chain33.SetLabel"),
    WALLET_CREATE_ACCOUNT("Chain33.NewAccount"),
    WALLET_GET_ACCOUNTS("Chain33.GetAccounts"),
    WALLET_IMPORT_PRIKEY("Chain33.ImportPrivkey"),
    WALLET_DUMP_PRIKEY("Chain33.DumpPrivkey"),
    // 查询余额
    WALLET_QUERY_BALANCE("Chain33.GetBalance"),
    // 执行交易查询
    TX_QUERY("Chain33.Query"),
    // 生成交易
    TX_CREATE_TRANSACTION("Chain33.CreateTransaction"),
    // 生成交易
    TX_CREATE_RAW_TRANSACTION("Chain33.CreateRawTransaction"),
    // 解码交易
    TX_DECODE_RAW_TRANSACTION("Chain33.DecodeRawTransaction"),
    // 签名交易
    TX_SIGN_RAWTX("Chain33.SignRawTx"),
    // 发送交易
    TX_SEND_SIGNEDTX("Chain33.SendTransaction"),
    // 生成无余额交易
    TX_CREATE_NO_BALANCE_TX("Chain33.CreateNoBalanceTransaction"),
    // 根据哈希查询交易
    TX_QUERY_TRANSACTION_BY_HASH("Chain33.QueryTransaction"),
    // 查询最后区块头
    CHAIN_GET_LAST_HEADER("Chain33.GetLastHeader"),
    // 根据高度获取区块哈希
    CHAIN_GET_BLOCK_HASH("Chain33.GetBlockHash"),
    // 根据区块哈希获取区块信息
    CHAIN_GET_BLOCK_OVERVIEW("Chain33.GetBlockOverview"),

    // token
    // 预创建交易生成
    TOKEN_CREATE_PRE("token.CreateRawTokenPreCreateTx"),
    // 生效交易生成
    TOKEN_CREATE_FIN("token.CreateRawTokenFinishTx"),
    // Token创建查询
    TOKEN_CREATE_QUERY("GetTokens"),
    // 吊销交易
    TOKEN_REVOKE("token.CreateRawTokenRevokeTx"),
    // 铸币交易生成
    TOKEN_MINT("token.CreateRawTokenMintTx"),
    // 销毁交易生成
    TOKEN_BURN("token.CreateRawTokenBurnTx"),
    // 查询余额
    TOKEN_QUERY_BALANCE("token.GetTokenBalance"),

    // storage
    // 存储文件
    STORAGE_CONTENT_ACTION("ContentStorage"),
    // 存储文件哈希
    STORAGE_HASH_ACTION("HashStorage"),
    // 存储链接
    STORAGE_LINK_ACTION("LinkStorage"),
    // 查询文件
    STORAGE_QUERY_FUNC("QueryStorage"),
    // 批量查询文件
    STORAGE_BATCH_QUERY_FUNC("BatchQueryStorage"),

    // 锁仓管理合约接口
    UNFREEZE_CREATE("unfreeze.CreateRawUnfreezeCreate"),
    UNFREEZE_WITHDRAW("unfreeze.CreateRawUnfreezeWithdraw"),
    UNFREEZE_TERMINATE("unfreeze.CreateRawUnfreezeTerminate"),
    /**
     * Query names here have no unfreeze. prefix, unlike the three builders above.
     */
    UNFREEZE_QUERY_BY_DETAIL("GetUnfreeze"),
    UNFREEZE_QUERY_WITHDRAW("GetUnfreezeWithdraw"),
    UNFREEZE_LIST_BY_CREATOR("ListUnfreezeByCreator"),
    UNFREEZE_LIST_BY_BENEFICIARY("ListUnfreezeByBeneficiary"),

    // evm合约接口
    EVM_ACTION("CreateCall"),
    /**
     * "Query" and "CheckAddrExists" are bare names like the other non-prefixed entries.
     */
    EVM_QUERY("Query"),
    EVM_ADDR("CheckAddrExists"),

    /**
     * The lone semicolon ends the list, so new entries can be added above it, each with a trailing
     * comma.
     */
    ;

    private String value;

    RpcMethodEnum(String value) {
        this.value = value;
    }

    /**
     * Returns the string unchanged; the spelling must match what the node expects.
     */
    public String value() {
        return value;
    }
}
