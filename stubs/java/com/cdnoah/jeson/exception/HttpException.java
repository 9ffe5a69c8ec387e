// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: a failed request,
// with the HTTP status (0 when no reply came).
package com.cdnoah.jeson.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
