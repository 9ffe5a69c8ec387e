/*
 * Holds the state and progress of one download and keeps a small progress record on disk next to
 * the download. Each notify method sets the inherited state code, informs observers, then saves
 * the record, except on completion, where the record is deleted. The record is "<filename>.info"
 * in storeDir and holds state, current and total. loadInfo reads the record back so a caller can
 * rebuild progress for a URL.
 */
package com.x.downloader2;

import com.x.taskqueue.TaskEntity;

import java.io.File;
import java.io.RandomAccessFile;

public class DownloadInfo extends TaskEntity {
    public String url;
    public String md5;
    /**
     * Derived from the URL's MD5, so the final file, the ".tmp" file and the ".info" record for a
     * given URL and storeDir always share one name.
     */
    public String filename;
    public String storeDir;
    public String filePath;

    /**
     * Byte counts; total comes from the server and can be -1 when it is unknown.
     */
    public long current;
    public long total;
    public String error;
    public String log;

    /**
     * Extra attempts after the first, so Downloader makes at most 4 tries by default.
     */
    public int retryCount = 3;

    public DownloadInfo(String url, String md5, String storeDir) {
        this.url = url;
        this.md5 = md5;
        this.storeDir = storeDir;
        this.filename = MD5Utils.getMD5(url);
    }

    public void notifyWaiting() {
        // The shown codes are 1 waiting, 2 running, 3 error and 6 completed; DownloadTool also
        // sets 4 on cancel and 5 on pause.
        state = 1;
        notifyObservers();
        saveInfo();
    }

    public void notifyRunning(long total, long current) {
        this.current = current;
        this.total = total;
        state = 2;
        notifyObservers();
        saveInfo();
    }

    public void notifyError(String error) {
        this.error = error;
        state = 3;
        notifyObservers();
        saveInfo();
    }

    public void notifyCompleted(File download) {
        // On completion both counters equal the file's length.
        this.current = download.length();
        this.total = download.length();
        this.filePath = download.getAbsolutePath();
        state = 6;
        notifyObservers();
        // With the record gone, loadInfo and DownloadTool.getHistory return false and null for
        // this URL.
        deleteInfo();
    }

    public void saveInfo() {
        File dir = new File(storeDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, filename + ".info");
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            // The record is an int followed by two longs, 20 bytes written from offset 0 over any
            // older record.
            raf.writeInt(state);
            raf.writeLong(current);
            raf.writeLong(total);
        } catch (Exception e) {
            // Save failures are only printed; callers never learn of them.
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(raf);
        }
    }

    public boolean loadInfo() {
        File dir = new File(storeDir);
        if (!dir.exists()) {
            return false;
        }
        File file = new File(dir, filename + ".info");
        if (!file.exists()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            // A record shorter than 20 bytes throws and returns false, but fields read before the
            // failure keep their new values.
            raf = new RandomAccessFile(file, "r");
            state = raf.readInt();
            current = raf.readLong();
            total = raf.readLong();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeQuietly(raf);
        }
        return true;
    }

    private void deleteInfo() {
        File dir = new File(storeDir);
        if (!dir.exists()) {
            return ;
        }
        File file = new File(dir, filename + ".info");
        if (!file.exists()) {
            return ;
        }
        // The result of delete is ignored.
        file.delete();
    }
}
