/*
 * The SDK's HTTPS client: it sends a request to the SDK server and hands the answer (its HTTP code
 * and body, whatever the code) or the failure to the callback, on the calling thread. A host
 * given as "host:port" keeps its own port.
 */
package com.galnotra.sdk;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Both public methods end in send, which opens an HTTPS connection, sets the caller's headers,
 * writes a form body only when one is given (the POST path), then reads the reply from the normal
 * or the error stream by status. Only an IOException reaches onFail, and the connection is
 * disconnected in finally either way.
 */
public class HttpRequester {

    /**
     * onSuccess gets every HTTP status, 4xx and 5xx included, so callers judge the code
     * themselves; extras pass through unchanged.
     */
    public interface Callback {
        void onSuccess(int code, String response, Bundle extras);

        void onFail(int code, Exception error, Bundle extras);
    }

    public void sendGetRequest(String host, int port, String pathAndQuery, Map<String, String> headers, Bundle extras, Callback callback) {
        send("GET", host, port, pathAndQuery, null, headers, extras, callback);
    }

    public void sendPostRequest(String host, int port, String path, Map<String, String> params, Map<String, String> headers, Bundle extras, Callback callback) {
        // Each param is form-encoded and a null value is sent as empty, so {a=null, b="x y"}
        // becomes a=&b=x%20y; with no params the encoded query is null and an empty body is still
        // posted.
        Uri.Builder body = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        String query = body.build().getEncodedQuery();
        send("POST", host, port, path, query == null ? "" : query, headers, extras, callback);
    }

    private void send(String method, String host, int port, String path, String body, Map<String, String> headers, Bundle extras, Callback callback) {
        HttpURLConnection connection = null;
        try {
            // Host "h" with port 443 gives "h:443"; a host of "h:8443" is used as it is and port
            // is ignored.
            String authority = host.contains(":") ? host : host + ":" + port;
            connection = (HttpURLConnection) new URL("https://" + authority + path).openConnection();
            connection.setRequestMethod(method);
            // A timeout of either kind throws an IOException and so ends in onFail.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The request goes out here; status 400 and above is read from the error stream, which
            // can be null, hence the check below.
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(response);
                }
            }
            callback.onSuccess(code, response.toString(StandardCharsets.UTF_8.name()), extras);
        } catch (IOException e) {
            // The code is -1 whichever step failed, even after a status was read.
            callback.onFail(-1, e, extras);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
