/*
 * Generic result envelope: error code, message and typed payload.
 */
package com.veldatix.base.http;

/**
 * http返回结果model<br/>
 */
public class HttpResponse<T> {
    public int errcode;
    public String errmsg;
    public T data;

}
