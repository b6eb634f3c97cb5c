/*
 * Static string checks for a URI or a method name, each matched against a pattern compiled once
 * from CommonConstant.
 */
package io.github.ixsatix.open.model;

import io.github.ixsatix.open.constant.CommonConstant;

import java.util.regex.Pattern;

public final class ValidateUil {
    private ValidateUil() {
    }
    private static final Pattern URI_PATTERN = Pattern
            .compile(CommonConstant.URI_REGEX);
    private static final Pattern METHOD_PATTERN = Pattern
            .compile(CommonConstant.METHOD_REGEX);


    /**
     * matches() requires the whole string to fit the pattern, so a partial match returns false; a
     * null argument throws NullPointerException.
     */
    public static boolean isHttpUri(String uri) {
        return URI_PATTERN.matcher(uri).matches();
    }
    public static boolean isHttpMethod(String method) {
        return METHOD_PATTERN.matcher(method).matches();
    }
}
