package com.x.taskqueue;

/**
 * Queue task: a com.x.utilcode.AsyncTask that also tells its Callback when it has ended, whether
 * it finished, failed or was cancelled, so the queue can free its slot.
 */
public abstract class AsyncTask<T> extends com.x.utilcode.AsyncTask<T> {
    private volatile Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void done() {
        super.done();
        Callback callback = mCallback;
        if (callback != null) {
            callback.onDone();
        }
    }

    public interface Callback {
        void onDone();
    }
}
