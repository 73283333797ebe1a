/*
 * Binds the main-chain and parallel-chain clients as Spring configuration-property beans, filled
 * from the chain.main and chain.para prefixes.
 */
package cn.bravarex.chain.simplesdk;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Applies when chain.enabled is missing or not false; otherwise neither client is registered.
 */
@Configuration
@EnableConfigurationProperties({MainChainClient.class, ParaChainClient.class})
@ConditionalOnProperty(prefix = "chain", value = "enabled", matchIfMissing = true)
public class SimpleAutoConfiguration {

}
