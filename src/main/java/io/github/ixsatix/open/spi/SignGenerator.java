/*
 * Strategy that turns a request's parts and app credentials into a signature string.
 */
package io.github.ixsatix.open.spi;

import io.github.ixsatix.open.model.Method;

public interface SignGenerator {
    String generateSign(String uri, Method method,String body,String appId, String appSecret, String queryString, Long timestamp) throws Exception;
}
