/*
 * Drives the raw transaction calls of MainChainClient against a node started for this class. A
 * storage request is built as JSON-RPC text, turned into a raw transaction, then signed, sent,
 * wrapped in a group, decoded and read back by query. Each sent hash is checked through the
 * confirm calls, and the second test shows that failing calls return empty text or null instead of
 * throwing.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.constant.RpcConfig;
import cn.bravarex.chain.simplesdk.model.RpcRequest;
import cn.bravarex.chain.simplesdk.model.decode.DecodeRawTransaction;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The raw build, wrap, decode, sign, send and query calls. */
@SpringBootTest
class RawCallTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;

    /**
     * Builds a Chain33.CreateTransaction request for a storage ContentStorage action holding
     * value; processTx sends it and returns the unsigned raw transaction.
     */
    private static String storeRequest(String value) {
        JSONObject param = new JSONObject();
        param.put("execer", "storage");
        param.put("actionName", "ContentStorage");
        param.put("payload", new JSONObject().fluentPut("value", value));
        RpcRequest req = new RpcRequest();
        req.setMethod("Chain33.CreateTransaction");
        req.addParams(param);
        return req.toJSONString();
    }

    @Test
    void buildWrapSignAndSend() {
        String[] a = StandIn.account(main, "1");

        String raw = main.processTx(storeRequest("one"));
        assertSuccess(main, main.sendTx(main.signTx(raw, a[1], a[0], 1)));

        // Wraps the storage transaction in a group whose first member has execer none, as the
        // decode below checks.
        String group = main.createNoBalanceTx(main.processTx(storeRequest("two")), true);
        List<DecodeRawTransaction> txs = main.decodeRawTransaction(group);
        assertThat(txs).extracting(DecodeRawTransaction::getExecer).containsExactly("none", "storage");
        // The leading member carries the fee for both members, 2 × TX_FEE.
        assertThat(txs.get(0).getFee()).isEqualTo(2 * RpcConfig.TX_FEE);
        // An unsigned group is refused, and sendTx gives empty text.
        assertThat(main.sendTx(group)).isEmpty();
        // The returned hash is the group hash, which confirmTxWithGrpTxHash resolves to the real
        // transaction.
        String grpHash = main.sendTx(main.signTx(group, a[1], a[0], 2));
        assertThat(main.confirmTxWithGrpTxHash(grpHash).getErrMsg()).isNull();

        // processSingleTx creates, signs and sends in one call; the node keys the stored value by
        // this transaction hash, which the query payload then names.
        String hash = main.processSingleTx(a[1], a[0], storeRequest("three"));
        JSONObject query = new JSONObject();
        query.put("execer", "storage");
        query.put("funcName", "QueryStorage");
        query.put("payload", new JSONObject().fluentPut("txHash", hash));
        assertThat(main.query(query)).isEqualTo("{\"contentStorage\":{\"value\":\"three\"}}");
        grpHash = main.processGrpTx(a[1], a[0], storeRequest("four"));
        // processGrpTx returns the group hash, so it is mapped to the storage member's hash before
        // storageQuery.
        assertThat(main.storageQuery(main.getRealTxHashFromGrp(grpHash))).isEqualTo("four");
    }

    @Test
    void failedCallsGiveEmptyText() {
        // An unknown method, bad hex, bad raw text and an empty request all end as empty text;
        // decoding gives null.
        assertThat(main.processTx("{\"method\":\"Chain33.NoSuchCall\",\"params\":[]}")).isEmpty();
        assertThat(main.sendTx("0a0b")).isEmpty();
        assertThat(main.signTx("zz", StandIn.GENESIS, null, 1)).isEmpty();
        assertThat(main.decodeRawTransaction("zz")).isNull();
        assertThat(main.processSingleTx(StandIn.GENESIS, StandIn.GENESIS_KEY, "{}")).isEmpty();
    }
}
