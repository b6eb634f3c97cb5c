/*
 * Parameters for obtaining an authorization code, serialized by fastjson under the keys uid,
 * ability_code and uname, with check() enforcing the required ones.
 */
package io.github.ixsatix.open.model.auth;

import com.alibaba.fastjson.annotation.JSONField;

import io.github.ixsatix.open.model.BaseRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/***
 * @desc 获取授权码请求参数
 */
public class GetAuthCodeReq extends BaseRequest {
    @Getter
    @Setter
    @JSONField(name = "uid")
    private String uid;
    @Getter
    @Setter
    @JSONField(name = "ability_code")
    private String abilityCode;
    @Getter
    @Setter
    @JSONField(name = "uname")
    private String uname;

    public GetAuthCodeReq(String uid, String abilityCode) {
        this.uid = uid;
        this.abilityCode = abilityCode;
    }
    public GetAuthCodeReq() {
    }

    @Override
    public void check() {
        if (StringUtils.isBlank(uid) || StringUtils.isBlank(abilityCode)) {
            throw new IllegalArgumentException("uid or abilityCode is null");
        }
    }
}
