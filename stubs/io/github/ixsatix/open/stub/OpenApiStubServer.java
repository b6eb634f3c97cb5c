/*
 * STAND-IN: a small local replacement of the open API server, which cannot be had here. It checks
 * the signature of every request for real and answers from what arrived; it is not the real server.
 */
package io.github.ixsatix.open.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.github.ixsatix.open.constant.BizCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens on 127.0.0.1. Start: {@code OpenApiStubServer <port> <accessKey:secretKey>...}
 */
public final class OpenApiStubServer {

    private static final String AUTH_CODE_PATH = "/api/ops/sdk/auth/authorization-code";

    private static final String OPEN_API_PREFIX = "/api/ops/opapi/";

    private OpenApiStubServer() {
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> keys = new HashMap<>(8);
        for (int i = 1; i < args.length; i++) {
            int idx = args[i].indexOf(':');
            keys.put(args[i].substring(0, idx), args[i].substring(idx + 1));
        }
        HttpServer server = start(Integer.parseInt(args[0]), keys);
        System.out.println("open API stub listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * @param keys secret key by access key
     */
    public static HttpServer start(int port, Map<String, String> keys) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, keys);
            } catch (Exception e) {
                send(exchange, 500, envelope(BizCode.OPEN_API_EXECUTE_ERROR.getCode(), e.toString(), null));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Map<String, String> keys) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getRawPath();
        List<String> pairs = rawPairs(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        String accessKey = exchange.getRequestHeaders().getFirst("X-AccessKey");
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (StringUtils.isAnyBlank(accessKey, timestamp, signature)) {
            send(exchange, 400, fail(BizCode.SECRET_INVALID));
            return;
        }
        String secretKey = keys.get(accessKey);
        if (secretKey == null || !sign(method, path, pairs, timestamp, body, secretKey).equals(signature)) {
            send(exchange, 401, fail(BizCode.CHECK_SIGN_ERROR));
            return;
        }
        if (AUTH_CODE_PATH.equals(path) && "POST".equals(method)) {
            JSONObject req = StringUtils.isBlank(body) ? new JSONObject() : JSON.parseObject(body);
            if (StringUtils.isAnyBlank(req.getString("uid"), req.getString("ability_code"))) {
                send(exchange, 400, fail(BizCode.AUTH_ABILITY_UID_MUST));
                return;
            }
            JSONObject dto = new JSONObject();
            dto.put("auth_code", UUID.randomUUID().toString().replace("-", ""));
            send(exchange, 200, dto.toJSONString());
            return;
        }
        if (path.startsWith(OPEN_API_PREFIX)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("method", method);
            data.put("path", path);
            data.put("query", decodeQuery(pairs));
            data.put("body", StringUtils.isBlank(body) ? null : JSON.parse(body));
            String openId = exchange.getRequestHeaders().getFirst("open-id");
            data.put("openId", openId == null ? null : URLDecoder.decode(openId, StandardCharsets.UTF_8.name()));
            send(exchange, 200, envelope("0000", "success", data));
            return;
        }
        send(exchange, 404, fail(BizCode.API_NOT_FOUND));
    }

    /**
     * method@path/@pairs sorted by key@timestamp[@body], HMAC-SHA1 with the secret key, Base64.
     */
    private static String sign(String method, String path, List<String> rawPairs, String timestamp, String body,
                               String secretKey) throws Exception {
        List<String> pairs = new ArrayList<>(rawPairs);
        pairs.sort((a, b) -> StringUtils.substringBefore(a, "=").compareTo(StringUtils.substringBefore(b, "=")));
        String message = method + "@" + (path.endsWith("/") ? path : path + "/") + "@" + String.join("&", pairs)
                + "@" + timestamp;
        if (StringUtils.isNotBlank(body)) {
            message += "@" + body;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The query pairs as they arrived, not decoded; empty ones are left out.
     */
    private static List<String> rawPairs(String rawQuery) {
        List<String> pairs = new ArrayList<>();
        if (StringUtils.isNotBlank(rawQuery)) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    pairs.add(pair);
                }
            }
        }
        return pairs;
    }

    private static Map<String, String> decodeQuery(List<String> rawPairs) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawPairs) {
            query.put(URLDecoder.decode(StringUtils.substringBefore(pair, "="), StandardCharsets.UTF_8.name()),
                    URLDecoder.decode(StringUtils.substringAfter(pair, "="), StandardCharsets.UTF_8.name()));
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String fail(BizCode bizCode) {
        return envelope(bizCode.getCode(), bizCode.getMessage(), null);
    }

    private static String envelope(String code, String message, Object data) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("data", data);
        return envelope.toJSONString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
