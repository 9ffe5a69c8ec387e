/*
 * Shows short toasts with a custom layout, either at the default position or centred. Resource-id
 * overloads resolve the string first and skip a null context or id 0. showToast and
 * showToastCenter post their work through ThreadUtils.runOnUiThread, so they can be called from
 * any thread, and build the toast from the application context. show(String) instead goes straight
 * to ToastUtils.showShort without the custom layout.
 */
package com.veldatix.base.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldatix.base.R;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;

public class ToastVeldatix {

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void show(Context context, int stringId) {
        // Id 0 is never a valid Android resource id, so it is treated as no message and nothing is
        // shown.
        if (context != null && stringId != 0) {
            String msg = context.getResources().getString(stringId);
            showToast(context, msg);
        }
    }

    public static void show(String msg) {
        ToastUtils.showShort(msg);
    }

    public static void showCenter(Context context, String msg) {
        showToastCenter(context, msg);
    }

    public static void showCenter(Context context, int stringId) {
        if (context != null && stringId != 0) {
            String msg = context.getResources().getString(stringId);
            showToastCenter(context, msg);
        }
    }

    protected static void showToast(Context context, String str) {
        if (context != null && str != null) {
            // The application context outlives any activity, so the posted runnable does not hold
            // on to the caller's activity.
            final Context finalContext = context.getApplicationContext();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // makeText supplies the toast object; its default view is then replaced by
                    // base_toast_view, whose tv_text receives the message.
                    Toast toast = Toast.makeText(finalContext, str, Toast.LENGTH_SHORT);
                    LayoutInflater inflater = (LayoutInflater) finalContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.base_toast_view, null);
                    toast.setView(view);
                    TextView textView = toast.getView().findViewById(R.id.tv_text);
                    textView.setText(str);
                    // Null was already filtered out above, so only an empty string reaches here
                    // unshown: the toast is built but never displayed.
                    if (!TextUtils.isEmpty(str)) {
                        toast.show();
                    }
                }
            });
        }
    }

    protected static void showToastCenter(Context context, String str) {
        if (context != null && str != null) {
            final Context finalContext = context.getApplicationContext();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(finalContext, str, Toast.LENGTH_SHORT);
                    LayoutInflater inflater = (LayoutInflater) finalContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.base_toast_view, null);
                    toast.setView(view);
                    // Same steps as showToast, plus an explicit short duration and centring with
                    // zero offsets.
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    TextView textView = toast.getView().findViewById(R.id.tv_text);
                    textView.setText(str);
                    if (!TextUtils.isEmpty(str)) {
                        toast.show();
                    }
                }
            });
        }
    }
}
