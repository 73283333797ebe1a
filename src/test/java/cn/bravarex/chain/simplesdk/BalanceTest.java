/*
 * Checks walletBalance and walletBatchBalance of the main client against the node whose properties
 * StandIn.start registers. One account is funded with 1.5 coins and another gets none. Balances
 * come back in whole coins, an address with no coins reads as zero, and the batch call keeps the
 * order of the addresses it is given.
 */
package cn.bravarex.chain.simplesdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.model.Balance;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Coin balances, scaled from 1e-8 units to whole coins. */
@SpringBootTest
class BalanceTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;

    @Test
    void balancesInWholeCoins() {
        String funded = StandIn.account(main, "1.5")[1];
        // With null as the amount the account gets no coins, as the zero balance asserted below
        // shows.
        String unknown = StandIn.account(main, null)[1];

        assertThat(main.walletBalance(funded).getBalance()).isEqualByComparingTo("1.5");
        assertThat(main.walletBalance(unknown).getBalance()).isEqualByComparingTo("0");
        List<Balance> both = main.walletBatchBalance(List.of(StandIn.GENESIS, funded));
        assertThat(both).extracting(Balance::getAddr).containsExactly(StandIn.GENESIS, funded);
        // genesis: 100000000 coins less 1.5 and one fee of 0.001
        assertThat(both.get(0).getBalance()).isEqualByComparingTo(new BigDecimal("99999998.499"));
    }
}
