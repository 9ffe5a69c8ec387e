/*
 * Holds parsed OkHttp MediaType constants for common request and response content types, two of
 * them wildcards with subtype "*".
 */
package com.x.http;

import okhttp3.MediaType;

public class XMediaType {
    public static final MediaType JSON = MediaType.parse("application/json");
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");

    public static final MediaType IMAGE = MediaType.parse("image/*");
    public static final MediaType TEXT = MediaType.parse("text/*");
}
