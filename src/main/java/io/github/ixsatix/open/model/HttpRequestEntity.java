package io.github.ixsatix.open.model;

import java.util.Map;

import lombok.Getter;

/**
 * One request as HttpClient hands it to the sending implementation.
 */
public class HttpRequestEntity {
    /**
     * Server address, path and query string.
     */
    @Getter
    private final String url;
    @Getter
    private final String method;
    @Getter
    private final Map<String, String> headers;
    @Getter
    private final String body;

    public HttpRequestEntity(String url, String method, Map<String, String> headers, String body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }
}
