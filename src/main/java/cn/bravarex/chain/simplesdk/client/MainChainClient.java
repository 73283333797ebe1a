package cn.bravarex.chain.simplesdk.client;

import cn.bravarex.chain.simplesdk.base.RpcApi;

import java.math.BigDecimal;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under chain.main and registered by SimpleAutoConfiguration. Every
 * operation forwards to the RpcApi method of the same name with a final flag of false, where
 * ParaChainClient passes true.
 */
@ConfigurationProperties(prefix = "chain.main")
public class MainChainClient extends RpcApi {
    /**
     * 主链存证
     *
     * @param dataHex  存证数据16进制
     * @param signAddr 签名地址（Rpc连接节点上托管的地址）
     * @return 交易Hash，失败为""
     */
    public String mainStorageData(String dataHex, String signAddr) {
        // Passes null as signKey. The doc ties signAddr to an address held on the RPC node.
        return storageDataToChain(dataHex, false, signAddr, null);
    }

    /**
     * 主链存证
     *
     * @param dataHex    存证数据16进制
     * @param signAddr: 签名地址
     * @param signKey:   签名密钥（用于外部签名）
     * @return 交易Hash，失败为""
     */
    public String mainStorageData(String dataHex, String signAddr, String signKey) {
        return storageDataToChain(dataHex, false, signAddr, signKey);
    }

    /**
     * 主链创建、发行Token
     *
     * @param tokenSymbol:     Token名称
     * @param tokenName:       Token简称，Token名称简化标识
     * @param tokenAmount:     Token总量
     * @param tokenOwner:      Token创建及创建、发行、撤销操地址
     * @param tokenManager:    Token管理者，Token铸币，销毁操作者
     * @param tokenManagerKey: Token管理者私钥（外部签名用）
     * @return 交易Hash, 创建、发行失败返回""
     */
    public String mainTokenCreatePre(String tokenSymbol, String tokenName, BigDecimal tokenAmount, String tokenOwner
            , String tokenManager, String tokenManagerKey) {
        // Only the manager's key is passed. The owner is supplied as an address alone.
        return tokenCreatePre(tokenSymbol, tokenName, tokenAmount, tokenOwner, tokenManager, tokenManagerKey, false);
    }

    /**
     * 主链创建Token完成交易
     *
     * @param tokenSymbol:     Token名称
     * @param tokenOwner:      Token所有者
     * @param tokenManager:    Token管理器
     * @param tokenManagerKey: Token管理器密钥
     * @return 交易Hash, 失败返回""
     */
    public String mainTokenCreateFin(String tokenSymbol, String tokenOwner, String tokenManager, String tokenManagerKey) {
        // Only the symbol links this call to the earlier mainTokenCreatePre; no name or amount is
        // sent.
        return tokenCreateFin(tokenSymbol, tokenOwner, tokenManager, tokenManagerKey, false);
    }

    /**
     * 主链撤销Token
     *
     * @param tokenSymbol      Token名称
     * @param tokenOwner       Token所有者
     * @param tokenManager     Token管理器
     * @param tokenManagerKey: Token管理器密钥
     * @return 交易Hash, 失败返回""
     */
    public String mainTokenRevoke(String tokenSymbol, String tokenOwner, String tokenManager, String tokenManagerKey) {
        return tokenRevoke(tokenSymbol, tokenOwner, tokenManager, tokenManagerKey, false);
    }

    /**
     * 主链铸币Token
     *
     * @param tokenSymbol:     Token名称
     * @param tokenOwner:      Token所有者
     * @param tokenOwnerKey:   Token所有者密钥
     * @param addAmount:       增加数量
     * @return 交易Hash, 失败返回""
     */
    public String mainTokenMint(String tokenSymbol, String tokenOwner, String tokenOwnerKey, BigDecimal addAmount) {
        // Unlike create and revoke, mint takes the owner's key rather than the manager's.
        return tokenMint(tokenSymbol, tokenOwner, tokenOwnerKey, addAmount, false);
    }

    /**
     * 主链销毁Token
     *
     * @param tokenSymbol:     Token名称
     * @param tokenOwner:      Token所有者
     * @param tokenOwnerKey:   Token所有者密钥
     * @param subAmount:       减少数量
     * @return 交易Hash, 失败返回""
     */
    public String mainTokenBurn(String tokenSymbol, String tokenOwner, String tokenOwnerKey, BigDecimal subAmount) {
        // Takes the owner's key like mainTokenMint, with subAmount as the quantity removed.
        return tokenBurn(tokenSymbol, tokenOwner, tokenOwnerKey, subAmount, false);
    }

    /**
     * 主链转账支持代扣
     *
     * @param fromAddr:    转出地址
     * @param fromPrivKey: 转出地址私钥
     * @param toAddr:      转入地址
     * @param amount:      转账金额
     * @return 交易Hash, 失败返回""
     */
    public final String mainTranCoin(String fromAddr, String fromPrivKey, String toAddr, BigDecimal amount) {
        // For a coin transfer the token flag is false and tokenSymbol is null. mainTranToken
        // passes true together with a symbol.
        return processTran(fromAddr, fromPrivKey, toAddr, amount, false, null, false);
    }

    /**
     * 主链转Token支持代扣
     *
     * @param fromAddr:    转出地址
     * @param fromPrivKey: 转出地址私钥
     * @param toAddr:      转入地址
     * @param amount:      转账金额
     * @param tokenSymbol: Token名称
     * @return 交易Hash, 失败返回""
     */
    public final String mainTranToken(String fromAddr, String fromPrivKey, String toAddr, BigDecimal amount, String tokenSymbol) {
        return processTran(fromAddr, fromPrivKey, toAddr, amount, true, tokenSymbol, false);
    }

    /**
     * 本地主链转账不支持代扣
     *
     * @param fromPrivkey: 转出地址私钥
     * @param toAddr:      转入地址
     * @param amount:      转账金额
     * @param note:        转账备注（转账hash，多次转账保持唯一）
     * @param isToken:     是否为Token转账
     * @param tokenSymbol: Token名称
     * @return 交易Hash, 失败返回""
     */
    public String mainLocalTran(String fromPrivkey, String toAddr, BigDecimal amount, String note, boolean isToken, String tokenSymbol) {
        // Per its doc, note must stay unique across transfers. This path takes no sender address,
        // only the private key.
        return localTran(fromPrivkey, toAddr, amount, note, isToken, tokenSymbol, false);
    }
}
