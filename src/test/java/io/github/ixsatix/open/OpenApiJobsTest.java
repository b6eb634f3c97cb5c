/*
 * Tests the public calls end to end against OpenApiStubServer, which is started once on the port
 * of IXSATIX_OPEN_SERVER_ADDRESS with the same key pair the shared api signs with. The stub checks
 * every signature before it answers, so a success code also shows that the request was signed the
 * way the stub expects. Failures are checked as returned codes and HTTP statuses, not as
 * exceptions. The tests share the static server and api, so withStubDown has to leave the stub
 * running again.
 */
package io.github.ixsatix.open;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.github.ixsatix.open.client.Client;
import io.github.ixsatix.open.example.QuickStart.Echo;
import io.github.ixsatix.open.factory.GDOpenApiFactory;
import io.github.ixsatix.open.factory.HttpOpenClientFactoryImpl;
import io.github.ixsatix.open.impl.DefaultGDOpenApiImpl;
import io.github.ixsatix.open.model.Config;
import io.github.ixsatix.open.model.HttpMethod;
import io.github.ixsatix.open.model.OpenApiMethods;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.model.auth.AuthCodeRespDto;
import io.github.ixsatix.open.model.auth.GetAuthCodeReq;
import io.github.ixsatix.open.stub.OpenApiStubServer;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Each job as a caller runs it, against the stand-in server at IXSATIX_OPEN_SERVER_ADDRESS.
 */
public class OpenApiJobsTest {

    /**
     * The stub is started with this pair, so requests signed with it pass the stub's signature
     * check.
     */
    private static final String ACCESS_KEY = "test-access-key";

    private static final String SECRET_KEY = "test-secret-key";

    /**
     * Replaced by withStubDown, because a stopped HttpServer cannot be started again.
     */
    private static HttpServer server;

    private static GDOpenApi api;

    @BeforeClass
    public static void startStub() throws Exception {
        server = OpenApiStubServer.start(port(), Collections.singletonMap(ACCESS_KEY, SECRET_KEY));
        api = GDOpenApiFactory.createApiInstance(new Config(ACCESS_KEY, SECRET_KEY));
    }

    private static int port() {
        // An unset variable makes URI.create throw a NullPointerException, so every test depends
        // on it.
        return URI.create(System.getenv("IXSATIX_OPEN_SERVER_ADDRESS")).getPort();
    }

    /**
     * Makes the call while the stub is down, so the connection is refused.
     */
    private static <T> Response<T> withStubDown(Supplier<Response<T>> call) throws Exception {
        // A delay of 0 closes the listener at once, so the call that follows gets its connection
        // refused.
        server.stop(0);
        try {
            return call.get();
        } finally {
            // Runs in finally, so the later tests find the stub again even when the call throws.
            server = OpenApiStubServer.start(port(), Collections.singletonMap(ACCESS_KEY, SECRET_KEY));
        }
    }

    @AfterClass
    public static void stopStub() {
        server.stop(0);
    }

    @Test
    public void createApiInstanceRefusesBlankKey() {
        assertTrue(api instanceof DefaultGDOpenApiImpl);
        // A secret made only of a space counts as blank.
        assertThrows(IllegalArgumentException.class,
                () -> GDOpenApiFactory.createApiInstance(new Config(ACCESS_KEY, " ")));
    }

    @Test
    public void getAuthCode() throws Exception {
        Response<AuthCodeRespDto> first = api.getAuthCode(new GetAuthCodeReq("user-1", "ability"));
        Response<AuthCodeRespDto> second = api.getAuthCode(new GetAuthCodeReq("user-2", "ability"));
        assertEquals("0000", first.getCode());
        assertEquals(Integer.valueOf(200), first.getHttpStatus());
        assertNotNull(first.getData().getAuthCode());
        // The stub draws a fresh random code for each request, so two calls never return the same
        // code.
        assertNotEquals(first.getData().getAuthCode(), second.getData().getAuthCode());

        // The stub answers a blank uid with 400; the test expects code 2007, with the status
        // passed through.
        Response<AuthCodeRespDto> blank = api.getAuthCode(new GetAuthCodeReq("", "ability"));
        assertEquals("2007", blank.getCode());
        assertEquals(Integer.valueOf(400), blank.getHttpStatus());

        // A refused connection comes back as a Response with code 2003 and status 500, not as an
        // exception.
        Response<AuthCodeRespDto> refused = withStubDown(() -> api.getAuthCode(new GetAuthCodeReq("user-1", "ability")));
        assertEquals("2003", refused.getCode());
        assertEquals(Integer.valueOf(500), refused.getHttpStatus());
    }

    @Test
    public void invokeSync() throws Exception {
        Map<String, String> params = new HashMap<>(4);
        params.put("size", "10");
        // The path has no leading slash, a trailing slash and its own query, and the open id has
        // non-ASCII text and a space. The assertions below expect the /api/ops/opapi/ prefix, no
        // trailing slash, both query sources, and the open id decoded back. Because the stub signs
        // with a trailing slash on the path, a code of 0000 also shows the signature matched.
        Response<Echo> response = api.invoke("v1/echo/?page=1", HttpMethod.POST, params, "{\"name\":\"demo\"}",
                Echo.class, false, "租户 1");
        assertEquals("0000", response.getCode());
        Echo echo = response.getData();
        assertEquals("POST", echo.getMethod());
        assertEquals("/api/ops/opapi/v1/echo", echo.getPath());
        assertEquals("1", echo.getQuery().get("page"));
        assertEquals("10", echo.getQuery().get("size"));
        assertEquals("demo", ((JSONObject) echo.getBody()).getString("name"));
        assertEquals("租户 1", echo.getOpenId());

        // A blank path, and a query pair with no "=", are both expected to be rejected with 2005
        // and 400.
        for (String badPath : new String[]{" ", "v1/echo?flag"}) {
            Response<Echo> bad = api.invoke(badPath, HttpMethod.GET, null, null, Echo.class, false, null);
            assertEquals("2005", bad.getCode());
            assertEquals(Integer.valueOf(400), bad.getHttpStatus());
        }

        Response<Echo> refused = withStubDown(() -> api.invoke("v1/echo", HttpMethod.GET, null, null, Echo.class, false, null));
        assertEquals("2003", refused.getCode());
        assertEquals(Integer.valueOf(500), refused.getHttpStatus());
    }

    /**
     * Fails the test if the async call has not returned within 10 seconds.
     */
    @Test(timeout = 10000)
    public void invokeAsync() {
        // A path that already carries the prefix is accepted as it is.
        Response<Echo> response = api.invoke("/api/ops/opapi/v1/echo", HttpMethod.GET,
                Collections.singletonMap("page", "2"), null, Echo.class, true, null);
        assertEquals("GET", response.getData().getMethod());
        assertEquals("2", response.getData().getQuery().get("page"));
        assertEquals(Integer.valueOf(200), response.getHttpStatus());

        // Echoed data does not fit Integer, so parsing fails on the pool thread.
        Response<Integer> unparsable = api.invoke("v1/echo", HttpMethod.GET, null, null, Integer.class, true, null);
        // The parse failure is returned with the same code as a refused connection.
        assertEquals("2003", unparsable.getCode());
    }

    @Test
    public void clientSyncExecuteWithOwnMapping() {
        Client client = GDOpenApiFactory.getOrCreateClient(null);
        Response<AuthCodeRespDto> response = client.syncExecute(OpenApiMethods.GET_AUTH_CODE,
                JSON.toJSONString(new GetAuthCodeReq("user-1", "ability")), null, null, AuthCodeRespDto.class,
                httpResponse -> {
                    Response<AuthCodeRespDto> mapped = new Response<>();
                    mapped.setHttpStatus(httpResponse.getStatus());
                    mapped.setData(JSON.parseObject(httpResponse.getBody(), AuthCodeRespDto.class));
                    return mapped;
                });
        assertEquals(Integer.valueOf(200), response.getHttpStatus());
        assertNotNull(response.getData().getAuthCode());
    }

    @Test
    public void serverRefusalsBecomeResponses() throws Exception {
        // With the wrong secret the stub's signature check fails, so it answers 401;
        // try-with-resources closes this extra client.
        try (Client wrongKey = new HttpOpenClientFactoryImpl().createClient(new Config(ACCESS_KEY, "wrong"))) {
            Response<AuthCodeRespDto> refused = wrongKey.syncExecute(OpenApiMethods.GET_AUTH_CODE,
                    JSON.toJSONString(new GetAuthCodeReq("user-1", "ability")), null, null, AuthCodeRespDto.class, null);
            assertEquals("2002", refused.getCode());
            assertEquals(Integer.valueOf(401), refused.getHttpStatus());
        }
        // A path outside the auth-code path and the open API prefix gets a 404 from the stub.
        Response<Object> notFound = GDOpenApiFactory.getOrCreateClient(null)
                .execute("/api/other", HttpMethod.GET, null, null, null, Object.class, false, null);
        assertEquals("0020", notFound.getCode());
        assertEquals(Integer.valueOf(404), notFound.getHttpStatus());
    }

    @Test
    public void closedClientTakesNoMoreRequests() throws Exception {
        // A client of its own, not the factory's shared one, so closing it leaves api usable by
        // the other tests.
        Client client = new HttpOpenClientFactoryImpl().createClient(new Config(ACCESS_KEY, SECRET_KEY));
        client.close();
        assertThrows(RejectedExecutionException.class, () -> client.asyncExecute(OpenApiMethods.GET_AUTH_CODE,
                "{}", null, null, AuthCodeRespDto.class, null));
    }
}
