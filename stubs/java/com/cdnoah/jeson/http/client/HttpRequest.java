// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: the request methods
// HttpUtils.send takes.
package com.cdnoah.jeson.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
