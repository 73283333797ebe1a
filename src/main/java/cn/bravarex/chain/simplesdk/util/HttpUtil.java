/*
 * Posts a JSON body to a URL and gives the reply body back, or null when the request fails.
 */
package cn.bravarex.chain.simplesdk.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * One client serves every call; it allows 10 seconds to connect, and each request below allows
     * 30 seconds for the whole exchange.
     */
    private static final HttpClient CLIENT =
        HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static String httpPostBody(String url, String body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
                .build();
            // The body comes back whatever the HTTP status is, so an error reply from the node
            // reaches the caller as text, not as null.
            return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (Exception e) {
            // Any exception, such as a malformed URL from URI.create or a timeout, is logged here
            // and turned into null, so callers must treat null as no reply.
            log.error("HTTP请求失败，地址：{}，原因：{}", url, e.toString());
            return null;
        }
    }
}
