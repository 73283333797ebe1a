/*
 * Hex text to bytes and back; a leading "0x" is accepted and dropped.
 */
package cn.bravarex.chain.simplesdk.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUtil {

    public static byte[] fromHexString(String hex) {
        String data = hex.startsWith("0x") ? hex.substring(2) : hex;
        try {
            return Hex.decodeHex(data);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("非法16进制字符串：" + hex, e);
        }
    }

    public static String toHexString(byte[] data) {
        return Hex.encodeHexString(data);
    }

    /**
     * Decodes hex text, len hex characters to a byte, and reads the bytes as UTF-8 text.
     */
    public static String hexStringToString(String hex, int len) {
        byte[] data = new byte[hex.length() / len];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte)Integer.parseInt(hex.substring(i * len, i * len + len), 16);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
