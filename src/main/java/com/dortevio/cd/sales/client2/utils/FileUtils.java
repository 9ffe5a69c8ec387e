/*
 * Downloads a URL with HTTP GET into a local file and reports progress and completion to an
 * optional DownloadListener. It creates or overwrites the target file, copies the response body in
 * chunks, and reports the running byte count after each chunk. Only status 200 counts as success,
 * which returns the file's absolute path. A different status or any exception returns null and
 * calls onComplete(null).
 */
package com.dortevio.cd.sales.client2.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
    /**
     * Both callbacks default to doing nothing, so a caller overrides only the ones it needs.
     */
    public static abstract class DownloadListener {
        public void onProgressChange(int len, int total) {

        }

        public void onComplete(String storeFilePath) {

        }
    }

    public static String download(String fileUrl, String storeFilePath, DownloadListener listener) {
        Debug.log("fileUrl:" + fileUrl);
        InputStream is = null;
        OutputStream os = null;
        try {
            Debug.log("storeFilePath:" + storeFilePath);
            File apkFile = new File(storeFilePath);
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            os = new FileOutputStream(apkFile);
            URL url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 3000 ms applies to connecting only. No read timeout is set, so a stalled transfer
            // can block.
            int timeout = 3 * 1000;
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                // Is -1 when the server sends no length, and that -1 is passed on as total.
                int total = conn.getContentLength();
                is = conn.getInputStream();
                byte[] readBuf = new byte[1 * 1024 * 1024];
                int len;
                int len1 = 0;

                while ((len = is.read(readBuf, 0, readBuf.length)) != -1) {
                    os.write(readBuf, 0, len);
                    // Running total of bytes written, passed as the first callback argument.
                    len1 += len;
                    if (listener != null) {
                        listener.onProgressChange(len1, total);
                    }
                }
                if (listener != null) {
                    listener.onComplete(apkFile.getAbsolutePath());
                }
                return apkFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after a status other than 200 or after a caught exception. The file may already
        // have been created or truncated by then.
        if (listener != null) {
            listener.onComplete(null);
        }
        return null;
    }
}
