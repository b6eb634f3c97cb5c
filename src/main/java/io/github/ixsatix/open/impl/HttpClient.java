package io.github.ixsatix.open.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.github.ixsatix.open.client.BaseClient;
import io.github.ixsatix.open.constant.BizCode;
import io.github.ixsatix.open.constant.CommonConstant;
import io.github.ixsatix.open.model.Config;
import io.github.ixsatix.open.model.HttpRequestEntity;
import io.github.ixsatix.open.model.HttpResponse;
import io.github.ixsatix.open.model.Method;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.model.ValidateUil;

import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * title http client 抽象类
 * 主要做一些公共请求的操作，如: 校验请求信息，剥离返回信息的对象，同时填充签名等等
 * 注意doSend()是未完成的方法，若新增其他http方式的实现，需继承该类
 *
 */
public abstract class HttpClient extends BaseClient {

    public HttpClient(Config conf) {
        super(conf);
    }

    /**
     * 校验请求入参
     */
    @Override
    protected boolean check(String uri, Method method, String requestBody) {
        // The method must be non-null; its name is also the string ApacheHttpClient switches on.
        return ValidateUil.isHttpUri(uri) && ValidateUil.isHttpMethod(method.getName());
    }

    @Override
    protected final <T> Response<T> doExecute(String uri, Method method, String requestBody, String queryString,
                                              Map<String, String> headers, Long time, String sign, Class<T> clazz, Function<? super HttpResponse, ? extends Response<T>> function) {
        Map<String, String> methodHeaders = method.getHeaders();
        // Caller headers are added after the signing headers, so a caller value with the same name
        // replaces them.
        fillHeaders(methodHeaders, sign, time);
        if (headers != null) {
            methodHeaders.putAll(headers);
        }
        //优先使用环境变量中的公有云请求地址
        String serverAddr = StringUtils.isNotBlank(System.getenv(CommonConstant.IXSATIX_SERVER_ADDRESS_ENV))
                ? System.getenv(CommonConstant.IXSATIX_SERVER_ADDRESS_ENV) : CommonConstant.SERVER_ADDRESS;
        // 封解请求所需的资源
        String url = StringUtils.isBlank(queryString) ? serverAddr + uri : serverAddr + uri + CommonConstant.HTTP_QUERY_STRING_SEPT + queryString;
        // The URL is IXSATIX_OPEN_SERVER_ADDRESS, or the default host when that is unset, followed
        // by the uri and the already-joined query string.
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(url, method.getName(), methodHeaders, requestBody);
        HttpResponse httpResponse = doSend().apply(httpRequestEntity);
        // 有剥离需求的执行这个
        if (function != null) {
            // A custom function receives the raw response and handles every status itself.
            return function.apply(httpResponse);
        }
        // 没有剥离需求的执行这个
        if (!httpResponse.isSuccess()) {
            if (httpResponse.isNotAuth()) {
                return Response.fail(BizCode.CHECK_SIGN_ERROR, CommonConstant.NOT_AUTH);
            }
            // Error bodies are parsed as a plain Response envelope without typed data. A body that
            // is no JSON object, such as an empty one or a client exception message, gives
            // CLIENT_EXECUTE with the HTTP status.
            if (!JSON.isValidObject(httpResponse.getBody())) {
                return Response.fail(BizCode.CLIENT_EXECUTE, httpResponse.getStatus());
            }
            Response response = JSON.parseObject(httpResponse.getBody(), Response.class);
            response.setHttpStatus(httpResponse.getStatus());
            return response;
        }
        // The class given fills T, so data is parsed into it rather than into a JSONObject.
        TypeReference<Response<T>> typeRef = new TypeReference<Response<T>>(clazz) {
        };
        // Successful bodies hold the full Response envelope; the HTTP status and raw body are
        // attached afterwards.
        Response<T> tResponse = JSON.parseObject(httpResponse.getBody(), typeRef);
        // 设置 http状态码
        tResponse.setHttpStatus(httpResponse.getStatus());
        // 设置原始body
        tResponse.setOriginResponse(httpResponse.getBody());
        return tResponse;
    }

    protected abstract Function<? super HttpRequestEntity, ? extends HttpResponse> doSend();

    /**
     * 填充请求头
     *
     * @param time 时间戳
     */
    private void fillHeaders(Map<String, String> headers, String sign, Long time) {
        headers.put(CommonConstant.TIMESTAMP, String.valueOf(time));
        headers.put(CommonConstant.ACCESS_KEY, config.getAccessKey());
        headers.put(CommonConstant.SIGNATURE, sign);
    }
}
