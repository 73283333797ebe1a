/*
 * Token ids are the current UTC epoch milliseconds, so calls within one millisecond return equal
 * ids.
 */
package cn.bravarex.chain.simplesdk.util;

import java.time.Clock;

public class IdUtil {


    public static long genTokenId() {
        return Clock.systemUTC().millis();
    }

}
