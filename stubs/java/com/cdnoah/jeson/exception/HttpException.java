// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: a failed request.
package com.cdnoah.jeson.exception;

public class HttpException extends Exception {
    public HttpException(int exceptionCode, String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
