/*
 * Downloads one DownloadInfo's URL into storeDir and can resume after an interruption. Bytes go
 * into "<filename>.tmp", resumed from its current length with a Range header, and the file is
 * renamed to its final name once its MD5 matches. start runs the attempt loop once per instance
 * and retries ordinary failures, but not FatalException. cancel sets status to FINISHED, which the
 * copy loop checks after every buffer, and aborts the client's in-flight calls. Progress and
 * errors are reported through DownloadInfo's notify methods only while status is RUNNING.
 */
package com.x.downloader2;

import com.x.http.XHttpUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {
    /**
     * Volatile so a cancel from another thread is seen by the copy loop; status only moves from
     * PENDING to RUNNING and from either to FINISHED.
     */
    private volatile Status mStatus = Status.PENDING;
    /**
     * Static, so it is shared by all instances; it only guards the check-and-set of mStatus.
     */
    private static final Object STATUS_LOCK = new Object();

    private DownloadInfo downloadInfo;
    private OkHttpClient okHttpClient;

    public Downloader(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void start() {
        if (mStatus != Status.PENDING) {
            return;
        }

        synchronized (STATUS_LOCK) {
            // The check is repeated under the lock so only one caller leaves PENDING; a start
            // after cancel finds FINISHED and returns.
            if (mStatus != Status.PENDING) {
                return;
            }
            mStatus = Status.RUNNING;
        }

        // Stored in a field so cancel can reach its dispatcher.
        okHttpClient = XHttpUtils.createClient(5000L);
        // retryCount 3 gives count 4, so attempts run with i from 0 to 3.
        int count = downloadInfo.retryCount + 1;
        for (int i = 0; i < count; i++) {
            try {
                download(okHttpClient, downloadInfo);
                break;
            } catch (Exception e) {
                // A FatalException or a failure on the last attempt ends the loop; an error is
                // reported only if no cancel has happened.
                if (i + 1 != count && !(e instanceof FatalException)) {
                    continue;
                }
                if (mStatus == Status.RUNNING) {
                    downloadInfo.notifyError(e.toString());
                }
                break;
            }
        }
    }

    public void cancel() {
        if (mStatus == Status.FINISHED) {
            return;
        }

        // Repeat calls return early; only the first cancel aborts the calls.
        synchronized (STATUS_LOCK) {
            if (mStatus == Status.FINISHED) {
                return;
            }
            mStatus = Status.FINISHED;
        }

        // The client is null if start has not yet created it; cancelAll makes a blocked read
        // throw.
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    public void download(OkHttpClient okHttpClient, DownloadInfo downloadInfo) throws Exception {
        InputStream is = null;
        RandomAccessFile fos = null;
        Request request = null;
        try {
            String url = downloadInfo.url;
            if (url == null || url.length() == 0) {
                // Fatal, so start does not retry it.
                throw new FatalException("Url can't be empty.");
            }

            File file = new File(downloadInfo.storeDir, downloadInfo.filename);
            // A final file that already passes the MD5 check completes the download without any
            // request.
            if (isFileExists(downloadInfo)) {
                downloadInfo.notifyCompleted(file);
                return;
            }

            File ftemp = new File(downloadInfo.storeDir, downloadInfo.filename + ".tmp");
            File dir = ftemp.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // mkdirs can fail silently, so existence is checked again.
            if (!dir.exists()) {
                throw new FatalException("Store path can't be used.");
            }

            long start = 0;
            if (ftemp.exists()) {
                // A 1000-byte temp file gives the range "bytes=1000-".
                start = ftemp.length();
            }
            String range = "bytes=" + start + "-";
            request = new Request.Builder().url(Downloader.extendUrl(url)).header("RANGE", range).build();
            request = XHttpUtils.bindLog(request);

            Call call = okHttpClient.newCall(request);
            Response response = call.execute();
            // 416: requested range not satisfiable, retry without range
            if (response.code() == 416) {
                // Closed before the second request so its connection is released.
                response.close();
                request = new Request.Builder().url(Downloader.extendUrl(url)).build();
                request = XHttpUtils.bindLog(request);

                call = okHttpClient.newCall(request);
                response = call.execute();
            }

            // Records the log of the last request sent, whether or not the range was dropped.
            downloadInfo.log = XHttpUtils.getLog(request).toString();


            if (!response.isSuccessful()) {
                response.close();
                throw new Exception("Http status code is bad : " + response.code());
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new Exception("Http body is empty");
            }

            long total;
            String range_prop = response.header("Content-Range");
            // Without Content-Range the body is the whole file, so the old temp data is dropped
            // and writing starts at 0.
            if (range_prop == null) {
                if (ftemp.exists()) {
                    ftemp.delete();
                    start = 0;
                }
                total = responseBody.contentLength();
            } else {
                // For "bytes 1000-4999/5000", start becomes 1000, end 4999 is only parsed and
                // total becomes 5000; a "*" total fails parsing and the attempt throws.
                range_prop = range_prop.trim();
                int spaceIndex = range_prop.indexOf(" ");
                int dashIndex = range_prop.indexOf("-");
                int slashIndex = range_prop.indexOf("/");
                String start_str = range_prop.substring(spaceIndex + 1, dashIndex).trim();
                start = Long.parseLong(start_str);
                String end_str = range_prop.substring(dashIndex + 1, slashIndex).trim();
                Long.parseLong(end_str);
                String sum_str = range_prop.substring(slashIndex + 1).trim();
                total = Long.parseLong(sum_str);
            }

            is = responseBody.byteStream();
            // Mode "rw" keeps existing bytes, and seeking to start writes after the resumed part.
            fos = new RandomAccessFile(ftemp, "rw");
            fos.seek(start);

            long current = start;
            if (mStatus == Status.RUNNING) {
                downloadInfo.notifyRunning(total, current);
            }

            byte[] buffer = new byte[8 * 1024];
            long lastTime = System.currentTimeMillis();
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                current += len;
                if (mStatus == Status.RUNNING) {
                    long now = System.currentTimeMillis();
                    // Progress reports are throttled to at most one per second, however small the
                    // reads.
                    if (now - lastTime > 1000) {
                        lastTime = now;
                        downloadInfo.notifyRunning(total, current);
                    }
                } else {
                    // After a cancel the loop stops and the partial temp file stays on disk for a
                    // later resume.
                    break;
                }
            }

            // Closed before hashing so the MD5 covers every written byte.
            CloseUtils.closeQuietly(is);
            CloseUtils.closeQuietly(fos);

            boolean match = isMd5Match(ftemp, downloadInfo.md5);
            if (!match) {
                throw new Exception("Md5 not match");
            }

            // Renaming happens only if no cancel arrived during the copy.
            if (mStatus == Status.RUNNING) {
                if (file.exists()) {
                    // Removes an older final file, such as one that failed the MD5 check, so the
                    // rename has no existing target.
                    file.delete();
                }
                if (!ftemp.renameTo(file)) {
                    throw new Exception("Rename temp file failed");
                }
                downloadInfo.notifyCompleted(file);
            }
        } catch (Exception e) {
            if (request != null) {
                // The log is refreshed and the exception rethrown so start decides whether to
                // retry.
                downloadInfo.log = XHttpUtils.getLog(request).toString();
            }
            throw e;
        } finally {
            CloseUtils.closeQuietly(is);
            CloseUtils.closeQuietly(fos);
        }
    }

    public static boolean isFileExists(DownloadInfo downloadInfo) {
        File file = new File(downloadInfo.storeDir, downloadInfo.filename);
        if (file.exists()) {
            // An existing final file counts only if it passes the MD5 check.
            return isMd5Match(file, downloadInfo.md5);
        }
        return false;
    }

    public static boolean isMd5Match(File file, String md5) {
        // An expected MD5 that is null or empty skips verification and always matches; otherwise
        // the comparison ignores case.
        if (!isNullOrEmpty(md5)) {
            String localMd5 = MD5Utils.getMD5(file);
            return md5.equalsIgnoreCase(localMd5);
        } else {
            return true;
        }
    }

    public static boolean isNullOrEmpty(String url) {
        return url == null || url.length() == 0;
    }

    public static String extendUrl(String url) {
        // "a" becomes "a?pmatsemit=<ms>", "a?" becomes "a?pmatsemit=<ms>" and "a?b=1" becomes
        // "a?b=1&pmatsemit=<ms>", so each request URL differs.
        String extend = "pmatsemit=" + System.currentTimeMillis();
        if (!url.contains("?")) {
            url += "?" + extend;
        } else if (!url.endsWith("?")) {
            url += "&" + extend;
        } else {
            url += extend;
        }
        return url;
    }

    /**
     * Thrown for failures that start must not retry.
     */
    private static class FatalException extends Exception {
        public FatalException(String detailMessage) {
            super(detailMessage);
        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

}
