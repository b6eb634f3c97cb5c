/*
 * Catalogs callable endpoints, tying each URI path to a request method and to the class whose
 * instances carry that endpoint's parameters.
 */
package io.github.ixsatix.open.model;

import io.github.ixsatix.open.model.auth.GetAuthCodeReq;

public enum OpenApiMethods {

    /**
     * Sends a POST to the authorization-code path and expects GetAuthCodeReq as its request type.
     */
    GET_AUTH_CODE("/api/ops/sdk/auth/authorization-code", HttpMethod.POST, GetAuthCodeReq.class);
    private final String uri;
    private final Method method;
    private final Class<?> requestClass;
    OpenApiMethods(String uri, Method method, Class<?> requestClass) {

        this.uri = uri;
        this.method = method;
        this.requestClass = requestClass;
    }

    public String getURI() {
        return uri;
    }

    public Method getMethod() {
        return method;
    }

    public Class<?> getRequestClass() {
        return requestClass;
    }
}
