package com.dortevio.cd.sales.client.generalutils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 类的功能： Toast管理类
 */
public class ToastManager {
    private static ToastManager instance;
    private Context context;
    private int resIdLast;
    private long showTimeLast;
    private Toast toastLast;

    public static ToastManager getInstance(Context context) {
        if (instance == null)
            instance = new ToastManager();

        instance.context = context;
        return instance;
    }

    private ToastManager() {

    }

    public void show(int nResId) {
        // 同一提示在1.4秒内不重复显示
        if ((nResId == resIdLast) && (System.currentTimeMillis() - showTimeLast < 1400L)) {
            return;
        }

        if (toastLast != null)
            toastLast.cancel();

        resIdLast = nResId;
        handler.removeCallbacks(mRunnable);
        handler.post(mRunnable);
    }

    private Runnable mRunnable = new Runnable() {
        public void run() {
            toastLast = Toast.makeText(context, resIdLast, Toast.LENGTH_SHORT);
            toastLast.setGravity(Gravity.CENTER, 0, 0);
            toastLast.show();
            showTimeLast = System.currentTimeMillis();
        }
    };

    public void show(final String strText) {
        if (TextUtils.isEmpty(strText))
            return;

        handler.post(new Runnable() {
            public void run() {
            	toastLast = Toast.makeText(context, strText, Toast.LENGTH_SHORT);
            	toastLast.setGravity(Gravity.CENTER, 0, 0);
                toastLast.show();
            	showTimeLast = System.currentTimeMillis();
            }
        });
    }

    private final Handler handler = new Handler();
}
