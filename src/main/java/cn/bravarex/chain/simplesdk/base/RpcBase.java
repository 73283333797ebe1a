/*
 * Wraps JSON-RPC calls to a chain node sent by HTTP POST: each public call builds an RpcRequest
 * with a method name and one JSON param object, then goes through processTx, which posts to rpcUrl
 * and turns the parsed response into a result string, or "" on failure. processGrpTx and
 * processSingleTx chain build, sign and send, and stop with "" at the first failed step. The group
 * path first wraps the raw tx with createNoBalanceTx, passing withholdAddr and withholdKey as
 * payAddr and privkey, then signs index 2. rpcUrl and the withhold fields are read on every call,
 * so the setters must run before any request.
 */
package cn.bravarex.chain.simplesdk.base;

import cn.bravarex.chain.simplesdk.constant.RpcMethodEnum;
import cn.bravarex.chain.simplesdk.model.RpcRequest;
import cn.bravarex.chain.simplesdk.model.RpcResponse;
import cn.bravarex.chain.simplesdk.model.decode.DecodeRawTransaction;
import cn.bravarex.chain.simplesdk.util.HttpUtil;
import cn.bravarex.chain.simplesdk.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * @brief rpc请求基类
 */
public class RpcBase {

    private static final Logger log = LoggerFactory.getLogger(RpcBase.class);

    // rpc请求地址
    protected String rpcUrl;
    // 代扣地址
    protected String withholdAddr;
    // 代扣私钥
    protected String withholdKey;

    /**
     * Every request goes to this URL; if it is unset, processTx posts with a null URL.
     */
    public void setRpcUrl(String rpcUrl) {
        this.rpcUrl = rpcUrl;
    }

    /**
     * Read only by createNoBalanceTx when isSign is true, where it is sent as payAddr.
     */
    public void setWithholdAddr(String withholdAddr) {
        this.withholdAddr = withholdAddr;
    }

    /**
     * Sent as privkey by createNoBalanceTx; parseResponse masks privkey values before logging a
     * failed request.
     */
    public void setWithholdKey(String withholdKey) {
        this.withholdKey = withholdKey;
    }

    // 无余额交易
    public final String createNoBalanceTx(String txHex, boolean isSign) {
        // 创建交易
        JSONObject param = new JSONObject();
        param.put("txHex", txHex);
        // isSign true sends the withhold address and key; false sends empty strings for both, as
        // the existing note says, to leave the tx unsigned.
        if (isSign) {
            param.put("payAddr", withholdAddr);
            param.put("privkey", withholdKey);
        } else {
            // 不进行签名
            param.put("payAddr", "");
            param.put("privkey", "");
        }
        // Passed as the literal string "1h"; signTx sends the same value.
        param.put("expire", "1h");

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_CREATE_NO_BALANCE_TX.value());
        req.addParams(param);

        // Returns the node's result as text, or "" if the call failed.
        return processTx(req.toJSONString());
    }

    // 解码交易
    public final List<DecodeRawTransaction> decodeRawTransaction(String txHex) {
        JSONObject param = new JSONObject();
        param.put("txHex", txHex);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_DECODE_RAW_TRANSACTION.value());
        req.addParams(param);

        // processTx gives "" on failure, so an empty result skips parsing; otherwise the result
        // must be a JSON object with a txs array.
        String result = processTx(req.toJSONString());
        if (StringUtil.isNotEmpty(result)) {
            JSONObject resObj = JSON.parseObject(result);
            return resObj.getJSONArray("txs").toJavaList(DecodeRawTransaction.class);
        }

        log.error("解码交易失败，16进制交易：{}", txHex);
        // Callers must handle null, which means the decode failed.
        return null;
    }

    // 交易签名
    public final String signTx(String unsignHexTx, String addr, String privKey, Integer index) {
        JSONObject param = new JSONObject();
        param.put("addr", addr);
        param.put("privkey", privKey);
        param.put("txhex", unsignHexTx);
        param.put("expire", "1h");
        // processSingleTx passes 1 and processGrpTx passes 2 after wrapping in a no-balance tx.
        param.put("index", index);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_SIGN_RAWTX.value());
        req.addParams(param);

        return processTx(req.toJSONString());
    }

    // 发送交易
    public final String sendTx(String signedHexTx) {
        JSONObject param = new JSONObject();
        // The signed hex goes under the key data, not txHex.
        param.put("data", signedHexTx);

        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_SEND_SIGNEDTX.value());
        req.addParams(param);

        return processTx(req.toJSONString());
    }

    // 解析返回结果
    public RpcResponse parseResponse(String response, String reqParam) {
        RpcResponse rep = null;

        // A null or empty body skips parsing, so rep stays null and the failure is logged below.
        if (!StringUtils.isEmpty(response)) {
            rep = JSONObject.parseObject(response, RpcResponse.class);
            if (null != rep && rep.isValid()) {
                return rep;
            }
        }

        // The errors "tx not exist" and "ErrNotFound" still return null but are not logged.
        if (null == rep || (!"tx not exist".equals(rep.getError()) && !"ErrNotFound".equals(rep.getError()))) {
            // 日志中隐藏私钥
            String safeParam = null == reqParam ? null
                    : reqParam.replaceAll("(\"privkey\"\\s*:\\s*\")[^\"]*", "$1***");
            // The regex keeps the key and opening quote as $1, so a body with "privkey":"abc" is
            // logged with "privkey":"***".
            log.error("RPC请求失败，错误信息：" + (null == rep ? "" : rep.getError()) + " , 请求参数：" + safeParam);
        }

        return null;
    }

    // 代扣手续费的交易组
    public final String processGrpTx(String userAddr, String userPrivKey, String reqStr) {
        // 构建交易
        String rawTxHex = processTx(reqStr);

        // reqStr must be a full RPC request that builds a tx; processTx returns "" when the call
        // fails.
        if ("".equals(rawTxHex)) {
            log.error("构建交易失败, 请求参数:{}", reqStr);
            return "";
        }

        // 无余额交易
        String withholdTxHex = createNoBalanceTx(rawTxHex, true);
        if (StringUtil.isEmpty(withholdTxHex)) {
            log.error("构建无余额交易失败, 交易：{}", rawTxHex);
            return "";
        }

        // 签名交易
        String signedTxHex = signTx(withholdTxHex, userAddr, userPrivKey, 2);
        // Index 2 is signed here because the no-balance wrapping comes first.
        if (StringUtil.isEmpty(signedTxHex)) {
            log.error("交易签名失败, 签名交易：{}, 签名账户：{}", withholdTxHex, userAddr);
            return "";
        }

        // 发送交易
        String txHash = sendTx(signedTxHex);
        if ("".equals(txHash)) {
            log.error("发送交易失败, 交易：{}", signedTxHex);
            return "";
        }

        // Callers tell success from failure only by whether this is "".
        return txHash;
    }

    // 单独发送交易
    public final String processSingleTx(String userAddr, String userPrivKey, String reqStr) {
        // 构建交易
        String rawTxHex = processTx(reqStr);

        // Same build, sign and send path as processGrpTx, but without the no-balance wrapping, so
        // index 1 is signed.
        if ("".equals(rawTxHex)) {
            log.error("构建交易失败, 请求参数:{}", reqStr);
            return "";
        }

        // 签名交易
        String signedTxHex = signTx(rawTxHex, userAddr, userPrivKey, 1);
        if (StringUtil.isEmpty(signedTxHex)) {
            log.error("交易签名失败, 签名交易：{}, 签名账户：{}", rawTxHex, userAddr);
            return "";
        }

        // 发送交易
        String txHash = sendTx(signedTxHex);
        if ("".equals(txHash)) {
            log.error("发送交易失败, 交易：{}", signedTxHex);
            return "";
        }

        return txHash;
    }

    // 合约查询交易
    public final String query(JSONObject param) {
        // param must already hold the fields Chain33.Query needs; the raw result text is returned,
        // or "" on failure.
        RpcRequest req = new RpcRequest();
        req.setMethod(RpcMethodEnum.TX_QUERY.value());
        req.addParams(param);

        return processTx(req.toJSONString());
    }

    // 处理交易请求
    public final String processTx(String reqStr) {
        // All RPC calls in this class go through here.
        String response = HttpUtil.httpPostBody(rpcUrl, reqStr);

        // reqStr is passed only so a failure can be logged with the privkey masked.
        RpcResponse rep = parseResponse(response, reqStr);
        if (null == rep) {
            return "";
        }
        // String.valueOf turns the result into text; decodeRawTransaction parses that text again
        // as JSON.
        return String.valueOf(rep.getResult());
    }
}
