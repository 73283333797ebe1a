/*
 * A minimal Spring Boot application that uses the SDK as its users do: both clients come from the
 * SDK's auto-configuration, bound from application.properties, and each reads the last block.
 */
package cn.bravarex.chain.example;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.client.ParaChainClient;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExampleApplication implements CommandLineRunner {

    private final MainChainClient mainChainClient;
    private final ParaChainClient paraChainClient;

    public ExampleApplication(MainChainClient mainChainClient, ParaChainClient paraChainClient) {
        this.mainChainClient = mainChainClient;
        this.paraChainClient = paraChainClient;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(String... args) {
        System.out.println("MainChainClient: last block height " + mainChainClient.blockLastHeader());
        System.out.println("ParaChainClient: last block height " + paraChainClient.blockLastHeader());
    }
}
