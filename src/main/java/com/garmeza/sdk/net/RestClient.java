/*
 * Sends requests through HttpURLConnection. doGet appends encoded params to the query string and
 * turns any non-2xx status into an IOException. The post, put and delete variants return the
 * RestResult so callers check the status themselves. Every method funnels into send, which reads
 * the session tokens from DataModel at call time, writes a JSON body when there is one, and takes
 * the body from the error stream for statuses of 400 and above.
 */
package com.garmeza.sdk.net;

import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking HTTP calls to the rewards service, made from the REST tasks' background threads. Every
 * call carries the API and user session tokens, once known, as headers.
 */
public class RestClient {

    public static final String HEADER_API_SESSION_TOKEN = "X-Api-Session-Token";
    public static final String HEADER_USER_SESSION_TOKEN = "X-User-Session-Token";

    /**
     * @return the body of a 2xx answer
     * @throws IOException when no answer came or the answer was not a 2xx
     */
    public static String doGet(String uri, Map<String, Object> params) throws IOException {
        StringBuilder url = new StringBuilder(uri);
        if (params != null && !params.isEmpty()) {
            // The first separator depends on whether uri already has a query. With {b:2}, "…?a=1"
            // becomes "…?a=1&b=2" and "…/x" becomes "…/x?b=2".
            char sep = uri.contains("?") ? '&' : '?';
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Keys and values are form-encoded in UTF-8, so a space becomes "+" and "&"
                // becomes "%26". Values go through String.valueOf, so null is sent as "null".
                url.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                sep = '&';
            }
        }
        RestResult result = send("GET", url.toString(), null);
        // send does not throw on HTTP errors, so the status is checked here. The error body goes
        // into the exception message.
        if (result.status < 200 || result.status > 299) {
            throw new IOException("GET " + uri + " failed [" + result.status + "]: " + result.content);
        }
        return result.content;
    }

    /**
     * Posts the map as a JSON object; a null map sends no body.
     */
    public static RestResult doPost(String uri, Map<String, Object> params) throws IOException {
        // The map becomes a JSON object. A null map sends no body and no Content-Type header.
        return send("POST", uri, params == null ? null : new JSONObject(params).toString());
    }

    public static RestResult doPost(String uri, JSONObject json) throws IOException {
        return send("POST", uri, json == null ? null : json.toString());
    }

    public static RestResult doPost(String uri, String body) throws IOException {
        return send("POST", uri, body);
    }

    public static RestResult doPut(String uri, String body) throws IOException {
        return send("PUT", uri, body);
    }

    public static RestResult doDelete(String uri, String body) throws IOException {
        return send("DELETE", uri, body);
    }

    /**
     * @return the status and body of any answer, errors included
     * @throws IOException only when no answer came
     */
    private static RestResult send(String method, String uri, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(GarmezaGlobals.HTTP_TIMEOUT);
            conn.setReadTimeout(GarmezaGlobals.HTTP_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            // Tokens are read on every call, so a token stored after login applies from the next
            // request on. A null token omits its header.
            if (DataModel.apiSessionToken != null) {
                conn.setRequestProperty(HEADER_API_SESSION_TOKEN, DataModel.apiSessionToken);
            }
            if (DataModel.userSessionToken != null) {
                conn.setRequestProperty(HEADER_USER_SESSION_TOKEN, DataModel.userSessionToken);
            }
            // An empty string is treated like null: nothing is written and setDoOutput stays off.
            if (body != null && body.length() > 0) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            RestResult result = new RestResult();
            // getResponseCode sends the request and blocks until the answer or the timeout. A
            // timeout or connection failure surfaces as IOException.
            result.status = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx, so the error stream is read instead.
            // getErrorStream can return null when there is no body, which leaves content null.
            InputStream in = result.status < 400 ? conn.getInputStream() : conn.getErrorStream();
            result.content = in == null ? null : readAll(in);
            return result;
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // Decodes as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }
}
