package cn.bravarex.chain.simplesdk;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;

/** The application the tests start: it takes the SDK's clients from its auto-configuration alone. */
@SpringBootConfiguration
@EnableAutoConfiguration
public class ChainTestApplication {
}
