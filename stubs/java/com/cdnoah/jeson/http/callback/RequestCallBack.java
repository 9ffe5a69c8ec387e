// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: the callbacks of a
// request, all called on the main thread.
package com.cdnoah.jeson.http.callback;

import com.cdnoah.jeson.exception.HttpException;
import com.cdnoah.jeson.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * total is -1 when the reply gives no length.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
