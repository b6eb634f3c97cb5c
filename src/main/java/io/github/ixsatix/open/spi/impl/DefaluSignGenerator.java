/*
 * Default signing strategy that hands the work to SignatureGenerator.
 */
package io.github.ixsatix.open.spi.impl;

import io.github.ixsatix.open.model.Method;
import io.github.ixsatix.open.spi.SignGenerator;
import io.github.ixsatix.open.util.SignatureGenerator;

public class DefaluSignGenerator implements SignGenerator {
    @Override
    public String generateSign(String uri, Method method, String body, String appId, String appSecret, String queryString, Long timestamp) throws Exception {
        // Reorders the arguments for SignatureGenerator and passes the timestamp as text; a null
        // timestamp becomes "null" through String.valueOf.
        return SignatureGenerator.generateSignature(method.getName(), uri, appSecret,body,queryString, String.valueOf(timestamp));
    }
}
