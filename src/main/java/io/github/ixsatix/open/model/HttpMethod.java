package io.github.ixsatix.open.model;

import io.github.ixsatix.open.constant.CommonConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP methods that ValidateUil accepts and ApacheHttpClient sends.
 */
public enum HttpMethod implements Method {
    GET, POST, PUT, DELETE;

    @Override
    public String getName() {
        return name();
    }

    /**
     * A new map on every call, since the signing headers are put into it per request.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>(8);
        headers.put(CommonConstant.CONTENT_TYPE_KEY, CommonConstant.CONTENT_TYPE);
        return headers;
    }
}
