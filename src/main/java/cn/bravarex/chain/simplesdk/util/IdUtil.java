/*
 * Token ids are the current UTC epoch milliseconds, or one more than the last id when calls come
 * within one millisecond, so no two calls in one process return equal ids.
 */
package cn.bravarex.chain.simplesdk.util;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicLong;

public class IdUtil {

    private static final AtomicLong LAST_ID = new AtomicLong();

    public static long genTokenId() {
        long now = Clock.systemUTC().millis();
        return LAST_ID.updateAndGet(last -> Math.max(last + 1, now));
    }

}
