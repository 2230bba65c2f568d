package com.nd.smartcan.frame.dao;

import android.content.Context;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the maker's smartcan global configuration, written from its callers: the
 * arguments are the top-level entries of the JSON object in assets/global_http_config.json,
 * read once the application context is known. A missing key, or no context yet, gives null.
 */
public final class GlobalHttpConfig {
    private static final String TAG = "GlobalHttpConfig";
    private static final String CONFIG_ASSET = "global_http_config.json";
    private static Map<String, Object> sArguments;

    private GlobalHttpConfig() {
    }

    public static synchronized Object getArgument(String key) {
        if (sArguments == null) {
            Context context = AppContextUtils.getContext();
            if (context == null) {
                return null;
            }
            try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
                sArguments = JsonUtils.getInstance().readValue(in, Map.class);
            } catch (Exception e) {
                Log.w(TAG, "can not read " + CONFIG_ASSET + ": " + e);
                return null;
            }
        }
        return sArguments.get(key);
    }
}
