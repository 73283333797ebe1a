/*
 * Checks the node wallet through main. It starts locked and refuses account calls until unlocked
 * with its password; once unlocked, it creates and imports accounts only under unused labels and
 * keys. An unreachable node gives false or null. The methods run in @Order order because they
 * share the one node's wallet, and the second test relies on the unlock done in the first.
 */
package cn.bravarex.chain.simplesdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.model.Balance;

import chainnode.ChainNode;

import java.io.IOException;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The node's wallet, its lock and its accounts. */
@SpringBootTest
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WalletTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;

    @Test
    @Order(1)
    void lockedWalletUnlocksOnlyWithItsPassword() {
        assertThat(main.walletLocked()).isTrue();
        // While locked, create, import and dump all return null.
        assertThat(main.walletCreateAccount("early")).isNull();
        assertThat(main.walletImportPrivkey(main.localGenPrivKeyStr(), "early")).isNull();
        assertThat(main.walletDumpPrivkey(StandIn.GENESIS)).isNull();
        assertThat(main.walletUnlock("wrong")).isFalse();
        assertThat(main.walletLocked()).isTrue();
        assertThat(main.walletUnlock(ChainNode.DEFAULT_PASSWORD)).isTrue();
        assertThat(main.walletLocked()).isFalse();
    }

    @Test
    @Order(2)
    void accounts() {
        String created = main.walletCreateAccount("alice");
        assertThat(main.localValidAddr(created)).isTrue();
        // A label already in use gives null.
        assertThat(main.walletCreateAccount("alice")).isNull();

        String key = main.localGenPrivKeyStr();
        String imported = main.walletImportPrivkey(key, "bob");
        assertThat(imported).isEqualTo(main.localGetAddrFromPrivkey(key));
        // The dumped key has a 0x prefix that the generated key lacks.
        assertThat(main.walletDumpPrivkey(imported)).isEqualTo("0x" + key);
        // The genesis account is in the wallet from the start, followed by accounts in the order
        // added.
        assertThat(main.walletAccountList()).extracting(Balance::getAddr)
            .containsExactly(StandIn.GENESIS, created, imported);
        // The same key imported again under a new label gives null.
        assertThat(main.walletImportPrivkey(key, "carol")).isNull();
    }

    @Test
    @Order(3)
    void unreachableNodeGivesFailureValues() {
        // Built outside Spring and pointed at port 1 on loopback; its calls then return false and
        // null rather than throwing.
        MainChainClient down = new MainChainClient();
        down.setRpcUrl("http://127.0.0.1:1");
        assertThat(down.walletUnlock(ChainNode.DEFAULT_PASSWORD)).isFalse();
        assertThat(down.walletAccountList()).isNull();
    }
}
