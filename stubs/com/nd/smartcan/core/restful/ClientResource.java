package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.language.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's smartcan REST client, written from its callers: get() does an HTTP
 * GET of the URL and maps the JSON body to the given class with JsonUtils.
 */
public class ClientResource {
    private static final int TIMEOUT_MS = 15000;
    private final String mUrl;

    public ClientResource(String url) {
        mUrl = url;
    }

    public <T> T get(Class<T> clazz) throws ResourceException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ResourceException("GET " + mUrl + " answered " + status, null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return JsonUtils.json2pojo(body.toString("UTF-8"), clazz);
            }
        } catch (IOException e) {
            throw new ResourceException("GET " + mUrl + " failed: " + e, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
