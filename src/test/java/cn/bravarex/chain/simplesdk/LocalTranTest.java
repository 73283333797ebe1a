/*
 * Checks transfers that the client builds and signs itself: a plain main-chain transfer, a
 * withheld group on the main chain, and a group and a plain transfer on the parallel chain, each
 * read back from the node. Amounts go in as whole coins. The balance checks show a 0.001 fee
 * charged to the sender on each plain transfer and none on a withheld one.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static cn.bravarex.chain.simplesdk.StandIn.coins;
import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.model.TxDetail;
import cn.bravarex.chain.simplesdk.model.TxTypeEnum;
import cn.bravarex.chain.simplesdk.util.TransactionUtil;

import java.io.IOException;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Transfers built and signed locally, plain, withheld and on the parallel chain (paraLocalTran withholds). */
@SpringBootTest
class LocalTranTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;
    @Autowired
    ParaChainClient para;

    @Test
    void plainTransferWithNullNote() {
        String[] a = StandIn.account(main, "10");
        String b = StandIn.account(main, null)[1];

        String hash = main.mainLocalTran(a[0], b, new BigDecimal("2"), null, false, null);
        TxDetail detail = main.queryTxDetailByHash(hash);
        assertThat(detail.getResult()).isEqualTo(TxStatusEnum.SUCCESS);
        assertThat(detail.getType()).isEqualTo(TxTypeEnum.TRAN_COINS);
        // A null note comes back as an empty note.
        assertThat(detail.getNote()).isEmpty();
        assertThat(detail.getFrom()).isEqualTo(a[1]);
        assertThat(detail.getTo()).isEqualTo(b);
        // The detail keeps the amount in the node's smallest unit, 1e-8 coin, so 2 coins read as
        // 200000000.
        assertThat(detail.getAmount()).isEqualByComparingTo("200000000");
        // 10 less 2 and one fee of 0.001 leaves 7.999.
        assertThat(coins(main, a[1])).isEqualByComparingTo("7.999");
    }

    @Test
    void withheldAndParallelChainTransfers() {
        String[] a = StandIn.account(main, "10");
        String b = StandIn.account(main, null)[1];

        String grpHash = main.localTran(a[0], b, new BigDecimal("1"), "withheld", false, null, true);
        TxDetail detail = main.queryTxDetailByGrpHash(grpHash);
        assertThat(detail.getResult()).isEqualTo(TxStatusEnum.SUCCESS);
        assertThat(detail.getNote()).isEqualTo("withheld");
        grpHash = para.paraLocalTran(a[0], b, new BigDecimal("2"), "para", false, null);
        assertThat(para.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        // With false last, this parallel-chain transfer is plain, not withheld.
        String hash = para.localTran(a[0], b, new BigDecimal("3"), null, false, null, false);
        assertSuccess(para, hash);

        // on the parallel chain the transaction goes to the executor address, the coins to b
        assertThat(para.queryTxDetailByHash(hash).getTo())
            .isEqualTo(TransactionUtil.convertExectoAddr(StandIn.TITLE + "coins"));
        // All three transfers, the two on the parallel chain too, show in balances read through
        // the main client: b gets 1 + 2 + 3 = 6, and a pays 6 plus one plain fee, 10 − 6 − 0.001 =
        // 3.999.
        assertThat(coins(main, b)).isEqualByComparingTo("6");
        assertThat(coins(main, a[1])).isEqualByComparingTo("3.999");
    }
}
