package io.github.ixsatix.open.model;

import io.github.ixsatix.open.constant.CommonConstant;

import lombok.Getter;

/**
 * The raw answer of the server: HTTP status and body.
 */
public class HttpResponse {
    /**
     * -1 when the request timed out.
     */
    @Getter
    private final int status;
    @Getter
    private final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public boolean isSuccess() {
        return CommonConstant.SUCCESS.equals(status);
    }

    public boolean isNotAuth() {
        return CommonConstant.NOT_AUTH.equals(status);
    }
}
