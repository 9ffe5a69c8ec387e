/*
 * Runs one background loop that sends stored events to the server one row at a time. start()
 * launches the loop unless one is already running, and stop() cancels it; both lock on the
 * singleton. Each pass sleeps for the uploader's period, purges rows older than 30 days, then
 * fetches a single row and uploads it. A row is deleted only when the uploader returns 0.
 */
package com.veldatix.record;

import com.x.utilcode.AsyncTask;

import java.io.IOException;
import java.util.List;

public class RecordActionTask {
    private static RecordActionTask task = new RecordActionTask();

    public static RecordActionTask instance() {
        return task;
    }

    private RecordActionTask() {
    }

    private static final long PERIOD = 2000;
    /**
     * Non-null while a loop is running. It is cleared by stop() and by done().
     */
    private AsyncTask<String> uploadTask;

    public synchronized void start() {
        commit();
    }

    public synchronized void stop() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    private synchronized void commit() {
        RecordActionUtils.log("====RecordActionTask start======");
        if (uploadTask != null) return;
        uploadTask = new AsyncTask<String>() {
            @Override
            public String call() throws Exception {
                while (!isCancelled()) {
                    try {
                        RecordActionUtils.Uploader uploader = RecordActionUtils.getUploader();
                        // A missing uploader or a non-positive period falls back to PERIOD. For
                        // example, a period() of 0 sleeps for 2000 ms.
                        long period = uploader != null && uploader.period() > 0 ? uploader.period() : PERIOD;
                        Thread.sleep(period);
                    } catch (Exception e) {
                    }
                    try {
                        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. The 30L keeps the product a
                        // long, since in int it would overflow past 2^31.
                        RecordActionUtils.deleteOldEntity(30L * 24 * 60 * 60 * 1000);//删除一个月前的记录
                    } catch (Exception e) {
                    }
                    // Retries the same upload every 3 s while the error is an IOException.
                    // Success, or any other failure, ends this pass until the next sleep.
                    do {
                        if (isCancelled()) break;
                        try {
                            uploadOne();
                            break;
                        } catch (Exception e) {
                            RecordActionUtils.logTrace(e);
                            if (e instanceof IOException) {
                                try {
                                    Thread.sleep(3 * 1000);
                                } catch (InterruptedException ex) {
                                }
                            } else break;
                        }
                    } while (true);
                }
                return null;
            }

            @Override
            protected void done() {
                // Clearing the field lets a later start() launch a fresh loop once this one has
                // finished.
                uploadTask = null;
                super.done();
            }

            private void uploadOne() throws Exception {
                RecordActionUtils.Uploader uploader = RecordActionUtils.getUploader();
                if (uploader == null) return;
                List<RecordActionEntity> query = RecordActionUtils.getRecordActionEntities(1);
                if (query != null && query.size() > 0) {
                    RecordActionEntity entity = query.get(0);
                    int errcode = uploader.upload(entity);
                    RecordActionUtils.log("====RecordActionTask errcode = " + errcode);
                    // Only code 0 counts as delivered. Any other code keeps the row, so it is sent
                    // again on the next pass.
                    if (errcode == 0) {
                        RecordActionUtils.deleteEntity(entity.id);
                    }
                }
            }
        }.execute();
    }
}
