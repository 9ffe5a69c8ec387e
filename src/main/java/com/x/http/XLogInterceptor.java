/*
 * Builds one text log per HTTP call as an OkHttp interceptor. The request line, the headers that
 * are not redacted and a readable copy of the body go into a StringBuilder before the call
 * proceeds, and the status, timing and response body are added after it. The whole text is sent
 * once through Logger.log, or through Logger.error with the exception if proceeding throws.
 * Request bodies are copied into a fresh Buffer by helpers that keep only textual parts or small
 * untyped multipart parts. Response bodies are buffered from the body's own source so the caller
 * can still read them. Bodies with a Content-Encoding other than identity or gzip are not printed.
 */
package com.x.http;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.GzipSource;

/**
 * 网络请求Log拦截器
 */
public class XLogInterceptor implements Interceptor {

    /**
     * Receives the finished multi-line text: log after a completed exchange, error when
     * chain.proceed throws.
     */
    public interface Logger {
        void log(String message);
        void error(String message);
    }

    private static final Charset UTF8 = Charset.forName("utf-8");

    private static final byte[] CRLF = new byte[]{'\r', '\n'};

    /**
     * Copy-on-write set: redactHeader builds a new set and swaps the reference, and volatile makes
     * the new set visible to threads already running intercept without locking.
     */
    private volatile Set<String> headersToRedact = Collections.emptySet();

    private final Logger logger;

    public XLogInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * Add a header to the set of redacted headers.
     *
     * @param headerName header name
     */
    public void redactHeader(String headerName) {
        // A case-insensitive TreeSet makes "authorization" and "Authorization" match the same
        // entry, and adding a name twice leaves one entry.
        Set<String> newHeadersToRedact = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        newHeadersToRedact.addAll(headersToRedact);
        newHeadersToRedact.add(headerName);
        headersToRedact = newHeadersToRedact;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder logSb = new StringBuilder();
        logSb.append("\n");
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        Connection connection = chain.connection();
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() +
                (connection != null ? " " + connection.protocol() : "");
        if (hasRequestBody) {
            // contentLength() can be -1 when the length is unknown, and it is printed as given.
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logSb.append(requestStartMessage);
        logSb.append("\n");
        Headers headers = request.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            // Redacted headers are left out entirely, with no placeholder line.
            if (!headersToRedact.contains(name)) {
                String value = headers.value(i);
                logSb.append(name).append(": ").append(value).append("\n");
            }
        }
        if (!hasRequestBody) {
            logSb.append("--> END ").append(request.method()).append("\n");
        } else if (bodyHasUnknownEncoding(request.headers())) {
            logSb.append("--> END ").append(request.method()).append(" (encoded body omitted)").append("\n");
        } else {
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // A charset parameter in the content type wins, and UTF-8 is used when there is
                // none.
                charset = contentType.charset(UTF8);
            }
            Buffer buffer = new Buffer();
            // Multipart bodies are walked part by part, so text fields are printed while file
            // parts with a content type other than text, json or form-urlencoded add nothing.
            if (requestBody instanceof MultipartBody) {
                processMultipartBody(buffer, (MultipartBody) requestBody);
            } else {
                processBody(buffer, requestBody);
            }
            logSb.append("RequestBody: ").append("\n");
            // Reads the buffer to the end, which is fine because the buffer is a private copy and
            // the real body is written again by the network layer.
            logSb.append(buffer.readString(charset));
            logSb.append("--> END ").append(request.method())
                    .append(" (").append(requestBody.contentLength()).append("-byte body)")
                    .append("\n");
        }
        long startNs = System.nanoTime();
        Response response;
        try {
            // The request lines are already in logSb at this point, so a failure log still shows
            // what was sent.
            response = chain.proceed(request);
        } catch (Exception e) {
            logSb.append("<--  ");
            logSb.append("\n");
            logSb.append("<-- HTTP FAILED: ");
            logSb.append("\n");
            logSb.append(e);
            logSb.append("\n");
            logger.error(logSb.toString());
            throw e;
        }
        // Covers only chain.proceed, so it includes time spent in later interceptors and the
        // network but not the request logging above.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        ResponseBody responseBody = response.body();
        long contentLength = responseBody != null ? responseBody.contentLength() : 0;
        // For example, a Content-Length of 512 gives "512-byte", and a chunked body reporting -1
        // gives "unknown-length".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logSb.append("<-- ");
        logSb.append(response.code());
        // Adds a space before the reason phrase only when it exists, so an HTTP/2 response with an
        // empty message prints just the code.
        logSb.append(response.message().isEmpty() ? "" : ' ' + response.message());
        logSb.append(" (");
        logSb.append(tookMs);
        logSb.append("ms");
        logSb.append(", ");
        logSb.append(bodySize);
        logSb.append(" body");
        logSb.append(')');
        logSb.append("\n");
        // hasBody is false, for example, for HEAD requests and 204 or 304 responses, so their
        // bodies are never read.
        if (!HttpHeaders.hasBody(response)) {
            logSb.append("<-- END HTTP");
            logSb.append("\n");
        } else if (bodyHasUnknownEncoding(response.headers())) {
            logSb.append("<-- END HTTP (encoded body omitted)");
            logSb.append("\n");
        } else {
            boolean bodyLogged = false;
            if (responseBody != null) {
                // Returns null when the content type is missing or not text or json, and this
                // leads to the "binary ... omitted" line below.
                Buffer buffer = processBody(responseBody, response.headers().get("Content-Encoding"));
                if (buffer != null) {
                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }
                    logSb.append("ResponseBody: ").append("\n");
                    // The clone is read, not the buffer itself, because for an uncompressed body
                    // the buffer is the source's own buffer and reading it would consume the bytes
                    // the caller will get.
                    logSb.append(buffer.clone().readString(charset));
                    bodyLogged = true;
                }
            }
            logSb.append("\n");
            logSb.append("<-- END HTTP");
            // Uses the declared contentLength, which can print -1 when the length was unknown.
            if (!bodyLogged) {
                logSb.append(" (binary ").append(contentLength).append("-byte body omitted)");
            }
            logSb.append("\n");
        }
        logger.log(logSb.toString());
        return response;
    }

    /**
     * Writes each part's loggable form into sink in order. Parts with a content type go through
     * the text filter. Untyped parts are written as their Content-Disposition value, a CRLF and
     * the raw body only when they declare at most 1024 bytes.
     */
    private void processMultipartBody(Buffer sink, MultipartBody multipartBody) {
        List<MultipartBody.Part> parts = multipartBody.parts();
        for (int i = 0, partCount = parts.size(); i < partCount; i++) {
            MultipartBody.Part part = parts.get(i);
            RequestBody body = part.body();
            MediaType mediaType = body.contentType();
            if (mediaType == null) {
                try {
                    // An unknown length of -1 is not above 1024, so such a part is still written.
                    if(body.contentLength() > 1024) {
                        continue;
                    }
                } catch (IOException e) {
                    continue;
                }
                Headers headers = part.headers();
                if(headers == null) {
                    continue;
                }
                // Parts without a Content-Disposition value are skipped, since nothing would label
                // their bytes in the log.
                String s = headers.get("Content-Disposition");
                if(s == null || s.length() <= 0) {
                    continue;
                }
                sink.write(ByteString.encodeUtf8(s));
                sink.write(CRLF);
                try {
                    // If writeTo fails partway, the bytes already written stay in sink and only
                    // the trailing CRLF is missing.
                    body.writeTo(sink);
                    sink.write(CRLF);
                } catch (IOException e) {
                    continue;
                }
            } else {
                processBody(sink, body);
            }
        }
    }

    /**
     * Copies the body into sink followed by CRLF only for type text, or subtype json or
     * x-www-form-urlencoded, compared with exact case. Any other type, a missing type, or a
     * failing writeTo adds nothing and is not reported.
     */
    private void processBody(Buffer sink, RequestBody body) {
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                String type = contentType.type();
                String subtype = contentType.subtype();
                if(type.equals("text") || subtype.equals("json") || subtype.equals("x-www-form-urlencoded")) {
                    body.writeTo(sink);
                    sink.write(CRLF);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns a buffer holding the readable response body, decompressed if gzip, or null when it
     * should not be printed. For gzip the returned buffer is a new decompressed copy. Otherwise it
     * is the source's live buffer and must be cloned before it is read.
     */
    private Buffer processBody(ResponseBody body, String contentEncoding) {
        Buffer buffer = null;
        BufferedSource source = body.source();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            if ("text".equalsIgnoreCase(contentType.type()) || "json".equalsIgnoreCase(contentType.subtype())) {
                try {
                    // Loads the whole body into the source's buffer without consuming it. An
                    // IOException here leaves buffer null when it happens before the assignment.
                    source.request(Long.MAX_VALUE); //request the entire body.
                    buffer = source.buffer();
                    if ("gzip".equalsIgnoreCase(contentEncoding)) {
                        GzipSource gzippedResponseBody = null;
                        try {
                            // Decompresses a clone, so the compressed bytes stay in the source for
                            // the caller, and replaces buffer with the inflated copy.
                            gzippedResponseBody = new GzipSource(buffer.clone());
                            buffer = new Buffer();
                            buffer.writeAll(gzippedResponseBody);
                        } catch (IOException e) {
                            // whatever was decompressed so far is returned
                        } finally {
                            if (gzippedResponseBody != null) {
                                try {
                                    gzippedResponseBody.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes, for example a 10-byte body copies all 10 bytes.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // Checks up to 16 code points. NUL (0) is rejected as a non-whitespace control
            // character, while tab, CR and LF pass.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Returns true only when Content-Encoding is present and is neither identity nor gzip,
     * compared case-insensitively. For example, a missing header gives false and "br" gives true.
     */
    private static boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null
                && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip");
    }

}
