/*
 * Null-safe emptiness checks for strings: null and "" are empty, " " is not.
 */
package cn.bravarex.chain.simplesdk.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
