/*
 * Tests lock-ups of 10 coins that release over 100-second periods. One releases a fixed 3 coins
 * per period, and one releases half of what is left each period. The start time is set 250 seconds
 * back, so two whole periods have passed by the node's clock. Withdraw belongs to the beneficiary
 * and terminate to the creator, and withdrawable amounts are read in 1e-8 units.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static cn.bravarex.chain.simplesdk.StandIn.coins;
import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.constant.ExecerTypeEnum;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.constant.UnfreezeType;
import cn.bravarex.chain.simplesdk.model.UnfreezeDetail;

import java.io.IOException;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Lock-up release, by fixed amount and by left proportion, on the node's clock. */
@SpringBootTest
class UnfreezeTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;

    /** Creates a release of 10 coins that started 2.5 periods of 100 s ago; its short ID. */
    private String create(String[] creator, String beneficiary, UnfreezeType type) {
        // 250 s back covers two whole periods of 100 s, with the third half done.
        long start = System.currentTimeMillis() / 1000 - 250;
        // 100 is the period, 3 the fixed amount per period and 5000 the proportion in
        // ten-thousandths.
        String hash = main.unfreezeCreate(creator[1], creator[0], "bty", ExecerTypeEnum.COINS, type, BigDecimal.TEN,
            beneficiary, 100, new BigDecimal("3"), 5000, start, false);
        assertSuccess(main, hash);
        // The ID is the creation hash without its 0x prefix.
        return hash.substring(2);
    }

    @Test
    void fixAmountReleaseIsWithdrawnByTheBeneficiaryAlone() {
        String[] creator = StandIn.account(main, "20");
        String[] beneficiary = StandIn.account(main, "1");
        String id = create(creator, beneficiary[1], UnfreezeType.FIXAMOUNT);

        assertThat(main.unfreezeListUnfreezeIDByCreator(creator[1])).containsExactly(id);
        assertThat(main.unfreezeListUnfreezeIDByBeneficiary(beneficiary[1])).containsExactly(id);
        UnfreezeDetail detail = main.unfreezeDetailById(id);
        // 3 coins per period, in 1e-8 units.
        assertThat(detail.getFixAmount().getAmount()).isEqualTo(300000000L);
        assertThat(detail.getInitiator()).isEqualTo(creator[1]);
        // Two periods × 3 coins = 6 coins, which is 600000000.
        assertThat(main.unfreezeGetWithdrawAmt(id)).isEqualTo(600000000L);

        String byCreator = main.unfreezeWithdraw(creator[1], creator[0], id, false);
        assertThat(main.confirmTxWithRealTxHash(byCreator).getStatus()).isEqualTo(TxStatusEnum.FAIL);
        // A withheld withdraw charges no fee to the beneficiary, so the balance is 1 + 6 = 7.
        String grpHash = main.unfreezeWithdraw(beneficiary[1], beneficiary[0], id, true);
        assertThat(main.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        assertThat(coins(main, beneficiary[1])).isEqualByComparingTo("7");
        // Everything released so far has been taken.
        assertThat(main.unfreezeGetWithdrawAmt(id)).isZero();
    }

    @Test
    void leftProportionReleaseAndTermination() {
        String[] creator = StandIn.account(main, "20");
        String[] beneficiary = StandIn.account(main, "1");
        String id = create(creator, beneficiary[1], UnfreezeType.LEFTPROPORTION);

        // two periods at 5000/10000: 10 - 10 * 0.5^2
        assertThat(main.unfreezeGetWithdrawAmt(id)).isEqualTo(750000000L);
        // Only the creator can terminate.
        String byBeneficiary = main.unfreezeTerminate(beneficiary[1], beneficiary[0], id, false);
        assertThat(main.confirmTxWithRealTxHash(byBeneficiary).getStatus()).isEqualTo(TxStatusEnum.FAIL);
        assertSuccess(main, main.unfreezeTerminate(creator[1], creator[0], id, false));
        assertThat(main.unfreezeDetailById(id).isTerminated()).isTrue();
        // The creator paid 10 into the lock-up and 0.002 in fees, and termination returns the 2.5
        // not yet released: 20 - 10 - 0.002 + 2.5 = 12.498.
        assertThat(coins(main, creator[1])).isEqualByComparingTo("12.498");
        // Termination leaves the released 7.5 withdrawable for the beneficiary.
        assertThat(main.unfreezeGetWithdrawAmt(id)).isEqualTo(750000000L);

        // An unknown ID gives -1 and a null detail.
        assertThat(main.unfreezeGetWithdrawAmt("feedbeef")).isEqualTo(-1);
        assertThat(main.unfreezeDetailById("feedbeef")).isNull();
    }
}
