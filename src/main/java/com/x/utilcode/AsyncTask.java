package com.x.utilcode;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Background task: call() runs on a shared pool that grows as needed, so a task that loops for a
 * long time never holds back the others. execute() returns the task itself for later cancel.
 * done() runs once the task has ended, normally, by an exception or by cancel.
 */
public abstract class AsyncTask<T> implements Callable<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final FutureTask<T> mFuture = new FutureTask<T>(this) {
        @Override
        protected void done() {
            AsyncTask.this.done();
        }
    };

    @Override
    public abstract T call() throws Exception;

    public AsyncTask<T> execute() {
        EXECUTOR.execute(mFuture);
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return mFuture.isCancelled();
    }

    protected void done() {
    }
}
