/*
 * Performs the actual HTTP exchange with Apache HttpClient, using a pooled connection manager
 * sized from the config. The HttpClient base class signs the request and builds a request entity.
 * doSend turns that entity into a GET, POST, PUT or DELETE, sends it, and reads the body as UTF-8
 * text. Timeouts become status -1, and other failures become an HttpResponse carrying the
 * exception message, so HttpClient can map each outcome to a Response.
 */
package io.github.ixsatix.open.impl;

import io.github.ixsatix.open.constant.CommonConstant;
import io.github.ixsatix.open.model.Config;
import io.github.ixsatix.open.model.HttpRequestEntity;
import io.github.ixsatix.open.model.HttpResponse;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class ApacheHttpClient extends HttpClient {

    /**
     * Built once in the constructor and attached to every request, so the timeouts apply to each
     * call.
     */
    private final RequestConfig requestConfig;
    /**
     * http连接管理器
     */
    private final PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager();
    /**
     * http客户端构造器
     */
    private final HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
    /**
     * httpClient
     */
    private final CloseableHttpClient client;

    /**
     * The read timeout becomes the socket timeout. maxConnection caps the whole pool, and
     * maxConcurrency caps connections to any single host.
     */
    public ApacheHttpClient(Config conf) {
        super(conf);
        this.requestConfig = RequestConfig.custom()
                .setSocketTimeout(conf.getReadTimeOut())
                .setConnectTimeout(conf.getConnectTimeout())
                .build();
        this.httpClientConnectionManager.setMaxTotal(conf.getMaxConnection());
        this.httpClientConnectionManager.setDefaultMaxPerRoute(conf.getMaxConcurrency());
        this.httpClientBuilder.setConnectionManager(httpClientConnectionManager);
        this.client = httpClientBuilder.build();
    }

    /**
     * Stops the async pool first, then closes the HTTP client and its pooled connections.
     */
    @Override
    public void close() throws Exception {
        super.close();
        client.close();
    }

    @Override
    protected Function<? super HttpRequestEntity, ? extends HttpResponse> doSend() {
        return request -> {
            String method = request.getMethod();
            // A null body becomes an empty entity. Only POST and PUT attach it; GET and DELETE go
            // out without a body.
            StringEntity stringEntity = new StringEntity(StringUtils.defaultString(request.getBody()), StandardCharsets.UTF_8.name());
            HttpRequestBase httpRequest;
            // Matches the method name exactly. Any other name throws IllegalArgumentException
            // outside the try, so it is not turned into an HttpResponse.
            switch (method) {
                case "GET":
                    httpRequest = new HttpGet(request.getUrl());
                    break;
                case "POST":
                    HttpPost httpPost = new HttpPost(request.getUrl());
                    httpPost.setEntity(stringEntity);
                    httpRequest = httpPost;
                    break;
                case "PUT":
                    HttpPut httpPut = new HttpPut(request.getUrl());
                    httpPut.setEntity(stringEntity);
                    httpRequest = httpPut;
                    break;
                case "DELETE":
                    httpRequest = new HttpDelete(request.getUrl());
                    break;
                default:
                    throw new IllegalArgumentException("Invalid HTTP method: " + method);
            }
            httpRequest.setConfig(requestConfig);
            Map<String, String> headers = request.getHeaders();
            // 请求参数设置 header
            headers.forEach(httpRequest::addHeader);
            CloseableHttpResponse closeableResponse = null;
            try {
                closeableResponse = client.execute(httpRequest);
                System.out.println(httpRequest);
                HttpEntity entity = closeableResponse.getEntity();
                // Reads the whole body as UTF-8 text before the response is closed below.
                String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8.name());
                int statusCode = closeableResponse.getStatusLine().getStatusCode();
                closeableResponse.close();
                return new HttpResponse(statusCode, responseBody);
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                // Both connect and read timeouts produce status -1 with the TIMEOUT_EX body.
                return new HttpResponse(-1, CommonConstant.TIMEOUT_EX);
            } catch (Exception e) {
                // If a response already arrived, for example when reading the body fails, its
                // status is kept; otherwise the status is 500. In both cases the body is the
                // exception message.
                return new HttpResponse(closeableResponse != null ? closeableResponse.getStatusLine().getStatusCode()
                        : 500, e.getMessage());
            }
        };
    }
}
