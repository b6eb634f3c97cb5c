/*
 * Holds the authorization code, which the server sends as auth_code in JSON.
 */
package io.github.ixsatix.open.model.auth;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Getter;
import lombok.Setter;

/***
 * @desc 获取授权码返回
 */
public class AuthCodeRespDto {
    @Getter
    @Setter
    @JSONField(name = "auth_code")
    private String authCode;
}
