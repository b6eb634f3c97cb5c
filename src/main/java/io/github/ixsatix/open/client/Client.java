/*
 * Defines the request contract for talking to the open API. One abstract execute method takes a
 * raw URI and an HTTP method, and the two default methods unpack an OpenApiMethods entry into
 * those values. The default methods differ only in the async flag they pass. Closing comes from
 * AutoCloseable.
 */
package io.github.ixsatix.open.client;

import io.github.ixsatix.open.model.HttpResponse;
import io.github.ixsatix.open.model.Method;
import io.github.ixsatix.open.model.OpenApiMethods;
import io.github.ixsatix.open.model.Response;

import java.util.Map;
import java.util.function.Function;

/**
 * title 客户端接口
 */
public interface Client extends AutoCloseable {

    /**
     * Blocks the calling thread until the HTTP exchange completes and the response is built.
     */
    default <T> Response<T> syncExecute(OpenApiMethods method, String requestBody, Map<String, String> queryParams,
                                        Map<String, String> headers, Class<T> clazz, Function<? super HttpResponse,
            ? extends Response<T>> function) {
        // Passing false makes execute run doExecute on the caller's thread after checking and
        // signing.
        return execute(method.getURI(), method.getMethod(), requestBody, queryParams, headers, clazz, false, function);
    }

    /**
     * Returns immediately. Reading any field of the result blocks until the background request
     * finishes.
     */
    default <T> Response<T> asyncExecute(OpenApiMethods method, String requestBody, Map<String, String> queryParams,
                                         Map<String, String> headers, Class<T> clazz, Function<? super HttpResponse,
            ? extends Response<T>> function) {
        // Passing true still checks and signs on the caller's thread; only the HTTP exchange is
        // queued on the client's pool.
        return execute(method.getURI(), method.getMethod(), requestBody, queryParams, headers, clazz, true, function);
    }

    <T> Response<T> execute(String uri, Method method, String requestBody, Map<String, String> queryParams,
                            Map<String, String> headers, Class<T> clazz, boolean async,
                            Function<? super HttpResponse, ? extends Response<T>> function);
}
