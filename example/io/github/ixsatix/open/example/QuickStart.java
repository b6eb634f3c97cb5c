/*
 * Runs each kind of call once against a server that knows the demo key pair and prints the
 * results. The factory builds the API from a Config, getAuthCode runs for two users, then invoke
 * sends a GET with query parameters and an open id, a POST with a JSON body, and the same POST
 * with the async flag set. Echo is the type the echoed request is parsed into, and the factory's
 * client is closed only after the last call.
 */
package io.github.ixsatix.open.example;

import io.github.ixsatix.open.GDOpenApi;
import io.github.ixsatix.open.factory.GDOpenApiFactory;
import io.github.ixsatix.open.model.Config;
import io.github.ixsatix.open.model.HttpMethod;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.model.auth.AuthCodeRespDto;
import io.github.ixsatix.open.model.auth.GetAuthCodeReq;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The README example: run it with IXSATIX_OPEN_SERVER_ADDRESS pointing at a server that knows
 * the key pair below, such as the stand-in of stubs/.
 */
public class QuickStart {

    /**
     * What the stand-in tells back of a request.
     */
    @ToString
    public static class Echo {
        @Getter
        @Setter
        private String method;
        @Getter
        @Setter
        private String path;
        @Getter
        @Setter
        private Map<String, String> query;
        /**
         * Object because the echoed body may be any JSON; a JSON object arrives as a fastjson
         * JSONObject, which is how the tests cast it.
         */
        @Getter
        @Setter
        private Object body;
        @Getter
        @Setter
        private String openId;
    }

    public static void main(String[] args) throws Exception {
        Config config = new Config("demo-access-key", "demo-secret-key");
        config.setReadTimeOut(3000);
        GDOpenApi api = GDOpenApiFactory.createApiInstance(config);

        for (String uid : new String[]{"user-1", "user-2"}) {
            Response<AuthCodeRespDto> authCode = api.getAuthCode(new GetAuthCodeReq(uid, "demo-ability"));
            // Reads data with no check, so this needs the call to have succeeded.
            System.out.println("auth code of " + uid + ": " + authCode + " -> " + authCode.getData().getAuthCode());
        }

        Map<String, String> params = new HashMap<>(4);
        params.put("size", "10");
        // Both page from the path and size from params reach the server, and the tests expect them
        // side by side in the echoed query.
        Response<Echo> get = api.invoke("v1/orders?page=1", HttpMethod.GET, params, null, Echo.class, false, "tenant-1");
        System.out.println("GET: " + get);

        String body = "{\"name\":\"demo\",\"count\":2}";
        Response<Echo> post = api.invoke("/v1/orders", HttpMethod.POST, null, body, Echo.class, false, null);
        System.out.println("POST: " + post + " -> body " + post.getData().getBody());

        Response<Echo> async = api.invoke("/v1/orders", HttpMethod.POST, null, body, Echo.class, true, null);
        System.out.println("POST async: " + async);

        GDOpenApiFactory.getOrCreateClient(null).close();
    }
}
