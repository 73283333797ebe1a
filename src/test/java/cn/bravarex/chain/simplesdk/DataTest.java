/*
 * Checks the two ways data goes on chain: local data transactions read back with localDataQuery,
 * and storage transactions read back with storageQuery, on both clients. When the last flag is
 * true, the returned hash is passed through getRealTxHashFromGrp before the query; otherwise it is
 * queried directly.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;

import chainnode.ChainNode;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Local data transactions and notarised storage. */
@SpringBootTest
class DataTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;
    @Autowired
    ParaChainClient para;

    @Test
    void localDataOnChain() {
        String[] a = StandIn.account(main, "1");

        String hash = main.localDataToChain(a[0], "user.data", "数据 one", false);
        assertSuccess(main, hash);
        assertThat(main.localDataQuery(hash)).isEqualTo("数据 one");
        // On the parallel chain the executor name is prefixed with the chain title.
        String grpHash = para.localDataToChain(a[0], StandIn.TITLE + "user.data", "two", true);
        assertThat(para.localDataQuery(para.getRealTxHashFromGrp(grpHash))).isEqualTo("two");

        // A hash of 32 0xab bytes that names no transaction gives null, not an exception.
        assertThat(main.localDataQuery("0x" + "ab".repeat(32))).isNull();
    }

    @Test
    void notarisedStorage() {
        String[] a = StandIn.account(main, "1");

        String hash = main.mainStorageData("0x6869", a[1], a[0]);
        assertSuccess(main, hash);
        assertThat(main.storageQuery(hash)).isEqualTo("0x6869");
        // The wallet is unlocked before the call that passes only the data and the genesis
        // address, with no key.
        assertThat(main.walletUnlock(ChainNode.DEFAULT_PASSWORD)).isTrue();
        hash = main.mainStorageData("0x6a6b", StandIn.GENESIS);
        // Data stored through the main client is read back here through the para client.
        assertThat(para.storageQuery(hash)).isEqualTo("0x6a6b");

        String grpHash = para.paraStorageData("0x6c", a[1]);
        assertThat(para.storageQuery(para.getRealTxHashFromGrp(grpHash))).isEqualTo("0x6c");
        grpHash = main.storageDataToChain("0x6d", true, a[1], a[0]);
        assertThat(main.storageQuery(main.getRealTxHashFromGrp(grpHash))).isEqualTo("0x6d");
    }
}
