package io.github.ixsatix.open.model;

import io.github.ixsatix.open.constant.BizCode;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The envelope that every call returns; server bodies are parsed into it.
 */
@ToString
public class Response<T> {
    /**
     * Business code, "0000" on success.
     */
    @Getter
    @Setter
    private String code;
    @Getter
    @Setter
    private String message;
    @Getter
    @Setter
    private T data;
    @Getter
    @Setter
    private Integer httpStatus;
    /**
     * The raw body as the server sent it.
     */
    @Getter
    @Setter
    private String originResponse;

    public static <T> Response<T> fail(BizCode bizCode, Integer httpStatus) {
        Response<T> response = new Response<>();
        response.setCode(bizCode.getCode());
        response.setMessage(bizCode.getMessage());
        response.setHttpStatus(httpStatus);
        return response;
    }
}
