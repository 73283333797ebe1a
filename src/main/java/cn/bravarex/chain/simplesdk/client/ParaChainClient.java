package cn.bravarex.chain.simplesdk.client;

import cn.bravarex.chain.simplesdk.base.RpcApi;

import java.math.BigDecimal;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under chain.para and registered by SimpleAutoConfiguration. Each operation
 * calls the same RpcApi method as MainChainClient, differing only by a final flag of true.
 */
@ConfigurationProperties(prefix = "chain.para")
public class ParaChainClient extends RpcApi {
    /**
     * 平行链存证不支持手续费代扣
     * @param dataHex:  存证数据16进制
     * @param signAddr: 签名地址
     * @return 交易Hash, 失败返回""
     */
    public String paraStorageData(String dataHex, String signAddr) {
        // signKey is passed as null. The three-argument overload supplies a key for external
        // signing.
        return storageDataToChain(dataHex, true, signAddr, null);
    }

    /**
     * 平行链存证
     * @param dataHex:   存证数据16进制
     * @param signAddr:  签名地址
     * @param signKey:   签名密钥（用于外部签名）
     * @return 交易Hash，失败为""
     */
    public String paraStorageData(String dataHex, String signAddr, String signKey) {
        return storageDataToChain(dataHex, true, signAddr, signKey);
    }

    /**
     * 平行链创建、发行Token不支持手续费代扣
     * @param tokenSymbol:     Token名称
     * @param tokenName:       Token简称，Token名称简化标识
     * @param tokenAmount:     Token总量
     * @param tokenOwner:      Token创建及创建、发行、撤销操地址
     * @param tokenManager:    Token管理者，Token铸币，销毁操作者
     * @param tokenManagerKey: Token管理者私钥（外部签名用）
     * @return 交易Hash, 创建、发行失败返回""
     */
    public String paraTokenCreatePre(String tokenSymbol, String tokenName, BigDecimal tokenAmount
            , String tokenOwner, String tokenManager, String tokenManagerKey) {
        // The manager key is forwarded, while the owner is given only as an address.
        return tokenCreatePre(tokenSymbol, tokenName, tokenAmount, tokenOwner, tokenManager, tokenManagerKey, true);
    }

    /**
     * 平行链创建Token完成交易不支持手续费代扣
     * @param tokenSymbol:     Token名称
     * @param tokenOwner:      Token所有者
     * @param tokenManager:    Token管理器
     * @param tokenManagerKey: Token管理器密钥
     * @return 交易Hash, 失败返回""
     */
    public String paraTokenCreateFin(String tokenSymbol, String tokenOwner, String tokenManager, String tokenManagerKey) {
        // No name or amount is sent; the symbol alone ties this to paraTokenCreatePre.
        return tokenCreateFin(tokenSymbol, tokenOwner, tokenManager, tokenManagerKey, true);
    }

    /**
     * 平行链撤销Token不支持手续费代扣
     * @param tokenSymbol      Token名称
     * @param tokenOwner       Token所有者
     * @param tokenManager     Token管理器
     * @param tokenManagerKey: Token管理器密钥
     * @return 交易Hash, 失败返回""
     */
    public String paraTokenRevoke(String tokenSymbol, String tokenOwner, String tokenManager, String tokenManagerKey) {
        // Revoke takes the same owner, manager and manager-key arguments as paraTokenCreateFin.
        return tokenRevoke(tokenSymbol, tokenOwner, tokenManager, tokenManagerKey, true);
    }

    /**
     * 平行链铸币Token不支持手续费代扣
     * @param tokenSymbol:     Token名称
     * @param tokenOwner:      Token所有者
     * @param tokenOwnerKey:   Token所有者密钥
     * @param addAmount:       增加数量
     * @return 交易Hash, 失败返回""
     */
    public String paraTokenMint(String tokenSymbol, String tokenOwner, String tokenOwnerKey, BigDecimal addAmount) {
        // Mint is signed with the owner's key, not the manager's key used by create and revoke.
        return tokenMint(tokenSymbol, tokenOwner, tokenOwnerKey, addAmount, true);
    }

    /**
     * 平行链销毁Token不支持手续费代扣
     * @param tokenSymbol:    Token名称
     * @param tokenOwner:     Token所有者
     * @param tokenOwnerKey:  Token所有者密钥
     * @param subAmount:      减少数量
     * @return 交易Hash, 失败返回""
     */
    public String paraTokenBurn(String tokenSymbol, String tokenOwner, String tokenOwnerKey, BigDecimal subAmount) {
        // Burn uses the owner's key, like paraTokenMint, with subAmount as the quantity removed.
        return tokenBurn(tokenSymbol, tokenOwner, tokenOwnerKey, subAmount, true);
    }

    /**
     * 平行链转账支持手续费代扣
     * @param fromAddr:    转出地址
     * @param fromPrivKey: 转出地址私钥
     * @param toAddr:      转入地址
     * @param amount:      转账金额
     * @return 交易Hash, 失败返回""
     */
    public final String paraTranCoin(String fromAddr, String fromPrivKey, String toAddr, BigDecimal amount) {
        // A coin transfer passes a token flag of false with a null symbol. paraTranToken passes
        // true and a symbol.
        return processTran(fromAddr, fromPrivKey, toAddr, amount, false, null, true);
    }

    /**
     * 平行链转Token支持手续费代扣
     * @param fromAddr:    转出地址
     * @param fromPrivKey: 转出地址私钥
     * @param toAddr:      转入地址
     * @param amount:      转账金额
     * @param tokenSymbol: Token名称
     * @return 交易Hash, 失败返回""
     */
    public final String paraTranToken(String fromAddr, String fromPrivKey, String toAddr, BigDecimal amount, String tokenSymbol) {
        return processTran(fromAddr, fromPrivKey, toAddr, amount, true, tokenSymbol, true);
    }

    /**
     * 本地平行链转账不支持代扣
     * @param fromPrivkey: 转出地址私钥
     * @param toAddr:      转入地址
     * @param amount:      转账金额
     * @param note:        转账备注（转账hash，多次转账保持唯一）
     * @param isToken:     是否为Token转账
     * @param tokenSymbol: Token名称
     * @return 交易Hash, 失败返回""
     */
    public String paraLocalTran(String fromPrivkey, String toAddr, BigDecimal amount, String note, boolean isToken, String tokenSymbol) {
        // Per its doc, note must be unique per transfer. The sender is identified only through
        // fromPrivkey.
        return localTran(fromPrivkey, toAddr, amount, note, isToken, tokenSymbol, true);
    }
}
