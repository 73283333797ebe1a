/*
 * Checks that the auto-configuration builds both clients from the chain.main and chain.para
 * properties, and builds neither when chain.enabled is false. The context runner starts
 * ChainTestApplication with fixed properties whose URLs point at port 1 on the loopback address.
 */
package cn.bravarex.chain.simplesdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** Clients from configuration. */
class AutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withUserConfiguration(ChainTestApplication.class)
        .withPropertyValues("chain.main.rpc-url=http://127.0.0.1:1/main", "chain.main.withhold-addr=mainAddr",
            "chain.main.withhold-key=mainKey", "chain.para.rpc-url=http://127.0.0.1:1/para",
            "chain.para.withhold-addr=paraAddr", "chain.para.withhold-key=paraKey",
            "chain.para.title=user.p.demo.");

    @Test
    void bindsBothClientsFromProperties() {
        runner.run(context -> {
            // toJString shows *** where the key goes; the main client has no title, so its fourth
            // field is null and its fifth is empty, while the para client shows its title in both.
            assertThat(context.getBean(MainChainClient.class).toJString())
                .isEqualTo("http://127.0.0.1:1/main   ***   mainAddr   null   ");
            assertThat(context.getBean(ParaChainClient.class).toJString())
                .isEqualTo("http://127.0.0.1:1/para   ***   paraAddr   user.p.demo.   user.p.demo.");
        });
    }

    @Test
    void disabledGivesNoClients() {
        // withPropertyValues returns a new runner with the extra property, so the shared runner
        // used by the other test keeps the clients enabled.
        runner.withPropertyValues("chain.enabled=false").run(context -> {
            assertThat(context).doesNotHaveBean(MainChainClient.class);
            assertThat(context).doesNotHaveBean(ParaChainClient.class);
        });
    }
}
