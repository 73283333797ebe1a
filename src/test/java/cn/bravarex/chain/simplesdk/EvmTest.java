/*
 * Checks deploying an EVM contract and calling it, including the NFT 721 and 1155 calls. deploy
 * turns the deploy hash into the name user.evm.<hash>, which evmQueryAddrByName maps to the same
 * address as convertExectoAddr. The publish calls return a hash and a token id joined by the last
 * '-'. A refused transfer is checked through its FAIL status.
 */
package cn.bravarex.chain.simplesdk;

import static cn.bravarex.chain.simplesdk.StandIn.assertSuccess;
import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;
import cn.bravarex.chain.simplesdk.constant.TxStatusEnum;
import cn.bravarex.chain.simplesdk.util.TransactionUtil;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** EVM contracts and the NFT calls made on them. */
@SpringBootTest
class EvmTest {

    @DynamicPropertySource
    static void node(DynamicPropertyRegistry registry) throws IOException {
        StandIn.start(registry);
    }

    @Autowired
    MainChainClient main;
    @Autowired
    ParaChainClient para;

    private String deploy(String[] deployer) {
        // false at the end sends a plain transaction, whose hash then names the contract.
        String hash = main.evmDeploy("6080604052", "[]", "nft", null, deployer[1], deployer[0], false);
        assertSuccess(main, hash);
        return "user.evm." + hash;
    }

    private void assertFails(String txHash) {
        assertThat(main.confirmTxWithRealTxHash(txHash).getStatus()).isEqualTo(TxStatusEnum.FAIL);
    }

    @Test
    void deployFindCallAndQuery() {
        String[] a = StandIn.account(main, "1");
        String name = deploy(a);
        String addr = main.evmQueryAddrByName(name);
        assertThat(addr).isEqualTo(TransactionUtil.convertExectoAddr(name));
        assertThat(para.evmQueryAddrByName(name)).isEqualTo(addr);
        assertThat(main.evmQueryAddrByName("user.evm.0x00")).isNull();

        assertSuccess(main, main.evmExec(name, "mintToken(" + a[1] + ",7)", a[1], a[0], false));
        // After mintToken, balanceOf for the minter reads 1 in the query's JSON reply.
        assertThat(main.evmQuery(name, addr, "balanceOf(" + a[1] + ")", a[1])).contains("\"value\":1");
        // With true last, the deploy goes as a withheld group, so its status is confirmed by the
        // group hash.
        String grpHash = para.evmDeploy("6080", null, null, null, a[1], a[0], true);
        assertThat(para.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
    }

    @Test
    void nft721() {
        String[] a = StandIn.account(main, "1");
        String[] b = StandIn.account(main, "1");
        String name = deploy(a);
        String addr = main.evmQueryAddrByName(name);

        String published = main.evmPublishNFT721(name, a[1], a[0], false);
        // For a result "<hash>-12" the id is 12 and the hash is the text before that last '-'.
        long id = Long.parseLong(published.substring(published.lastIndexOf('-') + 1));
        assertSuccess(main, published.substring(0, published.lastIndexOf('-')));
        assertThat(main.evmOwnerOf(name, addr, id, a[1])).isEqualTo(a[1]);
        assertThat(main.evmBalanceOf721(name, addr, a[1])).isEqualTo(1);

        assertSuccess(main, main.evmSetTokenInfo(name, id, "0x6869", a[1], a[0], false));
        assertThat(main.evmGetTokenInfo(name, addr, id, b[1])).isEqualTo("0x6869");
        assertSuccess(main, main.evmTransferNFT721(name, a[1], a[0], b[1], id, false));
        assertThat(main.evmOwnerOf(name, addr, id, a[1])).isEqualTo(b[1]);
        // Once a no longer owns the token, the same transfer fails, and so does a transfer from
        // b's address signed with a's key.
        assertFails(main.evmTransferNFT721(name, a[1], a[0], b[1], id, false));
        assertFails(main.evmTransferNFT721(name, b[1], a[0], a[1], id, false));
        assertThat(main.evmBalanceOf721(name, addr, a[1])).isZero();
    }

    @Test
    void nft1155() {
        String[] a = StandIn.account(main, "1");
        String[] b = StandIn.account(main, "1");
        String name = deploy(a);
        String addr = main.evmQueryAddrByName(name);

        String first = main.evmPublishNFT1155(name, a[1], a[0], 10, false);
        String second = main.evmPublishNFT1155(name, a[1], a[0], 5, false);
        long id1 = Long.parseLong(first.substring(first.lastIndexOf('-') + 1));
        long id2 = Long.parseLong(second.substring(second.lastIndexOf('-') + 1));

        // a starts with 10 of id1 and 5 of id2; after 3, then 2 of id1 and all 5 of id2 go to b, a
        // keeps 5 of id1 and none of id2.
        assertSuccess(main, main.evmTransferNFT1155(name, a[1], a[0], b[1], id1, 3, false));
        String grpHash = main.evmTransferNFT1155Batch(name, a[1], a[0], b[1], new long[] {id1, id2}, new long[] {2, 5}, true);
        assertThat(main.confirmTxWithGrpTxHash(grpHash).getStatus()).isEqualTo(TxStatusEnum.SUCCESS);
        // a has no id2 left, so sending 1 fails; b holds only 5 of id2, so a batch asking for 6
        // fails whole, and id1 stays 5 on each side.
        assertFails(main.evmTransferNFT1155(name, a[1], a[0], b[1], id2, 1, false));
        assertFails(main.evmTransferNFT1155Batch(name, b[1], b[0], a[1], new long[] {id1, id2}, new long[] {1, 6}, false));

        assertThat(main.evmBalanceOf1155(name, addr, a[1], id1)).isEqualTo(5);
        assertThat(main.evmBalanceOf1155(name, addr, b[1], id1)).isEqualTo(5);
        assertThat(main.evmBalanceOf1155(name, addr, b[1], id2)).isEqualTo(5);
    }
}
