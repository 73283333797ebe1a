/*
 * Holds shared setup and checks for the test classes. start launches one node and registers its
 * URL, and the genesis account as withhold account, for both the main and para client properties.
 * account creates key pairs funded from genesis, and assertSuccess and coins read results back
 * from the node.
 */
package cn.bravarex.chain.simplesdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.base.RpcApi;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;

import chainnode.ChainNode;

import java.io.IOException;
import java.math.BigDecimal;

import org.springframework.test.context.DynamicPropertyRegistry;

/** Starts the stand-in node (stubs/) for a test class and points both clients at it. */
final class StandIn {
    static final String GENESIS_KEY = ChainNode.DEFAULT_GENESIS_KEY;
    static final String GENESIS = "14KEKbYtKKQm4wMthSK9J4La4nAiidGozt";
    static final String TITLE = "user.p.demo.";

    static void start(DynamicPropertyRegistry registry) throws IOException {
        ChainNode node = ChainNode.start(0, ChainNode.DEFAULT_PASSWORD, GENESIS_KEY);
        // Both clients share the one node, so main and para calls act on the same ledger.
        for (String chain : new String[] {"main", "para"}) {
            // node::url is a supplier, read when Spring resolves the property.
            registry.add("chain." + chain + ".rpc-url", node::url);
            registry.add("chain." + chain + ".withhold-addr", () -> GENESIS);
            registry.add("chain." + chain + ".withhold-key", () -> GENESIS_KEY);
        }
        registry.add("chain.para.title", () -> TITLE);
    }

    /** A new account that the genesis account funds with the given coins: {key, address}. */
    static String[] account(RpcApi client, String coins) {
        String key = client.localGenPrivKeyStr();
        String addr = client.localGetAddrFromPrivkey(key);
        // With null coins the account is not funded and holds nothing.
        if (coins != null) {
            // The transfer is confirmed before returning, so the caller can spend the coins.
            assertSuccess(client, client.tranCoinWithPrivKey(GENESIS, GENESIS_KEY, addr, new BigDecimal(coins), false));
        }
        return new String[] {key, addr};
    }

    static void assertSuccess(RpcApi client, String txHash) {
        assertThat(client.confirmTxWithRealTxHash(txHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
    }

    static BigDecimal coins(RpcApi client, String addr) {
        return client.walletBalance(addr).getBalance();
    }
}
