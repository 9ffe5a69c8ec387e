/*
 * Queues DownloadInfo entries on a TaskTool and passes it maxRunSimultaneously, 3 by default. A
 * TaskFactory wraps each entry in a task that owns a new Downloader, and cancelling the task stops
 * that downloader. addFirst and addLast reject a URL that is already held and mark the entry as
 * waiting before queueing it. pause and cancel both cancel the matching tasks through a filter;
 * pause also saves state 5 on each match. getHistory rebuilds an entry from its saved record
 * without queueing it.
 */
package com.x.downloader2;

import com.x.taskqueue.AsyncTask;
import com.x.taskqueue.Filter;
import com.x.taskqueue.TaskFactory;
import com.x.taskqueue.TaskTool;

public class DownloadTool {

    private TaskTool<DownloadInfo> taskTool;

    public DownloadTool() {
        this(3);
    }

    public DownloadTool(int maxRunSimultaneously) {
        this.taskTool = new TaskTool<DownloadInfo>(new TaskFactory<DownloadInfo>() {
            @Override
            public AsyncTask<Object> createTask(final DownloadInfo info) {
                // A new Downloader is made for each created task, so its one-shot start applies
                // per task.
                final Downloader downloader = new Downloader(info);
                return new AsyncTask<Object>() {

                    @Override
                    public Object call() throws Exception {
                        // Marks the entry running and saves it without notifying observers;
                        // Downloader reports progress through notifyRunning later.
                        info.state = 2;
                        info.saveInfo();
                        // Blocks across retries until the download completes, fails or is
                        // cancelled.
                        downloader.start();
                        return null;
                    }

                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                        // The downloader is stopped first; states 0, 1 and 2 then become 4 and are
                        // saved, while any other state, such as 5 from pause, is kept.
                        downloader.cancel();
                        if (info.state == 0 || info.state == 1 || info.state == 2) {
                            info.state = 4;
                            info.saveInfo();
                        }
                        return super.cancel(mayInterruptIfRunning);
                    }
                };
            }
        }, maxRunSimultaneously);
    }

    /**
     * Synchronized so the duplicate check and the insert cannot interleave with another add; a URL
     * already held throws.
     */
    public synchronized void addFirst(DownloadInfo downloadInfo) throws Exception {
        if (isExist(downloadInfo.url)) {
            throw new Exception("Task has already exist.");
        }
        // State 1 is saved and observers are told before the entry reaches the queue.
        downloadInfo.notifyWaiting();
        taskTool.addFirst(downloadInfo);
    }

    public synchronized void addLast(DownloadInfo downloadInfo) throws Exception {
        if (isExist(downloadInfo.url)) {
            throw new Exception("Task has already exist.");
        }
        downloadInfo.notifyWaiting();
        taskTool.addLast(downloadInfo);
    }

    /**
     * Checks only the entries TaskTool holds, not records or files on disk.
     */
    public boolean isExist(String url) {
        DownloadInfo downloadInfo = getEntity(url);
        return downloadInfo != null;
    }

    public DownloadInfo getEntity(final String url) {
        return taskTool.getEntity(new Filter<DownloadInfo>() {
            @Override
            public boolean match(DownloadInfo entity) {
                // A null url never matches, so it counts as absent.
                return url != null && url.equals(entity.url);
            }
        });
    }

    public DownloadInfo getHistory(String url, String storeDir) {
        // md5 is null, so the rebuilt entry carries no checksum; it only finds the record because
        // filename is derived from the URL.
        DownloadInfo downloadInfo = new DownloadInfo(url, null, storeDir);
        boolean result = downloadInfo.loadInfo();
        if (result) {
            return downloadInfo;
        } else {
            return null;
        }
    }

    public void pause(final String url) {
        taskTool.cancel(new Filter<DownloadInfo>() {
            @Override
            public boolean match(DownloadInfo entity) {
                boolean match = url != null && url.equals(entity.url);
                if (match) {
                    // Each matching entry gets state 5 and is saved inside the filter, before
                    // TaskTool cancels it.
                    entity.state = 5;
                    entity.saveInfo();
                }
                return match;
            }
        });
    }

    /**
     * State is not changed here; the task's cancel sets 4 for entries still waiting or running.
     */
    public void cancel(final String url) {
        taskTool.cancel(new Filter<DownloadInfo>() {
            @Override
            public boolean match(DownloadInfo entity) {
                return url != null && url.equals(entity.url);
            }
        });
    }
}
