/*
 * Gson target for replies: status 1 means success, and raw use makes data a map holding code.
 */
package com.ixsafen.app.model;

/**
 * 接口返回数据：{"status":1,"msg":"","data":{"code":...}}
 */
public class HttpResult<T> {

    private int status;
    private T data;

    /**
     * status为1表示请求成功，业务结果看data中的code
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public T getData() {
        return data;
    }
}
