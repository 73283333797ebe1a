/*
 * Checks the client's local key and address helpers and TransactionUtil against fixed vectors. A
 * known private key maps to a known address, with or without a 0x prefix, and freshly generated
 * keys give valid addresses. Executor names map to fixed addresses, and an address with one
 * character changed, one dropped, or non-Base58 characters is rejected.
 */
package cn.bravarex.chain.simplesdk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.bravarex.chain.simplesdk.client.MainChainClient;
import cn.bravarex.chain.simplesdk.util.TransactionUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Local keys and addresses, against the protocol sheet's vectors. */
@SpringBootTest
class LocalKeysTest {

    static final String KEY = "cc38546e9e659d15e6b4893f0ab32a06d103931a8230b0bde71459d2b27d6944";
    static final String ADDR = "14KEKbYtKKQm4wMthSK9J4La4nAiidGozt";

    @Autowired
    MainChainClient client;

    @Test
    void keysAndAddresses() {
        assertThat(client.localGetAddrFromPrivkey(KEY)).isEqualTo(ADDR);
        assertThat(client.localGetAddrFromPrivkey("0x" + KEY)).isEqualTo(ADDR);
        // A compressed public key is 33 bytes, so 66 hex characters starting with 02 or 03.
        assertThat(client.localGetHexPubkeyFromPrivkey(KEY)).hasSize(66).startsWith("0");

        String key = client.localGenPrivKeyStr();
        assertThat(key).hasSize(64);
        assertThat(client.localValidAddr(client.localGetAddrFromPrivkey(key))).isTrue();
        // The raw private key is 32 bytes, which is why its hex form above is 64 characters.
        assertThat(client.localGenPrivKey()).hasSize(32);
    }

    @Test
    void executorAddresses() {
        assertThat(TransactionUtil.convertExectoAddr("coins")).isEqualTo("1GaHYpWmqAJsqRwrpoNcB8VvgKtSwjcHqt");
        assertThat(TransactionUtil.convertExectoAddr("token")).isEqualTo("12hpJBHybh1mSyCijQ2MQJPk7z7kZ7jnQa");
    }

    @Test
    void alteredAddressIsInvalid() {
        assertThat(client.localValidAddr(ADDR)).isTrue();
        assertThat(client.localValidAddr("14KEKbYtKKQm4wMthSK9J4La4nAiidGozu")).isFalse();
        assertThat(client.localValidAddr("14KEKbYtKKQm4wMthSK9J4La4nAiidGoz")).isFalse();
        assertThat(client.localValidAddr("not base58 0OIl")).isFalse();
    }
}
