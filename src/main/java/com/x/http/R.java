package com.x.http;

public final class R {
    private R() {}
}
