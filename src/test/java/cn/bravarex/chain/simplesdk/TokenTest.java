/*
 * Covers the token calls of both clients on one shared node: pre-create, finish, revoke, mint,
 * burn and transfers, with token lists and balances read back through main. Each test makes its
 * own owner account. Each step confirms its transaction before the next one relies on it, because
 * finishing needs a pre-created token and transfers need a finished one.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;
import cn.bravarex.chain.simplesdk.constant.TokenStatusEnum;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.model.Balance;
import cn.bravarex.chain.simplesdk.model.TokenInfo;
import cn.bravarex.chain.simplesdk.model.TxTypeEnum;

import chainnode.ChainNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Tokens, their supply and transfers. */
@SpringBootTest
class TokenTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;
    @Autowired
    ParaChainClient para;

    private BigDecimal tokens(String addr, String symbol) {
        return main.tokenBalance(addr, symbol).getBalance();
    }

    private TokenInfo token(TokenStatusEnum status, String symbol) {
        // Matches the symbol exactly; orElseThrow fails the test when no token of that status has
        // it.
        return main.tokenListByStatus(status).stream().filter(t -> t.getSymbol().equals(symbol)).findFirst().orElseThrow();
    }

    @Test
    void createdSymbolIsUpperCaseAndLookedUpCaseSensitively() {
        String[] owner = StandIn.account(main, "10");

        assertSuccess(main, main.mainTokenCreatePre("gold", "Gold", new BigDecimal("1000"), owner[1], owner[1], owner[0]));
        // mainTokenCreatePre was given "gold", but the node holds it as GOLD, so the lower-case
        // lookup misses.
        assertThat(main.tokenExisted("GOLD", TokenStatusEnum.PREOK)).isTrue();
        assertThat(main.tokenExisted("gold", TokenStatusEnum.PREOK)).isFalse();
        TokenInfo info = token(TokenStatusEnum.PREOK, "GOLD");
        assertThat(info.getCreator()).isEqualTo(owner[1]);
        // Total is in 1e-8 units: 1000 × 100000000 = 100000000000.
        assertThat(info.getTotal()).isEqualTo(100000000000L);

        assertSuccess(main, main.mainTokenCreateFin("gold", owner[1], owner[1], owner[0]));
        assertThat(main.tokenExisted("GOLD", TokenStatusEnum.FINOK)).isTrue();
        // Finishing moves the token from PREOK to FINOK and credits the whole supply to the owner.
        assertThat(main.tokenExisted("GOLD", TokenStatusEnum.PREOK)).isFalse();
        assertThat(tokens(owner[1], "GOLD")).isEqualByComparingTo("1000");

        // revoke sends the symbol as given, so only the upper-case one matches
        assertSuccess(main, para.paraTokenCreatePre("iron", "Iron", BigDecimal.ONE, owner[1], owner[1], owner[0]));
        assertThat(main.confirmTxWithRealTxHash(main.mainTokenRevoke("iron", owner[1], owner[1], owner[0])).getStatus())
            .isEqualTo(TxStatusEnum.FAIL);
        // Both clients reach the same ledger, so this revoke sees the iron token pre-created
        // through para.
        assertSuccess(main, para.paraTokenRevoke("IRON", owner[1], owner[1], owner[0]));
        assertThat(main.tokenExisted("IRON", TokenStatusEnum.PREOK)).isFalse();
        // With the last argument true the call returns a group hash, confirmed through the group
        // lookup.
        String grpHash = main.tokenCreatePre("lead", "Lead", BigDecimal.TEN, owner[1], owner[1], owner[0], true);
        assertThat(main.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        // The para client finishes LEAD, which main pre-created.
        assertSuccess(main, para.paraTokenCreateFin("LEAD", owner[1], owner[1], owner[0]));
        assertThat(main.tokenListByStatus(TokenStatusEnum.FINOK)).extracting(TokenInfo::getSymbol).contains("GOLD", "LEAD");
    }

    @Test
    void supplyAndTransfers() {
        String[] owner = StandIn.account(main, "10");
        String[] b = StandIn.account(main, "1");
        assertSuccess(main, main.mainTokenCreatePre("SILVER", "Silver", new BigDecimal("100"), owner[1], owner[1], owner[0]));
        assertSuccess(main, main.mainTokenCreateFin("SILVER", owner[1], owner[1], owner[0]));

        assertSuccess(main, main.mainTokenMint("SILVER", owner[1], owner[0], new BigDecimal("50")));
        // A burn through para lowers the same supply that main minted.
        assertSuccess(para, para.paraTokenBurn("SILVER", owner[1], owner[0], new BigDecimal("20")));
        // 100 + 50 - 20 = 130 tokens, which is 13000000000 in 1e-8 units.
        assertThat(token(TokenStatusEnum.FINOK, "SILVER").getTotal()).isEqualTo(13000000000L);
        // Burning 131 exceeds the 130 the owner holds, so the transaction is packed with status
        // FAIL.
        assertThat(main.confirmTxWithRealTxHash(main.mainTokenBurn("SILVER", owner[1], owner[0], new BigDecimal("131"))).getStatus())
            .isEqualTo(TxStatusEnum.FAIL);
        // b does not own SILVER, so its mint fails.
        assertThat(main.confirmTxWithRealTxHash(main.tokenMint("SILVER", b[1], b[0], BigDecimal.ONE, false)).getStatus())
            .isEqualTo(TxStatusEnum.FAIL);

        // The owner starts with 130; the transfers below leave the owner 130 - 10 - 5 + 1 - 2 - 3
        // = 111 and b 10 + 5 - 1 + 2 + 3 = 19, as the batch balance checks.
        assertSuccess(main, main.tranTokenWithPrivKey(owner[1], owner[0], b[1], new BigDecimal("10"), "SILVER", false));
        String grpHash = para.paraTranToken(owner[1], owner[0], b[1], new BigDecimal("5"), "SILVER");
        assertThat(para.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        // tranToken names only the sender address, so the wallet must be unlocked and hold b's key
        // to sign for b.
        assertThat(main.walletUnlock(ChainNode.DEFAULT_PASSWORD)).isTrue();
        // Import returns the address derived from the key.
        assertThat(main.walletImportPrivkey(b[0], "b")).isEqualTo(b[1]);
        assertSuccess(main, main.tranToken(b[1], owner[1], new BigDecimal("1"), "SILVER", false));
        // The local transfer returns a real hash whose detail shows a token transfer of SILVER.
        String hash = main.mainLocalTran(owner[0], b[1], new BigDecimal("2"), "token", true, "SILVER");
        assertThat(main.queryTxDetailByHash(hash).getType()).isEqualTo(TxTypeEnum.TRAN_TOKEN);
        assertThat(main.queryTxDetailByHash(hash).getAssetType()).isEqualTo("SILVER");
        grpHash = para.paraLocalTran(owner[0], b[1], new BigDecimal("3"), null, true, "SILVER");
        assertThat(para.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);

        // Balances come in the order of the address list; trailing zeros are stripped before
        // comparing.
        List<Balance> balances = main.tokenBatchBalance(List.of(owner[1], b[1]), "SILVER");
        assertThat(balances).extracting(Balance::getBalance).map(BigDecimal::stripTrailingZeros)
            .containsExactly(new BigDecimal("111"), new BigDecimal("19"));
    }
}
