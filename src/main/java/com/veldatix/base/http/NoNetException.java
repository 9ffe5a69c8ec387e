package com.veldatix.base.http;

import java.io.IOException;

/**
 * Extends IOException, so existing IOException handlers around HTTP calls also catch it.
 */
public class NoNetException extends IOException {

    public NoNetException() {
        super("Network is not available");
    }

}
