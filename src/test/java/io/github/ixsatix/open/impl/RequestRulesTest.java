/*
 * Tests the lower layers directly: how SignatureGenerator builds its message, what ValidateUil
 * accepts, and how ApacheHttpClient reports a read timeout.
 */
package io.github.ixsatix.open.impl;

import com.alibaba.fastjson.JSON;

import io.github.ixsatix.open.model.Config;
import io.github.ixsatix.open.model.HttpMethod;
import io.github.ixsatix.open.model.HttpRequestEntity;
import io.github.ixsatix.open.model.HttpResponse;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.model.ValidateUil;
import io.github.ixsatix.open.util.SignatureGenerator;

import java.net.ServerSocket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The signing, validation and timeout rules that every call rests on.
 */
public class RequestRulesTest {

    @Test
    public void signatureSortsQueryAndEndsPathWithSlash() throws Exception {
        // The message is the upper-case method, the path ending in "/", the query pairs sorted by
        // key, and the timestamp, joined by "@".
        String expected = SignatureGenerator.encode("GET@/a/b/@a=1&b=2@100", "sk");
        assertEquals(expected, SignatureGenerator.generateSignature("get", "/a/b", "sk", "", "b=2&a=1", "100"));
        assertEquals(expected, SignatureGenerator.generateSignature("GET", "/a/b/", "sk", null, "a=1&b=2", "100"));
        // A body is appended as a fifth part, and a null query leaves the third part empty.
        assertEquals(SignatureGenerator.encode("POST@/a/@@100@{\"x\":1}", "sk"),
                SignatureGenerator.generateSignature("POST", "/a", "sk", "{\"x\":1}", null, "100"));
    }

    @Test
    public void validationOfMethodAndUri() {
        assertTrue(ValidateUil.isHttpMethod("DELETE"));
        // Methods must be upper case and one of the four in HttpMethod.
        assertFalse(ValidateUil.isHttpMethod("get"));
        assertFalse(ValidateUil.isHttpMethod("PATCH"));
        assertTrue(ValidateUil.isHttpUri("/api/ops/opapi/v1-x"));
        assertFalse(ValidateUil.isHttpUri("api"));
        // A URI must start with "/" and hold more than the slash alone.
        assertFalse(ValidateUil.isHttpUri("/"));
    }

    @Test
    public void readTimeoutAnswersCodeMinusOne() throws Exception {
        Config config = new Config("ak", "sk");
        config.setReadTimeOut(200);
        // The socket is never accepted or answered, so the connection opens but no data arrives
        // and the 200 ms read timeout fires.
        try (ServerSocket silent = new ServerSocket(0); ApacheHttpClient client = new ApacheHttpClient(config)) {
            HttpRequestEntity request = new HttpRequestEntity("http://127.0.0.1:" + silent.getLocalPort() + "/a",
                    HttpMethod.GET.getName(), HttpMethod.GET.getHeaders(), null);
            HttpResponse response = client.doSend().apply(request);
            // A timeout gives status -1 and a body whose business code is also "-1".
            assertEquals(-1, response.getStatus());
            assertEquals("-1", JSON.parseObject(response.getBody(), Response.class).getCode());
        }
    }
}
