// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: a successful reply
// handed to RequestCallBack.onSuccess.
package com.cdnoah.jeson.http;

public class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
