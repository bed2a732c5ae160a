/*
 * The cookie jar that ExtHttpConnection's requests share: cookies that a response sets are kept
 * (with the platform's java.net.CookieManager, by the rules of its server's domain and path) and
 * go out with the later requests they apply to.
 */
package com.vellavia.engine;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

class HttpCookieManager {

    private final CookieManager jar = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    /** Adds the kept cookies that apply to the connection's URL; call it before connecting. */
    void setCookies(HttpURLConnection connection) throws IOException {
        try {
            Map<String, List<String>> headers = jar.get(connection.getURL().toURI(), connection.getRequestProperties());
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (!header.getValue().isEmpty()) {
                    connection.addRequestProperty(header.getKey(), String.join("; ", header.getValue()));
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Keeps the cookies that the connection's response sets. */
    void storeCookies(HttpURLConnection connection) throws IOException {
        try {
            jar.put(connection.getURL().toURI(), connection.getHeaderFields());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
