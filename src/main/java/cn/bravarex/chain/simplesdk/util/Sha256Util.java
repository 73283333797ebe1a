/*
 * Computes SHA-256 of text or bytes, returning 64 lowercase hex characters or the raw 32-byte
 * digest.
 */
package cn.bravarex.chain.simplesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Sha256Util {

    /**
     * 字符串SHA-256摘要，返回十六进制字符串
     */
    public static String sha256String(final String data) {
        // A new digest instance per call means the methods share no state.
        MessageDigest newDigest = DigestUtils.getSha256Digest();
        // Text is encoded as UTF-8, and null data throws NullPointerException.
        newDigest.update(data.getBytes(StandardCharsets.UTF_8));
        return Hex.encodeHexString(newDigest.digest());
    }

    public static byte[] sha256(final byte[] data) {
        MessageDigest newDigest = DigestUtils.getSha256Digest();
        newDigest.update(data);
        return newDigest.digest();
    }

}
