/*
 * Checks coin transfers through the main and para clients. Transfers are signed with a key or by
 * the unlocked node wallet, or withheld so another account pays the fee. Deposits are withdrawn
 * from an executor address, and amounts that are too large or too fine are tried. Balances are
 * read at the end of each test, so the expected values trace every amount and fee.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.GENESIS;
import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static cn.bravarex.chain.simplesdk.StandIn.coins;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;
import cn.bravarex.chain.simplesdk.constant.TxErrEnum;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.model.TxResult;
import cn.bravarex.chain.simplesdk.util.TransactionUtil;

import chainnode.ChainNode;

import java.io.IOException;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Coin transfers that the node builds, signed by key, by the wallet, or withheld. */
@SpringBootTest
class TransferTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;
    @Autowired
    ParaChainClient para;

    @Test
    void signedByKeyOrWallet() {
        String[] a = StandIn.account(main, "10");
        String b = StandIn.account(main, null)[1];

        // a starts with 10; two key-signed transfers of 2 and 1 each cost a fee of 0.001, leaving
        // 10 - 3 - 0.002 = 6.998.
        assertSuccess(main, main.mainTranCoin(a[1], a[0], b, new BigDecimal("2")));
        assertSuccess(main, main.processTran(a[1], a[0], b, new BigDecimal("1"), false, null, false));
        // The wallet must be unlocked before tranCoin, which signs for GENESIS from the wallet.
        assertThat(main.walletUnlock(ChainNode.DEFAULT_PASSWORD)).isTrue();
        // Genesis pays this fee, so b ends with 2 + 1 + 0.5 = 3.5.
        assertSuccess(main, main.tranCoin(GENESIS, b, new BigDecimal("0.5"), false));

        assertThat(coins(main, a[1])).isEqualByComparingTo("6.998");
        assertThat(coins(main, b)).isEqualByComparingTo("3.5");
    }

    @Test
    void withheldFeeIsPaidByTheWithholdAccount() {
        String[] a = StandIn.account(main, "10");
        String b = StandIn.account(main, null)[1];

        // Withheld transfers return a group hash, and the withhold account pays the fee, so a
        // loses only 4 + 1 and ends at exactly 5.
        String grpHash = para.paraTranCoin(a[1], a[0], b, new BigDecimal("4"));
        assertThat(para.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        grpHash = main.tranCoinWithPrivKey(a[1], a[0], b, new BigDecimal("1"), true);
        // With true, cycleConfirmTxWithHash takes the hash as a group hash.
        assertThat(main.cycleConfirmTxWithHash(grpHash, true, 1000).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);

        assertThat(coins(main, a[1])).isEqualByComparingTo("5");
        assertThat(coins(main, b)).isEqualByComparingTo("5");
    }

    @Test
    void withdrawTakesBackWhatWasDeposited() {
        String[] a = StandIn.account(main, "10");
        // Coins sent to this executor address are recorded as a's deposit there.
        String storageAddr = TransactionUtil.convertExectoAddr("storage");
        assertSuccess(main, main.tranCoinWithPrivKey(a[1], a[0], storageAddr, new BigDecimal("3"), false));

        // Withdraws 2 of the 3 that a deposited on the storage address, back to a.
        String hash = main.processWithdrawTran(a[1], a[0], a[1], new BigDecimal("2"), false, null, "storage", false);
        assertSuccess(main, hash);
        // 10 - 3 - 0.001 leaves 6.999; getting 2 back costs another 0.001 fee, giving 8.998.
        assertThat(coins(main, a[1])).isEqualByComparingTo("8.998");
        // Only 1 of the deposit is left, so a second withdraw of 2 fails with ERR_NO_BALANCE.
        hash = main.processWithdrawTran(a[1], a[0], a[1], new BigDecimal("2"), false, null, "storage", false);
        assertThat(main.confirmTxWithRealTxHash(hash).getErrMsg()).isEqualTo(TxErrEnum.ERR_NO_BALANCE);
    }

    @Test
    void moreThanTheBalanceFailsAndFinerThanOneUnitThrows() {
        String[] a = StandIn.account(main, "1");
        String b = StandIn.account(main, null)[1];

        // The fee is taken before the action runs and stays taken when the transfer fails, so 1 -
        // 0.001 = 0.999 is left.
        TxResult result = main.confirmTxWithRealTxHash(main.tranCoinWithPrivKey(a[1], a[0], b, new BigDecimal("5"), false));
        assertThat(result.getStatus()).isEqualTo(TxStatusEnum.FAIL);
        assertThat(result.getErrMsg()).isEqualTo(TxErrEnum.ERR_NO_BALANCE);
        assertThat(coins(main, a[1])).isEqualByComparingTo("0.999");

        // 0.000000001 is finer than the 1e-8 unit, and the client throws ArithmeticException
        // instead of rounding.
        assertThatThrownBy(() -> main.tranCoinWithPrivKey(a[1], a[0], b, new BigDecimal("0.000000001"), false))
            .isInstanceOf(ArithmeticException.class);
    }
}
