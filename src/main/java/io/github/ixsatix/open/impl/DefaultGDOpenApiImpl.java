/*
 * Implements the two API calls on top of the shared client. invoke splits any query string off the
 * path, decodes its pairs into the parameter map and normalizes the path to one leading slash and
 * no trailing slash. It adds an optional URL-encoded tenant header and prefixes
 * GLOBAL_PATH_PREFIX, then leaves response mapping to HttpClient. getAuthCode checks its required
 * fields and posts the serialized request. It supplies its own mapper, which parses a successful
 * body directly into AuthCodeRespDto.
 */
package io.github.ixsatix.open.impl;

import com.alibaba.fastjson.JSON;

import io.github.ixsatix.open.GDOpenApi;
import io.github.ixsatix.open.client.Client;
import io.github.ixsatix.open.constant.BizCode;
import io.github.ixsatix.open.constant.CommonConstant;
import io.github.ixsatix.open.factory.GDOpenApiFactory;
import io.github.ixsatix.open.model.HttpMethod;
import io.github.ixsatix.open.model.OpenApiMethods;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.model.auth.AuthCodeRespDto;
import io.github.ixsatix.open.model.auth.GetAuthCodeReq;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * title open-api的请求实现
 */
public class DefaultGDOpenApiImpl implements GDOpenApi {

    /**
     * @param path      请求path
     * @param method    请求方式
     * @param params    请求参数
     * @param jsonParam json body
     * @param async     是否为异步请求
     * @param openId    多租户OpenId
     * @return {@link Response}
     */
    @Override
    public <T> Response<T> invoke(String path, HttpMethod method, Map<String, String> params, String jsonParam, Class<T> clazz, boolean async, String openId) {
        // A blank path or a null method fails at once with CLIENT_PARAMS_ERROR.
        if (StringUtils.isBlank(path) || method == null) {
            return Response.fail(BizCode.CLIENT_PARAMS_ERROR, CommonConstant.BIZ_ERROR);
        }
        if (params == null) {
            // When the caller passes a map, pairs taken from the path are put into that same map
            // and override its existing keys.
            params = new HashMap<>(16);
        }
        // Splits on a literal question mark. "/a?x=1" gives "/a" and "x=1", and only the part
        // after the first question mark is read.
        String[] split = path.split("\\?");
        try {
            if (split.length > 1) {
                String[] pairs = split[1].split(CommonConstant.SEPARATOR);
                for (String pair : pairs) {
                    // A pair without EQUALS gives idx -1, so substring throws. The catch below
                    // then returns CLIENT_PARAMS_ERROR.
                    int idx = pair.indexOf(CommonConstant.EQUALS);
                    String key = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8.name());
                    String value = URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8.name());
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
            return Response.fail(BizCode.CLIENT_PARAMS_ERROR, CommonConstant.BIZ_ERROR);
        }
        // Normalizes the path: "user/list/" becomes "/user/list". Only one trailing slash is
        // removed, so "/" becomes an empty path.
        path = split[0];
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // Relies on GDOpenApiFactory.createApiInstance having already built the client; the null
        // config is ignored once one exists.
        Client client = GDOpenApiFactory.getOrCreateClient(null);
        Map<String, String> headers = null;
        // The tenant header is sent only for a non-blank openId, and its value is URL-encoded with
        // URL_ENCODING.
        if (StringUtils.isNotBlank(openId)) {
            headers = new HashMap<>(1);
            try {
                headers.put(CommonConstant.OPEN_API_UID_HEADER, URLEncoder.encode(openId, CommonConstant.URL_ENCODING));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // The prefix is added only when it is missing. The null function leaves response mapping
        // to HttpClient's default envelope parsing.
        return client.execute(path.startsWith(CommonConstant.GLOBAL_PATH_PREFIX) ? path : CommonConstant.GLOBAL_PATH_PREFIX + path, method, jsonParam, params, headers, clazz, async, null);
    }

    /**
     * 获取授权码
     *
     * @param getAuthCodeReq 请求参数
     * @return {@link Response} 授权返回
     */
    @Override
    public Response<AuthCodeRespDto> getAuthCode(GetAuthCodeReq getAuthCodeReq) {
        // A null request throws NullPointerException at the field check below.
        Client client = GDOpenApiFactory.getOrCreateClient(null);
        // Both abilityCode and uid are required; if either is blank, AUTH_ABILITY_UID_MUST is
        // returned before sending.
        if (StringUtils.isBlank(getAuthCodeReq.getAbilityCode()) || StringUtils.isBlank(getAuthCodeReq.getUid())) {
            return Response.fail(BizCode.AUTH_ABILITY_UID_MUST, CommonConstant.BIZ_ERROR);
        }
        // The call is synchronous and sends no query parameters or extra headers. The request
        // object, serialized to JSON, is the signed body.
        return client.execute(OpenApiMethods.GET_AUTH_CODE.getURI(),
                OpenApiMethods.GET_AUTH_CODE.getMethod(),
                JSON.toJSONString(getAuthCodeReq),
                null, null, AuthCodeRespDto.class, false, response -> {
                    // An auth failure maps to CHECK_SIGN_ERROR with status 401. Other failures
                    // parse the body as a Response and keep the HTTP status, or give CLIENT_EXECUTE
                    // when the body is no JSON object.
                    if (!response.isSuccess()) {
                        if (response.isNotAuth()) {
                            return Response.fail(BizCode.CHECK_SIGN_ERROR, CommonConstant.NOT_AUTH);
                        }
                        if (!JSON.isValidObject(response.getBody())) {
                            return Response.fail(BizCode.CLIENT_EXECUTE, response.getStatus());
                        }
                        Response res = JSON.parseObject(response.getBody(), Response.class);
                        res.setHttpStatus(response.getStatus());
                        return res;
                    }
                    // On success the code and message are set locally rather than read from the
                    // body, and the body is parsed directly as AuthCodeRespDto instead of as a
                    // Response envelope.
                    Response<AuthCodeRespDto> res = new Response<>();
                    res.setCode(CommonConstant.SUCCESS_BIZ_CODE);
                    res.setMessage(CommonConstant.SUCCESS_MSG);
                    res.setHttpStatus(response.getStatus());
                    AuthCodeRespDto authCodeRespDto = JSON.parseObject(response.getBody(), AuthCodeRespDto.class);
                    res.setData(authCodeRespDto);
                    return res;
                });
    }
}
