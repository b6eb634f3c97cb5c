/*
 * Names a request method and its headers; signing uses the name.
 */
package io.github.ixsatix.open.model;

import java.util.Map;

public interface Method {
    public String getName();
    public Map<String,String> getHeaders();
}
