package com.nd.smartcan.frame.dao;

import android.net.Uri;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
 * Stand-in for the maker's smartcan REST data-access base, written from its callers: a subclass
 * names its resource URI; get() fetches it with ClientResource (the params, if any, are added
 * as query parameters) and maps the JSON answer to the subclass's entity type.
 */
public abstract class RestDao<T> {

    protected abstract String getResourceUri();

    @SuppressWarnings("unchecked")
    public T get(Map<String, Object> params) throws ResourceException {
        Uri.Builder uri = Uri.parse(getResourceUri()).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        return new ClientResource(uri.build().toString()).get(type);
    }
}
