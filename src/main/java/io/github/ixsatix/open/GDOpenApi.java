/*
 * Declares the entry points for calls to the open platform: a generic invoke by path, HTTP method,
 * query params and JSON body, and a dedicated call for fetching an auth code.
 */
package io.github.ixsatix.open;

import io.github.ixsatix.open.model.HttpMethod;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.model.auth.AuthCodeRespDto;
import io.github.ixsatix.open.model.auth.GetAuthCodeReq;

import java.util.Map;

/**
 * title 高鼎open接口Api
 */
public interface GDOpenApi {

    <T> Response<T> invoke(String path, HttpMethod httpMethod, Map<String, String> params, String jsonParam, Class<T> clazz, boolean async, String openId);

    Response<AuthCodeRespDto> getAuthCode(GetAuthCodeReq getAuthCodeReq);
}
