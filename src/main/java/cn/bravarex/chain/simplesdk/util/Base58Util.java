/*
 * Base58 text of bytes, as addresses are written; hands on to bitcoinj's Base58.
 */
package cn.bravarex.chain.simplesdk.util;

import org.bitcoinj.core.Base58;

public class Base58Util {

    public static String encode(byte[] data) {
        return Base58.encode(data);
    }

    public static byte[] decode(String data) {
        return Base58.decode(data);
    }
}
