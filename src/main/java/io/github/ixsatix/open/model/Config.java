package io.github.ixsatix.open.model;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings of the shared client: the key pair that signs every request, the timeouts in
 * milliseconds and the sizes of the connection pool.
 */
public class Config {
    @Getter
    private final String accessKey;
    @Getter
    private final String secretKey;
    /**
     * Longest wait for response data, in milliseconds.
     */
    @Getter
    @Setter
    private int readTimeOut = 10000;
    @Getter
    @Setter
    private int connectTimeout = 5000;
    /**
     * Connections in the whole pool.
     */
    @Getter
    @Setter
    private int maxConnection = 100;
    /**
     * Connections per host; every request goes to the same server address.
     */
    @Getter
    @Setter
    private int maxConcurrency = 20;

    public Config(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * Either key blank fails.
     */
    public void check() {
        if (StringUtils.isBlank(accessKey) || StringUtils.isBlank(secretKey)) {
            throw new IllegalArgumentException("accessKey or secretKey is null");
        }
    }
}
