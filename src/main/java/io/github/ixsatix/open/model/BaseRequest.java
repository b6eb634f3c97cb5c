/*
 * Serializable request base whose check() does nothing unless a subclass overrides it.
 */
package io.github.ixsatix.open.model;

import java.io.Serializable;

public class BaseRequest implements Serializable {

    public BaseRequest() {
    }

    public void check() {
    }
}
