package com.x.downloader2;

import java.io.Closeable;

class CloseUtils {

    /**
     * Closes the stream or file if not null; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
