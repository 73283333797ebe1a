/*
 * Checks how group and real hashes resolve to each other and to the same transaction. It also
 * checks what lookups give for hashes the node never saw, the argument checks and timeout of the
 * confirm loop, and block lookups by height and hash.
 */
package cn.bravarex.chain.simplesdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.constant.TxErrEnum;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.model.TxDetail;
import cn.bravarex.chain.simplesdk.model.TxResult;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Transaction lookup and confirmation, and blocks. */
@SpringBootTest
class TxLookupTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;

    @Test
    void groupAndRealHashesLeadToTheSameTransaction() {
        String[] a = StandIn.account(main, "1");
        // With true the transfer is sent as a group, and the group hash comes back.
        String grpHash = main.tranCoinWithPrivKey(a[1], a[0], StandIn.GENESIS, new BigDecimal("0.25"), true);

        String realHash = main.getRealTxHashFromGrp(grpHash);
        // The real hash is the coins member's hash, distinct from the group hash held by the
        // leading member.
        assertThat(realHash).isNotEqualTo(grpHash).startsWith("0x");
        assertThat(main.getGrpTxHashFromReal(realHash)).isEqualTo(grpHash);
        assertThat(main.queryTxWithGrpHash(grpHash)).isEqualTo(main.queryTxWithHash(realHash));
        // Looked up directly, the group hash shows the leading none transaction.
        assertThat(JSON.parseObject(main.queryTxWithHash(grpHash)).getJSONObject("tx").getString("execer")).isEqualTo("none");

        TxDetail detail = main.queryTxDetailByGrpHash(grpHash);
        assertThat(detail.getHash()).isEqualTo(realHash);
        assertThat(detail.getFrom()).isEqualTo(a[1]);
        assertThat(detail.getAssetType()).isEqualTo("BTY");
        // The real transaction's fee is 0 because the leading member carries the group's fee.
        assertThat(detail.getFee()).isEqualByComparingTo("0");
        assertThat(main.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        // cycleConfirmTxWithHash takes the hash as a group hash when the flag is true and as a
        // real hash when it is false.
        assertThat(main.cycleConfirmTxWithHash(grpHash, true, 5, 1000).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        assertThat(main.cycleConfirmTxWithHash(realHash, false, 1000).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        assertThat(main.queryTxDetailByHash(realHash).getExecer()).isEqualTo("coins");
    }

    @Test
    void unknownHashesAreStillRunning() {
        // A well-formed 32-byte hash that no transaction has.
        String unknown = "0x" + "cd".repeat(32);
        assertThat(main.queryTxWithHash(unknown)).isEmpty();
        assertThat(main.getRealTxHashFromGrp(unknown)).isEmpty();
        // An unknown hash reads as RUNNING, not FAIL.
        assertThat(main.confirmTxWithRealTxHash(unknown).getStatus()).isEqualTo(TxStatusEnum.RUNNING);
        assertThat(main.queryTxDetailByGrpHash(unknown).getResult()).isEqualTo(TxStatusEnum.RUNNING);
    }

    @Test
    void confirmLoopErrors() {
        assertFail(main.cycleConfirmTxWithHash(" ", false, 1000), TxErrEnum.ERR_INVALID_TXHASH);
        assertFail(main.cycleConfirmTxWithHash(null, true, 5, 1000), TxErrEnum.ERR_INVALID_TXHASH);
        // A last argument below 1000 is rejected as ERR_INVALID_PARAM, as 999 and 500 show, with
        // or without the extra count argument.
        assertFail(main.cycleConfirmTxWithHash("0x01", false, 999), TxErrEnum.ERR_INVALID_PARAM);
        assertFail(main.cycleConfirmTxWithHash("0x01", false, 5, 500), TxErrEnum.ERR_INVALID_PARAM);
        // With 1 as the third argument, an unknown hash, which stays RUNNING, ends in ERR_TIMEOUT.
        assertFail(main.cycleConfirmTxWithHash("0x" + "ef".repeat(32), false, 1, 1000), TxErrEnum.ERR_TIMEOUT);
    }

    private static void assertFail(TxResult result, TxErrEnum err) {
        assertThat(result.getStatus()).isEqualTo(TxStatusEnum.FAIL);
        assertThat(result.getErrMsg()).isEqualTo(err);
    }

    @Test
    void blocks() {
        String[] a = StandIn.account(main, "1");
        // Each accepted transaction is packed alone into a new block, so the tip block holds a's
        // funding transfer.
        Long height = main.blockLastHeader();
        String blockHash = main.blockHashByHeight(height);

        List<String> txHashes = main.blockTxhashByBlockhash(blockHash);
        assertThat(main.queryTxDetailByHash(txHashes.get(0)).getTo()).isEqualTo(a[1]);
        assertThat(main.blockHashByHeight(height - 1)).isNotEqualTo(blockHash);
        // A height past the tip gives null.
        assertThat(main.blockHashByHeight(height + 1)).isNull();
    }
}
