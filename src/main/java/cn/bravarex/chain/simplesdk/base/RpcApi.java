/*
 * Wraps a chain node's JSON-RPC interface for wallet, storage, token, unfreeze, EVM/NFT, transfer
 * and block calls. Each method fills a JSONObject of parameters, puts it in an RpcRequest named by
 * an RpcMethodEnum value, and passes the JSON text to helpers inherited from RpcBase. Reads go
 * through processTx or query and parse the reply here. Writes go through processSingleTx, or
 * through processGrpTx in withhold mode, which yields a group hash that getRealTxHashFromGrp and
 * the confirm and cycle methods resolve to the real transaction. Execer names are prefixed with
 * the shared title field, and the local* methods build and sign transactions in-process with
 * TransactionUtil.
 */
package cn.bravarex.chain.simplesdk.base;

import cn.bravarex.chain.simplesdk.constant.ExecerTypeEnum;
import cn.bravarex.chain.simplesdk.constant.RpcConfig;
import cn.bravarex.chain.simplesdk.constant.RpcMethodEnum;
import cn.bravarex.chain.simplesdk.constant.TokenStatusEnum;
import cn.bravarex.chain.simplesdk.constant.TokenTypeEnum;
import cn.bravarex.chain.simplesdk.constant.TxErrEnum;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.constant.UnfreezeType;
import cn.bravarex.chain.simplesdk.model.Balance;
import cn.bravarex.chain.simplesdk.model.RpcRequest;
import cn.bravarex.chain.simplesdk.model.TokenInfo;
import cn.bravarex.chain.simplesdk.model.TxDetail;
import cn.bravarex.chain.simplesdk.model.TxResult;
import cn.bravarex.chain.simplesdk.model.TxTypeEnum;
import cn.bravarex.chain.simplesdk.model.UnfreezeDetail;
import cn.bravarex.chain.simplesdk.model.decode.DecodeRawTransaction;
import cn.bravarex.chain.simplesdk.util.Base58Util;
import cn.bravarex.chain.simplesdk.util.HexUtil;
import cn.bravarex.chain.simplesdk.util.IdUtil;
import cn.bravarex.chain.simplesdk.util.StringUtil;
import cn.bravarex.chain.simplesdk.util.TransactionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bitcoinj.core.ECKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Extends RpcBase, whose rpcUrl, withholdAddr and withholdKey fields and request helpers every
 * method here uses. The only state added here is title, so the methods can be called in any order.
 * The documented exception is the wallet-signed transfers (tranCoin, tranToken), which expect the
 * node wallet to be unlocked first, for example through walletUnlock.
 */
public class RpcApi extends RpcBase {
    private static final Logger log = LoggerFactory.getLogger(RpcApi.class);

    /**
     * 交易名称前缀
     */
    protected String title;

    // ---------------- 构造函数 --------------------
    public RpcApi() {

    }

    /**
     * Sets only the node URL and leaves the withhold address and key as RpcBase holds them.
     * Withhold-mode calls that read those fields (storageDataToChain, localTran, localDataToChain)
     * therefore need the four-argument constructor.
     */
    public RpcApi(String rpcUrl) {
        super.rpcUrl = rpcUrl;
    }

    /**
     * The withhold key set here is the second signing key in localTran and localDataToChain. The
     * withhold address and key together sign storageDataToChain in withhold mode. title becomes
     * the execer prefix for every call that uses getEffectiveTitle.
     */
    public RpcApi(String rpcUrl, String withholdAddr, String withholdKey, String title) {
        super.rpcUrl = rpcUrl;
        super.withholdAddr = withholdAddr;
        super.withholdKey = withholdKey;
        this.title = title;
    }

    /**
     * Affects every later call that builds an execer name through getEffectiveTitle. This includes
     * lookups such as evmQueryAddrByName and storageQuery, which only find data written under the
     * same prefix.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    // ----------------- 钱包 -------------------------------

    /**
     * 获取有效的title，如果title不可用，则返回空字符串
     * 
     * @return 有效的title
     */
    private String getEffectiveTitle() {
        // Keeps a null title from becoming the text "null" inside execer names. With title "abc."
        // the storage execer is "abc.storage"; with title null or "" it is plain "storage".
        return StringUtils.isEmpty(title) ? "" : title;
    }

    /**
     * 查询钱包是否加密
     *
     * @return true：加密；false：未加密
     */
    public boolean walletLocked() {
        // Sends a parameterless wallet-status request and reads the isWalletLock flag from the
        // reply object.
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_STATUS.value());

        String result = processTx(req.toJSONString());
        // An empty reply returns false, so false means either unlocked or that the status query
        // failed; only the error log tells the two apart.
        if (StringUtils.isEmpty(result)) {
            log.error("查询钱包状态失败");
            return false;
        }

        JSONObject resObj = JSONObject.parseObject(result);
        return resObj.getBoolean("isWalletLock");
    }

    /**
     * 钱包解锁
     *
     * @param passwd
     *            钱包加密密码
     * @return true：成功；false：失败
     */
    public boolean walletUnlock(String passwd) {
        // The password travels in the request body under the key passwd. The reply's isOK flag
        // decides the result, and on failure the node's msg text is logged.
        JSONObject param = new JSONObject();
        param.put("passwd", passwd);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_UNLOCK.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        JSONObject resObj = JSON.parseObject(result);
        if (null != resObj && resObj.getBooleanValue("isOK")) {
            return true;
        }

        log.error("解锁失败，失败原因：{}", null == resObj ? "" : resObj.getString("msg"));
        return false;
    }

    /**
     * 在钱包中新建账户地址
     *
     * @param label
     *            地址标签，一般每个地址对应唯一标识标签
     * @return 新创建的账户地址
     */
    public String walletCreateAccount(String label) {
        // The label is sent unchanged, and the new address is read from the nested acc.addr field
        // of the reply.
        JSONObject param = new JSONObject();
        param.put("label", label);
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_CREATE_ACCOUNT.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        // A failed request yields null rather than an exception, so callers must check for null
        // before using the address.
        if (StringUtils.isEmpty(result)) {
            log.error("新建账户地址失败，新建label为{}", label);
            return null;
        }
        JSONObject resObj = JSON.parseObject(result);
        return resObj.getJSONObject("acc").getString("addr");
    }

    /**
     * 获取钱包地址列表
     *
     * @return 钱包地址列表，包括每个地址对应的coins/token资产信息
     */
    public List<Balance> walletAccountList() {
        // Lists every account the node wallet holds. Each element of the wallets array wraps its
        // account under acc, and only that inner object is mapped onto Balance.
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_GET_ACCOUNTS.value());

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("获取账户列表信息失败");
            return null;
        }

        JSONObject resObj = JSON.parseObject(result);
        JSONArray accArr = resObj.getJSONArray("wallets");
        int size = accArr.size();
        // An empty wallets array returns null rather than an empty list, so callers must check for
        // null as well as size.
        if (size > 0) {
            List<Balance> accList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JSONObject acc = accArr.getJSONObject(i);
                accList.add(JSON.toJavaObject(acc.getJSONObject("acc"), Balance.class));
            }
            return accList;
        }
        return null;
    }

    /**
     * 导入私钥并返回私钥对应的地址
     *
     * @param privKey
     *            地址私钥
     * @param label
     *            导入的地址标签
     * @return 私钥对应的地址
     */
    public String walletImportPrivkey(String privKey, String label) {
        // Imports the key under the given label. The derived address comes back in acc.addr, the
        // same reply shape walletCreateAccount reads.
        JSONObject param = new JSONObject();
        param.put("privkey", privKey);
        param.put("label", label);
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_IMPORT_PRIKEY.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("导入私钥失败");
            return null;
        }

        JSONObject resObj = JSON.parseObject(result);
        return resObj.getJSONObject("acc").getString("addr");
    }

    /**
     * 获取地址导出私钥
     *
     * @param addr
     *            地址
     * @return 该钱包地址对应的私钥
     */
    public String walletDumpPrivkey(String addr) {
        // The address is sent under the generic key data, and the exported private key is read
        // back from the data field of the reply.
        JSONObject param = new JSONObject();
        param.put("data", addr);
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_DUMP_PRIKEY.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("导出私钥失败");
            return null;
        }

        JSONObject resObj = JSON.parseObject(result);
        return resObj.getString("data");
    }

    /**
     * 查询地址余额
     *
     * @param addr
     *            查询地址
     * @return 查询地址余额
     */
    public Balance walletBalance(String addr) {
        // Uses the same balance method as walletBatchBalance, with a one-element address list.
        // Only the first entry of the returned array is mapped, so any further entries are
        // ignored.
        JSONObject param = new JSONObject();
        param.put("addresses", Collections.singletonList(addr));

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_QUERY_BALANCE.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("查询账户余额失败, 查询账户：{}", addr);
            return null;
        }
        JSONArray resArr = JSON.parseArray(result);
        return JSON.toJavaObject(resArr.getJSONObject(0), Balance.class);
    }

    /**
     * 批量查询地址余额
     *
     * @param addrList
     *            查询地址列表
     * @return 地址余额列表
     */
    public List<Balance> walletBatchBalance(List<String> addrList) {
        // All addresses go out in a single request. processBatchBalance then requires exactly one
        // result per address, so the returned list has one entry for each element of addrList.
        JSONObject param = new JSONObject();
        param.put("addresses", addrList);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.WALLET_QUERY_BALANCE.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("查询账户余额失败, 查询账户：{}", addrList.toString());
            return null;
        }
        JSONArray resArr = JSON.parseArray(result);
        return processBatchBalance(resArr, addrList.size());
    }

    /**
     * 上传指定数据内容到区块链
     *
     * @param dataHex
     *            上链数据
     * @param isWithhold
     *            是否代扣
     * @param signAddr
     *            签名地址（非代扣模式下，存证上链的交易签名地址）
     * @param signKey
     *            签名地址私钥（非代扣模式下，存证上链的交易签名私钥）
     * @return 如果上链成功，则返回对应交易HASH，否则返回失败原因（失败原因为服务端返回的错误原因）
     */
    public String storageDataToChain(String dataHex, boolean isWithhold, String signAddr,
        String signKey) {
        // Builds a generic create-transaction request: the execer is the title-prefixed storage
        // executor, and dataHex is placed unchanged under payload.value. No encoding happens here,
        // so the caller supplies hex.
        JSONObject param = new JSONObject();
        param.put("execer", getEffectiveTitle() + "storage");
        param.put("actionName", RpcMethodEnum.STORAGE_CONTENT_ACTION.value());
        JSONObject payload = new JSONObject();
        payload.put("value", dataHex);
        param.put("payload", payload);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_CREATE_TRANSACTION.value());
        req.addParams(param);

        // In withhold mode the instance's withholdAddr and withholdKey sign the group, and
        // signAddr and signKey are not used at all. Only the non-withhold path signs with the
        // caller's address and key.
        if (isWithhold) {
            return processGrpTx(withholdAddr, withholdKey, req.toJSONString());
        }

        return processSingleTx(signAddr, signKey, req.toJSONString());
    }

    /**
     * 根据数据上链交易查询对应数据
     *
     * @param txHash
     *            查询交易HASH
     * @return 交易对应的上链数据
     */
    public String storageQuery(String txHash) {
        // Looks up stored content by transaction hash through the inherited query helper. The
        // execer carries the current title prefix, so it must match the prefix in effect when the
        // data was stored.
        JSONObject param = new JSONObject();
        JSONObject payload = new JSONObject();
        payload.put("txHash", txHash);

        param.put("execer", getEffectiveTitle() + "storage");
        param.put("funcName", RpcMethodEnum.STORAGE_QUERY_FUNC.value());
        param.put("payload", payload);

        String result = query(param);
        // Only a null result counts as missing here. The stored text is read from
        // contentStorage.value.
        if (result != null) {
            JSONObject resObj = JSON.parseObject(result);
            return resObj.getJSONObject("contentStorage").getString("value");
        }
        return null;
    }

    /**
     * 执行子类型Token创建预操作
     *
     * @param tokenSymbol
     *            代币符号
     * @param tokenName
     *            代币名称
     * @param tokenAmount
     *            代币发行数量
     * @param tokenOwner
     *            代币所有者
     * @param tokenManager
     *            执行创建动作的地址（创建者）
     * @param tokenManagerKey
     *            执行创建动作的地址私钥
     * @param isWithhold
     *            创建交易是否为代扣交易
     * @return 成功：返回对应交易HASH（非真正交易HASH）；失败：返回失败信息（错误原因为服务端返回信息）
     */
    public String tokenCreatePre(String tokenSymbol, String tokenName, BigDecimal tokenAmount,
        String tokenOwner, String tokenManager, String tokenManagerKey, boolean isWithhold) {
        // First step of the two-step token creation, completed by tokenCreateFin with the same
        // symbol and owner. The symbol is upper-cased, the name doubles as the introduction, and
        // the price is fixed at 0. The total is multiplied by RpcConfig.CURRENCY_UNIT_LARGE, so
        // tokenAmount is given in whole tokens and converted to chain units here.
        JSONObject param = new JSONObject();
        param.put("name", tokenName);
        param.put("symbol", tokenSymbol.toUpperCase());
        param.put("introduction", tokenName);
        param.put("total", tokenAmount.multiply(RpcConfig.CURRENCY_UNIT_LARGE));
        param.put("price", 0);
        param.put("owner", tokenOwner);
        param.put("category", TokenTypeEnum.SEASONED.value());

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_CREATE_PRE.value());
        req.addParams(param);

        // Withhold mode passes the manager's own address and key to processGrpTx, unlike
        // storageDataToChain, which substitutes the instance's withhold account.
        if (isWithhold) {
            return processGrpTx(tokenManager, tokenManagerKey, req.toJSONString());
        }

        return processSingleTx(tokenManager, tokenManagerKey, req.toJSONString());
    }

    /**
     * 执行子类型TOKEN创建完成操作
     *
     * @param tokenSymbol
     *            代币符号
     * @param tokenOwner
     *            代币所有者
     * @param tokenManager
     *            执行创建动作的地址（创建者）
     * @param tokenManagerKey
     *            执行创建动作的地址私钥
     * @param isWithhold
     *            创建交易是否为代扣交易
     * @return 成功：返回对应交易HASH（非真正交易HASH）；失败：返回失败信息（错误原因为服务端返回信息）
     */
    public String tokenCreateFin(String tokenSymbol, String tokenOwner, String tokenManager,
        String tokenManagerKey, boolean isWithhold) {
        // Upper-cases the symbol exactly as tokenCreatePre does, so mixed-case input still refers
        // to the same pending token.
        JSONObject param = new JSONObject();
        param.put("symbol", tokenSymbol.toUpperCase());
        param.put("owner", tokenOwner);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_CREATE_FIN.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(tokenManager, tokenManagerKey, req.toJSONString());
        }
        return processSingleTx(tokenManager, tokenManagerKey, req.toJSONString());
    }

    /**
     * 撤销TOKEN创建
     *
     * @param tokenSymbol
     *            代币符号
     * @param tokenOwner
     *            代币所有者
     * @param tokenManager
     *            执行创建动作的地址（创建者）
     * @param tokenManagerKey
     *            执行创建动作的地址私钥
     * @param isWithhold
     *            创建交易是否为代扣交易
     * @return 成功：返回对应交易HASH（非真正交易HASH）；失败：返回失败信息（错误原因为服务端返回信息）
     */
    public String tokenRevoke(String tokenSymbol, String tokenOwner, String tokenManager,
        String tokenManagerKey, boolean isWithhold) {
        // Unlike the two create steps, this sends the symbol unchanged, so callers must pass it in
        // the upper-case form that tokenCreatePre sent.
        JSONObject param = new JSONObject();
        param.put("symbol", tokenSymbol);
        param.put("owner", tokenOwner);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_REVOKE.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(tokenManager, tokenManagerKey, req.toJSONString());
        }
        return processSingleTx(tokenManager, tokenManagerKey, req.toJSONString());
    }

    /**
     * 向区块链增加代币发行量
     *
     * @param tokenSymbol
     *            代币符号
     * @param tokenOwner
     *            代币所有者
     * @param tokenOwnerKey
     *            代币所有者私钥
     * @param addAmount
     *            增加发行量
     * @param isWithhold
     *            交易是否为代扣交易
     * @return 成功：返回对应交易HASH（非真正交易HASH）；失败：返回失败信息（错误原因为服务端返回信息）
     */
    public String tokenMint(String tokenSymbol, String tokenOwner, String tokenOwnerKey,
        BigDecimal addAmount, boolean isWithhold) {
        // addAmount is multiplied by RpcConfig.CURRENCY_UNIT_LARGE, so it is given in whole
        // tokens. The symbol is passed unchanged, and the owner's address and key sign in both
        // modes.
        JSONObject param = new JSONObject();
        param.put("symbol", tokenSymbol);
        param.put("amount", addAmount.multiply(RpcConfig.CURRENCY_UNIT_LARGE));

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_MINT.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(tokenOwner, tokenOwnerKey, req.toJSONString());
        }
        return processSingleTx(tokenOwner, tokenOwnerKey, req.toJSONString());
    }

    /**
     * 减少TOKEN发行量
     *
     * @param tokenSymbol
     *            代币符号
     * @param tokenOwner
     *            代币所有者
     * @param tokenOwnerKey
     *            代币所有者私钥
     * @param subAmount
     *            减少发行量
     * @param isWithhold
     *            交易是否为代扣交易
     * @return 成功：返回对应交易HASH（非真正交易HASH）；失败：返回失败信息（错误原因为服务端返回信息）
     */
    public String tokenBurn(String tokenSymbol, String tokenOwner, String tokenOwnerKey,
        BigDecimal subAmount, boolean isWithhold) {
        // Mirrors tokenMint with the burn method: subAmount is scaled the same way and the owner
        // signs in both modes.
        JSONObject param = new JSONObject();
        param.put("symbol", tokenSymbol);
        param.put("amount", subAmount.multiply(RpcConfig.CURRENCY_UNIT_LARGE));

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_BURN.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(tokenOwner, tokenOwnerKey, req.toJSONString());
        }
        return processSingleTx(tokenOwner, tokenOwnerKey, req.toJSONString());
    }

    /**
     * 根据TOKEN状态获取TOKEN列表
     *
     * @return TOKEN信息列表，如无则返回null
     */
    public List<TokenInfo> tokenListByStatus(TokenStatusEnum tokenStatusEnum) {
        // Queries the bare token execer without the title prefix, with queryAll set and filtering
        // only by the given status.
        JSONObject param = new JSONObject();
        param.put("execer", "token");
        param.put("funcName", RpcMethodEnum.TOKEN_CREATE_QUERY.value());
        JSONObject payload = new JSONObject();
        payload.put("status", tokenStatusEnum.value());
        payload.put("queryAll", true);
        param.put("payload", payload);

        String result = query(param);
        // Both an empty reply and a reply without a tokens array yield null, never an empty list.
        if (!StringUtils.isEmpty(result)) {
            JSONObject resObj = JSON.parseObject(result);
            JSONArray tokenInfoArr = resObj.getJSONArray("tokens");
            if (tokenInfoArr != null) {
                return tokenInfoArr.toJavaList(TokenInfo.class);
            }
        }
        return null;
    }

    /**
     * 查询指定TOKEN是否存在
     *
     * @return true：存在；false：不存在
     */
    public boolean tokenExisted(String tokenSymbol, TokenStatusEnum tokenStatusEnum) {
        // Fetches the whole list for the status on every call and scans it linearly. Symbols are
        // compared with case-sensitive equals, so a lower-case argument does not match a symbol
        // that was upper-cased at creation.
        List<TokenInfo> tokenList = tokenListByStatus(tokenStatusEnum);
        if (tokenList != null && tokenList.size() > 0) {
            for (TokenInfo ti : tokenList) {
                if (ti.getSymbol().equals(tokenSymbol)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查询TOKEN余额
     *
     * @param addr
     *            查询资产地址
     * @param tokenSymbol
     *            代币符号
     * @return 查询地址对应TOKEN余额
     */
    public Balance tokenBalance(String addr, String tokenSymbol) {
        // Unlike tokenListByStatus, this request uses the title-prefixed token execer. Only the
        // first entry of the reply array is mapped onto Balance.
        JSONObject param = new JSONObject();
        param.put("addresses", Collections.singletonList(addr));
        param.put("execer", getEffectiveTitle() + "token");
        param.put("tokenSymbol", tokenSymbol);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_QUERY_BALANCE.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("查询TOKEN余额失败, 查询账户：{}, 查询TOKEN:{}", addr, tokenSymbol);
            return null;
        }
        JSONArray resArr = JSON.parseArray(result);
        return JSON.toJavaObject(resArr.getJSONObject(0), Balance.class);
    }

    /**
     * 批量查询TOKEN余额
     *
     * @param addrList
     *            查询地址
     * @param tokenSymbol
     *            代币符号
     * @return 查询地址对应TOKEN余额列表
     */
    public List<Balance> tokenBatchBalance(List<String> addrList, String tokenSymbol) {
        // Applies the same count rule as walletBatchBalance: unless the node returns exactly one
        // entry per requested address, the result is null.
        JSONObject param = new JSONObject();
        param.put("addresses", addrList);
        param.put("execer", getEffectiveTitle() + "token");
        param.put("tokenSymbol", tokenSymbol);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TOKEN_QUERY_BALANCE.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("查询TOKEN余额失败, 查询账户：{}, 查询TOKEN:{}", addrList.toString(), tokenSymbol);
            return null;
        }
        JSONArray resArr = JSON.parseArray(result);
        return processBatchBalance(resArr, addrList.size());
    }

    // ***************** 合约交易 ******************************
    /**
     * 创建定期释放
     *
     * @param creatorAddr
     *            释放创建者地址
     * @param creatorKey
     *            释放创建者私钥
     * @param asset
     *            资产符号
     * @param execer
     *            交易类型
     * @param unfreezeType
     *            释放类型（比例释放、固定数量释放）
     * @param totalAmount
     *            冻结总金额
     * @param beneficiary
     *            受益者地址
     * @param period
     *            释放周期
     * @param unfreezeAmount
     *            固定数量释放时，释放数量
     * @param unfreezePercent
     *            比例释放时，每周期释放比例
     * @param startTime
     *            冻结开始时间
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public String unfreezeCreate(String creatorAddr, String creatorKey, String asset,
        ExecerTypeEnum execer, UnfreezeType unfreezeType, BigDecimal totalAmount,
        String beneficiary, long period, BigDecimal unfreezeAmount, long unfreezePercent,
        long startTime, boolean isWithhold) {
        // totalAmount, and unfreezeAmount in the fixed-amount case, are multiplied by
        // RpcConfig.CURRENCY_UNIT_LARGE. period, startTime and unfreezePercent are sent as given.
        JSONObject param = new JSONObject();
        // 共有参数
        param.put("assetSymbol", asset);
        param.put("assetExec", execer.value());
        param.put("means", unfreezeType.value());
        param.put("totalCount", totalAmount.multiply(RpcConfig.CURRENCY_UNIT_LARGE));
        param.put("beneficiary", beneficiary);
        param.put("startTime", startTime);

        // 定期释放部分
        JSONObject unfreezeDetail = new JSONObject();
        unfreezeDetail.put("period", period);

        // The release rule depends on the type. FIXAMOUNT sends the scaled unfreezeAmount under
        // fixAmount and ignores unfreezePercent. Every other type sends unfreezePercent as
        // tenThousandth under leftProportion and never reads unfreezeAmount, which may then be
        // null. For example, unfreezePercent 500 means 500 ten-thousandths, that is 5 percent per
        // period.
        if (unfreezeType == UnfreezeType.FIXAMOUNT) {
            unfreezeDetail.put("amount", unfreezeAmount.multiply(RpcConfig.CURRENCY_UNIT_LARGE));
            param.put("fixAmount", unfreezeDetail);
        } else {
            unfreezeDetail.put("tenThousandth", unfreezePercent);
            param.put("leftProportion", unfreezeDetail);
        }

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.UNFREEZE_CREATE.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(creatorAddr, creatorKey, req.toJSONString());
        }
        return processSingleTx(creatorAddr, creatorKey, req.toJSONString());
    }

    /**
     * 根据受益人地址获取释放ID
     *
     * @param beneAddr
     *            受益人地址
     * @return 释放ID列表
     */
    public List<String> unfreezeListUnfreezeIDByBeneficiary(String beneAddr) {
        // Queries the bare unfreeze execer, without the title prefix, for records whose
        // beneficiary matches beneAddr.
        JSONObject param = new JSONObject();
        param.put("funcName", RpcMethodEnum.UNFREEZE_LIST_BY_BENEFICIARY.value());
        JSONObject payload = new JSONObject();
        payload.put("beneficiary", beneAddr);
        param.put("payload", payload);
        param.put("execer", "unfreeze");

        String result = query(param);
        if (!StringUtils.isEmpty(result)) {
            JSONObject resObj = JSON.parseObject(result);
            List<String> unfreezeIDList = new ArrayList<String>();
            JSONArray unfreezeArr = resObj.getJSONArray("unfreeze");
            // Only the third hyphen-separated part of each unfreezeID is kept, so "a-b-c" yields
            // "c". An ID with fewer than two hyphens makes the array index throw
            // ArrayIndexOutOfBoundsException.
            unfreezeArr.forEach(item -> {
                String unfreezeID = ((JSONObject)item).getString("unfreezeID").split("-")[2];
                unfreezeIDList.add(unfreezeID);
            });
            return unfreezeIDList;
        }
        return null;
    }

    /**
     * 根据创建人地址获取释放ID
     *
     * @param creatorAddr
     *            创建人地址
     * @return 释放ID列表
     */
    public List<String> unfreezeListUnfreezeIDByCreator(String creatorAddr) {
        // Same lookup as the beneficiary version, but it filters on the initiator field; IDs are
        // shortened to their third hyphen-separated part in the same way.
        JSONObject param = new JSONObject();
        param.put("funcName", RpcMethodEnum.UNFREEZE_LIST_BY_CREATOR.value());
        JSONObject payload = new JSONObject();
        payload.put("initiator", creatorAddr);
        param.put("payload", payload);
        param.put("execer", "unfreeze");

        String result = query(param);
        if (!StringUtils.isEmpty(result)) {
            JSONObject resObj = JSON.parseObject(result);
            List<String> unfreezeIDList = new ArrayList<String>();
            JSONArray unfreezeArr = resObj.getJSONArray("unfreeze");
            unfreezeArr.forEach(item -> {
                String unfreezeID = ((JSONObject)item).getString("unfreezeID").split("-")[2];
                unfreezeIDList.add(unfreezeID);
            });
            return unfreezeIDList;
        }
        return null;
    }

    /**
     * 根据释放ID获得释放详情
     *
     * @param unfreezeId
     *            释放ID
     * @return 释放详情
     */
    public UnfreezeDetail unfreezeDetailById(String unfreezeId) {
        // Sends the ID under the generic data key and maps the whole reply onto UnfreezeDetail; an
        // empty reply gives null.
        JSONObject param = new JSONObject();
        param.put("funcName", RpcMethodEnum.UNFREEZE_QUERY_BY_DETAIL.value());
        JSONObject payload = new JSONObject();
        payload.put("data", unfreezeId);
        param.put("payload", payload);
        param.put("execer", "unfreeze");

        String result = query(param);
        if (!StringUtils.isEmpty(result)) {
            return JSON.parseObject(result, UnfreezeDetail.class);
        }
        return null;
    }

    /**
     * 根据释放ID提取可提取金额
     *
     * @param withdrawAddr
     *            提取地址
     * @param withdrawKey
     *            提取地址私钥
     * @param unfreezeID
     *            释放ID
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public String unfreezeWithdraw(String withdrawAddr, String withdrawKey, String unfreezeID,
        boolean isWithhold) {
        // Only the ID is sent, so the amount withdrawn is decided by the node;
        // unfreezeGetWithdrawAmt reports that amount beforehand.
        JSONObject param = new JSONObject();
        param.put("unfreezeID", unfreezeID);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.UNFREEZE_WITHDRAW.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(withdrawAddr, withdrawKey, req.toJSONString());
        }
        return processSingleTx(withdrawAddr, withdrawKey, req.toJSONString());
    }

    /**
     * 释放终止接口
     *
     * @param creatorAddr
     *            释放创建者地址
     * @param creatorKey
     *            释放创建者私钥
     * @param unfreezeId
     *            释放ID
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public String unfreezeTerminate(String creatorAddr, String creatorKey, String unfreezeId,
        boolean isWithhold) {
        // Signed by the creator; as with unfreezeWithdraw, the request carries nothing but the ID.
        JSONObject param = new JSONObject();
        param.put("unfreezeID", unfreezeId);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.UNFREEZE_TERMINATE.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(creatorAddr, creatorKey, req.toJSONString());
        }
        return processSingleTx(creatorAddr, creatorKey, req.toJSONString());
    }

    /**
     * 获取可提取金额
     *
     * @param unfreezeID
     *            释放ID
     * @return 可提取金额，查询失败返回-1
     */
    public long unfreezeGetWithdrawAmt(String unfreezeID) {
        // Returns availableAmount as a raw long, not divided by RpcConfig.CURRENCY_UNIT_LARGE. An
        // empty reply returns -1.
        JSONObject param = new JSONObject();
        param.put("funcName", RpcMethodEnum.UNFREEZE_QUERY_WITHDRAW.value());
        JSONObject data = new JSONObject();
        data.put("data", unfreezeID);
        param.put("payload", data);
        param.put("execer", "unfreeze");

        String result = query(param);
        if (!StringUtils.isEmpty(result)) {
            JSONObject resObj = JSON.parseObject(result);
            return resObj.getLong("availableAmount");
        }
        return -1;
    }

    // *********************** EVM **********************************
    /**
     * EVM合约部署
     *
     * @param code
     *            合约编译码
     * @param abi
     *            abi信息
     * @param alias
     *            合约别名，可以为空
     * @param note
     *            合约备注信息，可以为空
     * @param creatorAddr
     *            合约部署者地址
     * @param creatorKey
     *            合约部署者私钥
     * @param isWithhold
     *            是否为代扣交易
     * @return 部署结果，成功返回交易HASH，失败则返回错误信息
     */
    public String evmDeploy(String code, String abi, String alias, String note, String creatorAddr,
        String creatorKey, boolean isWithhold) {
        // Deployment uses the title-prefixed EVM execer with isCreate true. The bytecode goes
        // under code and is not altered here.
        JSONObject param = new JSONObject();
        param.put("execer", getEffectiveTitle() + ExecerTypeEnum.EVM.value());
        param.put("actionName", RpcMethodEnum.EVM_ACTION.value());

        JSONObject payload = new JSONObject();
        payload.put("isCreate", true);
        payload.put("code", code);
        // abi, alias and note are left out entirely when null or empty, so the request never
        // carries empty strings for them.
        if (StringUtil.isNotEmpty(abi)) {
            payload.put("abi", abi);
        }
        if (StringUtil.isNotEmpty(alias)) {
            payload.put("alias", alias);
        }
        if (StringUtil.isNotEmpty(note)) {
            payload.put("note", note);
        }

        param.put("payload", payload);
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_CREATE_TRANSACTION.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(creatorAddr, creatorKey, req.toJSONString());
        }
        return processSingleTx(creatorAddr, creatorKey, req.toJSONString());
    }

    /**
     * nft721 合约 部署后铸造一个NFT
     * 
     * @param cName
     *            合约名称
     * @param publishAddr
     *            发行NFT地址
     * @param publishKey
     *            发行NFT私钥
     * @param isWithhold
     *            交易是否是代扣
     * @return 返回交易哈希-NFT的id
     */
    public String evmPublishNFT721(String cName, String publishAddr, String publishKey,
        boolean isWithhold) {
        // A token ID is generated locally by IdUtil and embedded in mintToken call text that names
        // the publisher as recipient. The call is then sent through evmExec, signed by the
        // publisher.
        long tokenId = IdUtil.genTokenId();
        String abi = "mintToken(" + publishAddr + "," + tokenId + ")";
        String txHash = evmExec(cName, abi, publishAddr, publishKey, isWithhold);
        // Joins the evmExec result and the ID with a hyphen: hash "0xab" and ID 42 give "0xab-42".
        // To recover both, split on the last hyphen. The ID is appended whatever evmExec returned.
        return txHash + "-" + tokenId;
    }

    /**
     * nft1155 合约 部署后铸造NFT
     * 
     * @param cName
     *            合约名称
     * @param publishAddr
     *            发行NFT地址
     * @param publishKey
     *            发行NFT私钥
     * @param amount
     *            新发行NFT总数
     * @param isWithhold
     *            交易是否是代扣
     * @return 返回交易哈希-NFT的id
     */
    public String evmPublishNFT1155(String cName, String publishAddr, String publishKey,
        long amount, boolean isWithhold) {
        // Same flow as the 721 variant, except the mint call text also carries the quantity to
        // create under the new ID, e.g. mintToken(A,42,10).
        long tokenId = IdUtil.genTokenId();
        String abi = "mintToken(" + publishAddr + "," + tokenId + "," + amount + ")";
        String txHash = evmExec(cName, abi, publishAddr, publishKey, isWithhold);
        return txHash + "-" + tokenId;
    }

    /**
     * NFT721合约 NFT转账序列化方法
     * 
     * @param cName
     *            合约名称
     * @param from
     *            从哪个地址转出
     * @param fromKey
     *            转出地址私钥
     * @param to
     *            转到哪个地址
     * @param tokenId
     *            NFT的Id
     * @return 返回交易哈希
     */
    public String evmTransferNFT721(String cName, String from, String fromKey, String to,
        long tokenId, boolean isWithhold) {
        // Builds safeTransferFrom call text. from both names the sender inside the call and signs
        // the transaction, so fromKey must belong to that address.
        String abi = "safeTransferFrom(" + from + "," + to + "," + tokenId + ")";
        return evmExec(cName, abi, from, fromKey, isWithhold);
    }

    /**
     * NFT1155 合约 NFT转账序列化方法
     * 
     * @param cName
     *            合约名称
     * @param from
     *            从哪个地址转出
     * @param fromKey
     *            转出地址私钥
     * @param to
     *            转到哪个地址
     * @param tokenId
     *            NFT的Id
     * @param amount
     *            转出NFT数量
     * @return 返回交易哈希
     */
    public String evmTransferNFT1155(String cName, String from, String fromKey, String to,
        long tokenId, long amount, boolean isWithhold) {
        // The call text has four values followed by an empty fifth argument: from A to B, ID 7,
        // amount 3 gives safeTransferFrom(A,B,7,3, ).
        String abi = "safeTransferFrom(" + from + "," + to + "," + tokenId + "," + amount + ", )";
        return evmExec(cName, abi, from, fromKey, isWithhold);
    }

    /**
     * NFT1155 合约 NFT转账序列化方法
     * 
     * @param cName
     *            合约名称
     * @param from
     *            从哪个地址转出
     * @param fromKey
     *            转出地址私钥
     * @param to
     *            转到哪个地址
     * @param tokenIds
     *            NFT的Ids
     * @param amounts
     *            转出NFT数量
     * @return 返回交易哈希
     */
    public String evmTransferNFT1155Batch(String cName, String from, String fromKey, String to,
        long[] tokenIds, long[] amounts, boolean isWithhold) {
        String abi = "safeBatchTransferFrom(" + from + "," + to + "," + JSON.toJSONString(tokenIds)
            + "," + JSON.toJSONString(amounts) + ", )";
        // Signed with from and fromKey and sent through evmExec with the caller's withhold choice,
        // like the single transfers.
        return evmExec(cName, abi, from, fromKey, isWithhold);
    }

    /**
     * NFT 721合约 查询 balanceOf
     * 
     * @param cName
     *            合约名称
     * @param cAddr
     *            合约地址
     * @param ownerAddr
     *            NFT持有者地址
     * @return NFT数量，查询失败返回-1
     */
    public long evmBalanceOf721(String cName, String cAddr, String ownerAddr) {
        // Queries with the owner as caller. evmQuery returns raw JSON, and the count is the value
        // of the first element of its jsonData array. An empty reply gives -1.
        String abi = "balanceOf(" + ownerAddr + ")";
        String res = evmQuery(cName, cAddr, abi, ownerAddr);
        if (StringUtil.isNotEmpty(res)) {
            return JSONObject.parseObject(res).getJSONArray("jsonData").getJSONObject(0)
                    .getLong("value");
        }
        return -1;
    }

    /**
     * NFT 1155合约 查询 balanceOf
     * 
     * @param cName
     *            合约名称
     * @param cAddr
     *            合约地址
     * @param ownerAddr
     *            NFT持有者地址
     * @param tokenId
     *            NFT的Id
     * @return NFT数量，查询失败返回-1
     */
    public long evmBalanceOf1155(String cName, String cAddr, String ownerAddr, long tokenId) {
        // Uses the same parsing as evmBalanceOf721, with the token ID added to the call text so
        // the count is per token ID.
        String abi = "balanceOf(" + ownerAddr + "," + tokenId + ")";
        String res = evmQuery(cName, cAddr, abi, ownerAddr);
        System.out.println(res);
        if (StringUtil.isNotEmpty(res)) {
            return JSONObject.parseObject(res).getJSONArray("jsonData").getJSONObject(0)
                    .getLong("value");
        }
        return -1;
    }

    /**
     * 设置NFT附加信息
     * 
     * @param cName
     *            合约名称
     * @param tokenId
     *            NFT的Id
     * @param tokenInfo
     *            附加信息Hex字符串
     * @param owner
     *            拥有者地址
     * @param ownerKey
     *            拥有者私钥
     * @param isWithhold
     *            是否是代扣交易
     * @return 返回交易哈希
     */
    public String evmSetTokenInfo(String cName, long tokenId, String tokenInfo, String owner,
        String ownerKey, boolean isWithhold) {
        // tokenInfo is placed into the call text verbatim, so it must already be the hex string
        // the contract expects; no encoding happens here.
        String abi = "setTokenInfo(" + tokenId + "," + tokenInfo + ")";
        return evmExec(cName, abi, owner, ownerKey, isWithhold);
    }

    /**
     * 获取NFT附加信息
     * 
     * @param cName
     *            合约名称
     * @param cAddr
     *            合约地址
     * @param tokenId
     *            NFT的Id
     * @param caller
     *            拥有者地址
     * @return 返回交易结果
     */
    public String evmGetTokenInfo(String cName, String cAddr, long tokenId, String caller) {
        // Returns the first jsonData element's value as a string. caller only fills the query's
        // caller field and is not checked against the owner here.
        String abi = "getTokenInfo(" + tokenId + ")";
        String res = evmQuery(cName, cAddr, abi, caller);
        if (StringUtil.isNotEmpty(res)) {
            return JSONObject.parseObject(res).getJSONArray("jsonData").getJSONObject(0)
                    .getString("value");
        }
        return null;
    }

    /**
     * 获取NFT拥有者
     * 
     * @param cName
     *            合约名称
     * @param cAddr
     *            合约地址
     * @param tokenId
     *            NFT的Id
     * @param caller
     *            拥有者地址
     * @return 返回交易结果
     */
    public String evmOwnerOf(String cName, String cAddr, long tokenId, String caller) {
        // The owner comes back as a 20-element byte array under value, and a base58 address is
        // rebuilt from it locally.
        String abi = "ownerOf(" + tokenId + ")";
        String res = evmQuery(cName, cAddr, abi, caller);
        System.out.println(res);
        if (StringUtil.isNotEmpty(res)) {
            JSONArray hash160 = JSONObject.parseObject(res).getJSONArray("jsonData")
                    .getJSONObject(0).getJSONArray("value");
            // Uses a 25-byte layout: a leading zero byte at index 0, the 20 returned bytes at
            // indexes 1 to 20, and four checksum bytes at 21 to 24.
            byte[] addrByte = new byte[25];
            addrByte[0] = 0;
            for (int i = 1; i < 21; i++) {
                addrByte[i] = hash160.getByte(i - 1);
            }
            // addrByte is passed to getAddressSh while its last four bytes are still zero. Only
            // the first four bytes of the result are copied into positions 21 to 24.
            byte[] checkSum = TransactionUtil.getAddressSh(addrByte);
            for (int i = 21, j = 0; i < 25; i++, j++) {
                addrByte[i] = checkSum[j];
            }
            return Base58Util.encode(addrByte);
        }
        return null;
    }

    /**
     * 合约执行交易序列化
     *
     * @param name
     *            合约名称
     * @param abi
     *            abi字节流Hex字符串
     * @param signAddr
     *            交易签名地址
     * @param signKey
     *            交易签名私钥
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH，如为代扣交易，则返回grpHash
     */
    public String evmExec(String name, String abi, String signAddr, String signKey,
        boolean isWithhold) {
        // Calls an already deployed contract. The execer gets the title prefix, while the payload
        // name is name without it, so both come from the same argument.
        JSONObject param = new JSONObject();
        param.put("execer", getEffectiveTitle() + name);
        param.put("actionName", RpcMethodEnum.EVM_ACTION.value());

        JSONObject payload = new JSONObject();
        payload.put("isCreate", false);
        payload.put("name", name);
        // abi is passed exactly as given. The NFT helpers above pass function-call text such as
        // mintToken(A,42) here.
        payload.put("abi", abi);
        param.put("payload", payload);
        System.out.println(param.toJSONString());

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_CREATE_TRANSACTION.value());
        req.addParams(param);

        // In withhold mode the result is the group hash, which confirmTxWithGrpTxHash or
        // cycleConfirmTxWithHash with isGrp true can resolve.
        if (isWithhold) {
            return processGrpTx(signAddr, signKey, req.toJSONString());
        }
        return processSingleTx(signAddr, signKey, req.toJSONString());
    }

    /**
     * 合约查询调用
     *
     * @param cName
     *            合约名称
     * @param cAddr
     *            合约地址
     * @param abi
     *            abi字节流Hex字符串
     * @param caller
     *            查询方地址
     * @return 查询结果
     */
    public String evmQuery(String cName, String cAddr, String abi, String caller) {
        // Makes a read-only contract call through the generic query method with the title-prefixed
        // execer. It returns processTx's raw reply, and callers parse it and treat an empty result
        // as failure.
        JSONObject param = new JSONObject();
        param.put("execer", getEffectiveTitle() + cName);
        param.put("funcName", RpcMethodEnum.EVM_QUERY.value());

        JSONObject payload = new JSONObject();
        payload.put("address", cAddr);
        payload.put("input", abi);
        payload.put("caller", caller);
        param.put("payload", payload);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_QUERY.value());
        req.addParams(param);

        return processTx(req.toJSONString());
    }

    /**
     * 根据合约名称查询合约地址
     *
     * @param name
     *            合约名称
     * @return 合约地址
     */
    public String evmQueryAddrByName(String name) {
        // Both the execer and the addr payload carry the title-prefixed name, so the lookup only
        // finds contracts deployed under the current title.
        JSONObject param = new JSONObject();
        param.put("execer", getEffectiveTitle() + name);
        param.put("funcName", RpcMethodEnum.EVM_ADDR.value());

        JSONObject payload = new JSONObject();
        payload.put("addr", getEffectiveTitle() + name);
        param.put("payload", payload);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_QUERY.value());
        req.addParams(param);

        String res = processTx(req.toJSONString());
        if (StringUtil.isNotEmpty(res)) {
            return JSONObject.parseObject(res).getString("contractAddr");
        }
        return null;
    }

    // ************** 转账相关接口 ****************
    /**
     * 转账COIN交易，调用前提为钱包已解锁
     *
     * @param fromAddr
     *            转出地址
     * @param toAddr
     *            转入地址
     * @param amount
     *            转账数量
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public final String tranCoin(String fromAddr, String toAddr, BigDecimal amount,
        boolean isWithhold) {
        // Differs from tranCoinWithPrivKey only in passing a null private key to processTran.
        return processTran(fromAddr, null, toAddr, amount, false, null, isWithhold);
    }

    /**
     * 转账TOKEN交易，调用前提为钱包已解锁
     *
     * @param fromAddr
     *            转出地址
     * @param toAddr
     *            转入地址
     * @param amount
     *            转账数量
     * @param tokenSymbol
     *            TOKEN类型
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public final String tranToken(String fromAddr, String toAddr, BigDecimal amount,
        String tokenSymbol, boolean isWithhold) {
        // Differs from tranTokenWithPrivKey only in passing a null private key; tokenSymbol
        // selects the token.
        return processTran(fromAddr, null, toAddr, amount, true, tokenSymbol, isWithhold);
    }

    /**
     * 使用私钥签名进行COINS资产转账
     *
     * @param fromAddr
     *            转出地址
     * @param fromPrivKey
     *            私钥
     * @param toAddr
     *            转入地址
     * @param amount
     *            转账金额
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public final String tranCoinWithPrivKey(String fromAddr, String fromPrivKey, String toAddr,
        BigDecimal amount, boolean isWithhold) {
        // Coin transfer signed with the given key: isToken is false and tokenSymbol is null.
        return processTran(fromAddr, fromPrivKey, toAddr, amount, false, null, isWithhold);
    }

    /**
     * 使用私钥签名进行TOKEN资产转账
     *
     * @param fromAddr
     *            转出地址
     * @param fromPrivKey
     *            私钥
     * @param toAddr
     *            转入地址
     * @param amount
     *            转账金额
     * @param tokenSymbol
     *            TOKEN
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易HASH
     */
    public final String tranTokenWithPrivKey(String fromAddr, String fromPrivKey, String toAddr,
        BigDecimal amount, String tokenSymbol, boolean isWithhold) {
        // Token transfer signed with the given key: isToken is true and tokenSymbol names the
        // token.
        return processTran(fromAddr, fromPrivKey, toAddr, amount, true, tokenSymbol, isWithhold);
    }

    /**
     * 发送资产交易到区块链
     *
     * @return 交易HASH
     */
    public final String processTran(String fromAddr, String fromPrivKey, String toAddr,
        BigDecimal amount, boolean isToken, String tokenSymbol, boolean isWithhold) {
        // Builds a raw-transaction request with the fee RpcConfig.TX_FEE and isWithdraw false.
        // tokenSymbol stays null for coin transfers, so the key is sent with a null value.
        JSONObject param = new JSONObject();
        param.put("to", toAddr);
        // setScale(0) without a rounding mode throws ArithmeticException if the scaled amount has
        // a non-zero fraction, so an amount finer than one chain unit is rejected rather than
        // rounded. A product ending in .50 throws, while one ending in .00 passes.
        param.put("amount", amount.multiply(RpcConfig.CURRENCY_UNIT_LARGE).setScale(0));
        param.put("fee", RpcConfig.TX_FEE);
        param.put("isToken", isToken);
        param.put("isWithdraw", false);
        param.put("tokenSymbol", tokenSymbol);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_CREATE_RAW_TRANSACTION.value());
        req.addParams(param);

        // isWithhold picks processGrpTx as in the other methods; the same from address and key are
        // used on both paths.
        if (isWithhold) {
            return processGrpTx(fromAddr, fromPrivKey, req.toJSONString());
        }
        return processSingleTx(fromAddr, fromPrivKey, req.toJSONString());
    }

    /**
     * 发送资产交易到区块链，且该交易需要其他执行器权限进行操作
     *
     * @return 交易HASH
     */
    public String processWithdrawTran(String fromAddr, String fromPrivKey, String toAddr,
        BigDecimal amount, boolean isToken, String tokenSymbol, String execer, boolean isWithhold) {
        // Builds the same request as processTran, except isWithdraw is true and execName names the
        // title-prefixed executor whose authority the transfer needs.
        JSONObject param = new JSONObject();
        param.put("to", toAddr);
        param.put("amount", amount.multiply(RpcConfig.CURRENCY_UNIT_LARGE).setScale(0));
        param.put("fee", RpcConfig.TX_FEE);
        param.put("isToken", isToken);
        param.put("isWithdraw", true);
        param.put("tokenSymbol", tokenSymbol);
        param.put("execName", getEffectiveTitle() + execer);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_CREATE_RAW_TRANSACTION.value());
        req.addParams(param);

        if (isWithhold) {
            return processGrpTx(fromAddr, fromPrivKey, req.toJSONString());
        }
        return processSingleTx(fromAddr, fromPrivKey, req.toJSONString());
    }

    /**
     * 查询交易hash对应交易详情
     *
     * @param grpTxHash
     *            签名组交易HASH
     * @return 交易详情
     */
    public TxDetail queryTxDetailByGrpHash(String grpTxHash) {
        // An unresolved group hash yields a TxDetail whose only set field is the RUNNING result,
        // not null, so polling callers can keep checking it.
        String realTxHash = getRealTxHashFromGrp(grpTxHash);
        if (StringUtils.isEmpty(realTxHash)) {
            TxDetail td = new TxDetail();
            td.setResult(TxStatusEnum.RUNNING);
            return td;
        }
        return queryTxDetailByHash(realTxHash);
    }

    /**
     * 查询交易hash对应交易详情
     *
     * @param txHash
     *            真正交易HASH
     * @return 交易详情，如无对应交易，返回null
     */
    public TxDetail queryTxDetailByHash(String txHash) {
        // Only the empty string counts as not found; anything else is parsed as the node's
        // transaction JSON.
        String txStr = queryTxWithHash(txHash);
        if ("".equals(txStr)) {
            return null;
        }

        TxDetail tx = new TxDetail();

        JSONObject txObj = JSON.parseObject(txStr);

        // The outcome comes solely from receipt.ty; every code other than 2 is recorded as FAIL.
        int res = txObj.getJSONObject("receipt").getIntValue("ty");
        if (res == 2) { // 返回2表示交易成功
            tx.setResult(TxStatusEnum.SUCCESS);
        } else {
            tx.setResult(TxStatusEnum.FAIL);
        }

        JSONObject txo = txObj.getJSONObject("tx");
        String execer = txo.getString("execer");
        String rawPayload = txo.getString("rawPayload");
        String actionName = txObj.getString("actionName");

        // These three fields are set for every transaction type. localDataQuery relies on this to
        // read rawPayload from non-transfer transactions.
        tx.setExecer(execer);
        tx.setRawPayload(rawPayload);
        tx.setActionName(actionName);
        // endsWith also matches titled execers, so "abc.coins" with action transfer becomes
        // TRAN_COINS. Any other executor, or any action besides transfer and genesis, becomes
        // OTHER.
        if (execer.endsWith("coins")) {
            switch (actionName) {
                case "transfer":
                    tx.setType(TxTypeEnum.TRAN_COINS);
                    break;
                case "genesis":
                    tx.setType(TxTypeEnum.GENESIS_COINS);
                    break;
                default:
                    tx.setType(TxTypeEnum.OTHER);
            }
        } else if (execer.endsWith("token")) {
            switch (actionName) {
                case "transfer":
                    tx.setType(TxTypeEnum.TRAN_TOKEN);
                    break;
                case "genesis":
                    tx.setType(TxTypeEnum.GENESIS_TOKEN);
                    break;
                default:
                    tx.setType(TxTypeEnum.OTHER);
            }
        } else {
            tx.setType(TxTypeEnum.OTHER);
        }

        // Block position, parties, amounts and note are filled only for coin or token transfers
        // and geneses; OTHER leaves them unset.
        if (tx.getType() != TxTypeEnum.OTHER) {
            JSONArray assets = txObj.getJSONArray("assets");
            if (assets != null && assets.size() > 0) {
                // Only the first asset's symbol is kept; with no assets the asset type stays
                // unset.
                tx.setAssetType(assets.getJSONObject(0).getString("symbol"));
            }
            tx.setHash(txHash);
            tx.setHeight(txObj.getLongValue("height"));
            tx.setIndex(txObj.getIntValue("index"));
            tx.setBlocktime(txObj.getLongValue("blockTime"));
            tx.setNonce(txo.getLongValue("nonce"));
            tx.setExpire(txo.getLongValue("expire"));
            tx.setFrom(txo.getString("from"));
            tx.setTo(txo.getString("to"));
            // amount is read from the top-level result object, while fee, nonce, expire and the
            // parties come from the inner tx object.
            tx.setAmount(txObj.getBigDecimal("amount"));
            tx.setFee(txo.getBigDecimal("fee"));

            // The note is copied only when the payload holds a transfer object.
            JSONObject tranObj = txo.getJSONObject("payload").getJSONObject("transfer");
            if (tranObj != null) {
                tx.setNote(tranObj.getString("note"));
            }
        }
        return tx;
    }

    /**
     * 根据签名组交易hash确认交易是否成功
     *
     * @param grpTxHash
     *            签名组交易哈希（非真正交易哈希）
     * @return 交易结果，如成功，返回对应sucess，否则返回失败信息（错误原因为服务端返回错误信息）
     */
    public TxResult confirmTxWithGrpTxHash(String grpTxHash) {
        // Applies the same resolution step as queryTxDetailByGrpHash: an empty real hash means the
        // group is not found yet, and it is reported as RUNNING.
        String realTxHash = getRealTxHashFromGrp(grpTxHash);
        if (StringUtils.isEmpty(realTxHash)) {
            TxResult tr = new TxResult();
            tr.setStatus(TxStatusEnum.RUNNING);
            return tr;
        }
        return confirmTxWithRealTxHash(realTxHash);
    }

    /**
     * 根据真正交易hash 确认交易是否成功
     *
     * @param realTxHash
     *            真正交易哈希
     * @return 交易结果，如成功，返回对应sucess，否则返回失败信息（错误原因为服务端返回错误信息）
     */
    public TxResult confirmTxWithRealTxHash(String realTxHash) {
        // An empty query result is read as not yet on chain, so it is reported as RUNNING rather
        // than FAIL.
        String txDetail = queryTxWithHash(realTxHash);

        TxResult tr = new TxResult();

        if ("".equals(txDetail)) {
            tr.setStatus(TxStatusEnum.RUNNING);
            return tr;
        }

        JSONObject result = JSON.parseObject(txDetail);

        int res = result.getJSONObject("receipt").getIntValue("ty");
        if (res == 2) { // 返回2表示交易成功
            tr.setStatus(TxStatusEnum.SUCCESS);
            return tr;
        }

        // On failure the message is the first receipt log entry's log text, which TxErrEnum.from
        // maps to an enum value.
        String errMsg =
            result.getJSONObject("receipt").getJSONArray("logs").getJSONObject(0).getString("log");
        tr.setStatus(TxStatusEnum.FAIL);
        tr.setErrMsg(TxErrEnum.from(errMsg));

        return tr;

    }

    /**
     * 循环查询交易结果
     * 
     * @param txHash
     *            交易hash
     * @param isGrp
     *            txHash是否为签名组交易
     * @param interval
     *            循环查询时间间隔，单位ms
     * @return 交易结果
     */
    public TxResult cycleConfirmTxWithHash(String txHash, boolean isGrp, long interval) {
        // Polls with no overall time limit and returns only once the status leaves RUNNING, or with
        // the RUNNING result when the thread is interrupted. A hash that never appears keeps this
        // loop running; the four-argument overload adds a timeout.
        TxResult tr = new TxResult();
        if (txHash == null || txHash.trim().length() == 0) {
            log.warn("交易HASH无效，{}", txHash);
            tr.setStatus(TxStatusEnum.FAIL);
            tr.setErrMsg(TxErrEnum.ERR_INVALID_TXHASH);
            return tr;
        }
        // Intervals below 1000 ms are rejected before any request is made: 500 returns FAIL with
        // ERR_INVALID_PARAM.
        if (interval < 1000) {
            log.warn("时间间隔必须大于等于1000ms");
            tr.setStatus(TxStatusEnum.FAIL);
            tr.setErrMsg(TxErrEnum.ERR_INVALID_PARAM);
            return tr;
        }
        while (true) {
            // isGrp decides whether each poll first resolves a group hash to the real hash, which
            // costs an extra query per poll.
            if (isGrp) {
                tr = confirmTxWithGrpTxHash(txHash);
            } else {
                tr = confirmTxWithRealTxHash(txHash);
            }
            if (tr.getStatus() != TxStatusEnum.RUNNING) {
                break;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // 如果中断异常，恢复中断标志并返回当前结果
                Thread.currentThread().interrupt();
                break;
            }
        }

        return tr;
    }

    /**
     * 循环查询交易
     * 
     * @param txHash
     *            交易hash
     * @param isGrp
     *            txHash是否为签名组交易
     * @param timeout
     *            循环查询超时时间，单位为秒
     * @param interval
     *            循环查询时间间隔，单位ms
     * @return 交易结果
     */
    public TxResult cycleConfirmTxWithHash(String txHash, boolean isGrp, long timeout,
        long interval) {
        TxResult tr = new TxResult();
        if (txHash == null || txHash.trim().length() == 0) {
            log.warn("交易HASH无效，{}", txHash);
            tr.setStatus(TxStatusEnum.FAIL);
            tr.setErrMsg(TxErrEnum.ERR_INVALID_TXHASH);
            return tr;
        }
        if (interval < 1000) {
            log.warn("时间间隔必须大于等于1000ms");
            tr.setStatus(TxStatusEnum.FAIL);
            tr.setErrMsg(TxErrEnum.ERR_INVALID_PARAM);
            return tr;
        }
        // 过期时间为毫秒为单位
        long expectTimeout = timeout * 1000;
        // Elapsed wall-clock time is checked before each poll. With timeout 30 and interval 2000,
        // about 15 polls fit. Because the check only follows a sleep and a request, the real wait
        // can exceed the timeout by up to one interval plus request time.
        long begin = Clock.systemUTC().millis();
        while (true) {
            long now = Clock.systemUTC().millis();
            // The comparison is strict, so when exactly the timeout has elapsed, one more poll
            // still runs.
            if (now - begin > expectTimeout) {
                tr.setStatus(TxStatusEnum.FAIL);
                tr.setErrMsg(TxErrEnum.ERR_TIMEOUT);
                return tr;
            }
            if (isGrp) {
                tr = confirmTxWithGrpTxHash(txHash);
            } else {
                tr = confirmTxWithRealTxHash(txHash);
            }
            if (tr.getStatus() != TxStatusEnum.RUNNING) {
                break;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // 如果中断异常，恢复中断标志并返回当前结果
                Thread.currentThread().interrupt();
                break;
            }
        }
        return tr;
    }

    /**
     * 根据签名组交易hash获得真正交易hash
     *
     * @param grpTxHash
     *            签名组交易hash
     * @return 真正交易hash，如果不存在，则返回""
     */
    public final String getRealTxHashFromGrp(String grpTxHash) {
        // Reads tx.next from the transaction stored under the group hash and returns it as the
        // real hash; not found gives "".
        String withholdTx = queryTxWithHash(grpTxHash);
        if ("".equals(withholdTx)) {
            return "";
        }

        JSONObject resultObj = JSONObject.parseObject(withholdTx);
        return resultObj.getJSONObject("tx").getString("next");
    }

    /**
     * 根据真正交易hash获得签名组交易hash
     *
     * @param realTxHash
     *            真正交易hash
     * @return 签名组交易hash，如果不存在，则返回""
     */
    public final String getGrpTxHashFromReal(String realTxHash) {
        // Inverse lookup: reads tx.header from the transaction stored under the real hash and
        // returns it as the group hash.
        String withholdTx = queryTxWithHash(realTxHash);
        if ("".equals(withholdTx)) {
            return "";
        }

        JSONObject resultObj = JSONObject.parseObject(withholdTx);
        return resultObj.getJSONObject("tx").getString("header");
    }

    /**
     * 根据交易hash查看是否成功上链
     *
     * @param grpTxHash
     *            交易hash
     * @return 如果交易hash存在，则返回交易内容，否则返回""
     */
    public final String queryTxWithGrpHash(String grpTxHash) {
        // Makes two queries: first it resolves the real hash, then it fetches that transaction. A
        // missing group yields "" without the second query.
        String realTxHash = getRealTxHashFromGrp(grpTxHash);
        if ("".equals(realTxHash)) {
            return "";
        }

        return queryTxWithHash(realTxHash);
    }

    /**
     * 查询交易hash对应交易内容
     *
     * @param txHash
     *            交易hash
     * @return 交易内容
     */
    public final String queryTxWithHash(String txHash) {
        // Returns processTx's raw reply unchanged. The callers in this class treat an empty string
        // as transaction not found.
        JSONObject param = new JSONObject();
        param.put("hash", txHash);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_QUERY_TRANSACTION_BY_HASH.value());
        req.addParams(param);

        return processTx(req.toJSONString());
    }

    /**
     * 批量查询资产余额处理方法
     *
     * @return 余额列表，数量与期望不符时返回null
     */
    private List<Balance> processBatchBalance(JSONArray resArr, int expectSize) {
        // Rejects an empty result or a count mismatch: three addresses answered with two entries
        // return null. A returned list therefore always has one entry per requested address.
        int size = resArr.size();
        if (size <= 0 || size != expectSize) {
            log.error("批量查询账户余额失败.");
            return null;
        }

        List<Balance> balanceList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            balanceList.add(JSON.toJavaObject(resArr.getJSONObject(i), Balance.class));
        }

        return balanceList;
    }

    /**
     * 查询区块链最新高度
     * 
     * @return 最新区块高度
     */
    public Long blockLastHeader() {
        // Returns a boxed Long so that null can signal a failed request, unlike the -1 convention
        // of the unfreeze and EVM queries.
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.CHAIN_GET_LAST_HEADER.value());

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("获取区块高度失败");
            return null;
        }

        return JSON.parseObject(result).getLong("height");
    }

    /**
     * 根据区块高度获取区块HASH
     * 
     * @param blockHeight
     *            区块高度
     * @return 区块HASH，如果不存在为空
     */
    public String blockHashByHeight(Long blockHeight) {
        // The height is sent as given, and a null height is not checked here. An empty reply
        // returns null; otherwise the hash field is read.
        JSONObject param = new JSONObject();
        param.put("height", blockHeight);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.CHAIN_GET_BLOCK_HASH.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("根据区块高度获取区块HASH失败");
            return null;
        }

        return JSON.parseObject(result).getString("hash");
    }

    /**
     * 根据区块HASH获取对应区块的真实交易hash
     * 
     * @param blockHash
     *            区块HASH
     * @return 区块交易HASH集合
     */
    public List<String> blockTxhashByBlockhash(String blockHash) {
        JSONObject param = new JSONObject();
        param.put("hash", blockHash);

        RpcRequest req = new RpcRequest();
        // Reads the block overview and returns only its txHashes array, as plain strings in the
        // order the node lists them.
        req.setMethod(RpcMethodEnum.CHAIN_GET_BLOCK_OVERVIEW.value());
        req.addParams(param);

        String result = processTx(req.toJSONString());
        if (StringUtils.isEmpty(result)) {
            log.error("根据区块HASH获取区块详情失败");
            return null;
        }

        return JSON.parseObject(result).getJSONArray("txHashes").toJavaList(String.class);
    }

    /**
     * 本地生成新的私钥
     * 
     * @return 字节流格式私钥
     */
    public byte[] localGenPrivKey() {
        // Generates the key locally through TransactionUtil; no request is sent to the node.
        return TransactionUtil.generatorPrivateKey();
    }

    /**
     * 本地生成新的私钥字符串形式
     * 
     * @return 私钥字符串
     */
    public String localGenPrivKeyStr() {
        // String form of a locally generated key; like localGenPrivKey, it makes no node request.
        return TransactionUtil.generatorPrivateKeyString();
    }

    /**
     * 本地由私钥生成公钥
     * 
     * @param privKey
     *            私钥
     * @return hex格式的公钥
     */
    public String localGetHexPubkeyFromPrivkey(String privKey) {
        // Derives the public key locally and returns it in hex; no request is sent.
        return TransactionUtil.getHexPubKeyFromPrivKey(privKey);
    }

    /**
     * 本地由私钥生成地址
     * 
     * @param privKey
     *            hex格式的私钥
     * @return 地址
     */
    public String localGetAddrFromPrivkey(String privKey) {
        // The private key must be hex. bitcoinj's ECKey derives the public key with its default
        // encoding, and TransactionUtil.genAddress turns those bytes into an address, so the same
        // key always gives the same address.
        ECKey eckey = ECKey.fromPrivate(HexUtil.fromHexString(privKey));
        byte[] pubKey = eckey.getPubKey();
        return TransactionUtil.genAddress(pubKey);
    }

    /**
     * 本地验证地址有效性
     * 
     * @param addr
     *            查询地址
     * @return true:有效 false：无效
     */
    public boolean localValidAddr(String addr) {
        // Checks the address format locally through TransactionUtil; no request is sent.
        return TransactionUtil.validAddress(addr);
    }

    /**
     * 本地进行转账交易
     * 
     * @param fromPrivkey
     *            转出地址私钥
     * @param toAddr
     *            转入地址
     * @param amount
     *            转账金额
     * @param note
     *            转账备注，可选项，如无，则传null
     * @param isToken
     *            是否为TOKEN转账
     * @param tokenSymbol
     *            TOKEN
     * @param isWithhold
     *            是否为代扣交易
     * @return 交易发送结果，签名失败返回null
     */
    public String localTran(String fromPrivkey, String toAddr, BigDecimal amount, String note,
        boolean isToken, String tokenSymbol, boolean isWithhold) {

        // Builds the transfer entirely in-process. The node is contacted only to wrap a withhold
        // transaction and to send the result.
        byte[] tranPayload = null;
        if (StringUtil.isEmpty(note)) {
            note = "";
        }
        // longValue() silently drops any fraction after scaling, unlike processTran, which throws;
        // a scaled amount of 12.9 units becomes 12.
        long tranAmt = amount.multiply(RpcConfig.CURRENCY_UNIT_LARGE).longValue();

        if (isToken) {
            tranPayload =
                TransactionUtil.createTokenTransferPayLoad(toAddr, tranAmt, tokenSymbol, note);
        } else {
            // cloudID传空字符串
            tranPayload = TransactionUtil.createTransferPayLoad(toAddr, tranAmt, "", note);
        }

        // The execer is the title-prefixed token or coins executor and is also used to derive the
        // target address when a title is set.
        String execer = getEffectiveTitle() + (isToken ? ExecerTypeEnum.TOKEN.value()
            : ExecerTypeEnum.COINS.value());

        // title非空时，交易的to地址为执行器地址
        String effectiveToAddr = StringUtil.isEmpty(title) ? toAddr
            : TransactionUtil.convertExectoAddr(execer);

        String tranHex = TransactionUtil.createTransferTx(fromPrivkey, effectiveToAddr, execer,
            tranPayload);

        String signedTxHex = null;
        // In withhold mode, createNoBalanceTx wraps the unsigned transfer and decodeRawTransaction
        // splits the wrapper into its transactions. signDecodeTx then signs them with the sender's
        // key and the instance's withholdKey.
        if (isWithhold) {
            String withholdTx = createNoBalanceTx(tranHex, false);
            List<DecodeRawTransaction> txList = decodeRawTransaction(withholdTx);
            signedTxHex = TransactionUtil.signDecodeTx(txList, effectiveToAddr, fromPrivkey,
                withholdKey);
        } else {
            try {
                // Without withhold, the sender's key alone signs the raw transfer; any exception
                // during signing makes the method return null instead of sending.
                signedTxHex = TransactionUtil.signRawTx(fromPrivkey, 60, tranHex, 1);
            } catch (Exception e) {
                log.error("非代扣交易签名失败, 签名交易：{}", signedTxHex);
                return null;
            }
        }

        // Whatever sendTx returns is passed straight back, so the caller receives the node's
        // answer to the send request.
        return sendTx(signedTxHex);

    }

    /**
     * 本地发送数据到链上
     * 
     * @param priKey
     *            交易签名私钥
     * @param execer
     *            执行交易器
     * @param payLoad
     *            发送数据载荷
     * @param isWithHold
     *            是否是代扣
     * @return TxHash
     */
    public String localDataToChain(String priKey, String execer, String payLoad,
        boolean isWithHold) {
        String signedTx = null;
        // In withhold mode the real transaction goes through the same wrap, decode and dual-sign
        // sequence as localTran. The target address passed to signDecodeTx is derived from execer.
        if (isWithHold) {
            // 真正的交易
            String realTx = TransactionUtil.createTx(priKey, execer, payLoad);
            // 生成 CreateNoBalanceTx
            String withholdTx = createNoBalanceTx(realTx, false);
            // 解析代扣交易，生成用于签名的交易列表
            List<DecodeRawTransaction> txList = decodeRawTransaction(withholdTx);
            // 签名交易
            signedTx = TransactionUtil.signDecodeTx(txList, TransactionUtil.convertExectoAddr(execer),
                priKey, withholdKey);
        } else {
            // Without withhold, createTx's output is sent as is, with no separate signing step
            // here.
            signedTx = TransactionUtil.createTx(priKey, execer, payLoad);
        }

        return sendTx(signedTx);
    }

    /**
     * 本地根据真实交易Hash查询数据
     * 
     * @param realTxHash
     *            真实交易Hash
     * @return 返回数据字符串，如果交易不存在则返回null
     */
    public String localDataQuery(String realTxHash) {
        // Relies on rawPayload being set for every transaction type. The first two characters are
        // dropped before hex decoding, so a payload "0x6869" is decoded from "6869". A transaction
        // that is not found yields null.
        TxDetail td = queryTxDetailByHash(realTxHash);
        if (td != null) {
            String data = td.getRawPayload().substring(2);
            return HexUtil.hexStringToString(data, 2);
        }
        return null;
    }

    /**
     * 对象状态信息，代扣私钥以***代替
     * 
     * @return 状态信息字符串
     */
    public String toJString() {
        return rpcUrl + "   ***   " + withholdAddr + "   " + title + "   " + getEffectiveTitle();
    }

}
