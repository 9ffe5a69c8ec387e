/*
 * Static show methods post construction and display to the UI thread, so callers need not be on
 * it. The constructor inflates base_toast_view, resolves the display time and sets the text. show
 * adds the window near the bottom of the screen and schedules hide, which goes through finish to
 * dismiss.
 */
package com.veldatix.base.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldatix.base.R;
import com.veldatix.base.dialog.BaseWindowViewVeldatix;
import com.veldatix.base.dialog.WindowUtils;
import com.blankj.utilcode.util.ThreadUtils;

/**
 * A toast drawn as its own window through BaseWindowViewVeldatix and hidden after duration
 * milliseconds.
 */
public class ToastWVeldatix extends BaseWindowViewVeldatix {
    private TextView tvText;
    /**
     * Display time in milliseconds, fixed once the constructor has resolved it.
     */
    private final long duration;


    public static void show(Context context, final String str) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A duration of 0 maps to the short default of 2000 ms.
                new ToastWVeldatix(context, str, 0).show();
            }
        });
    }

    public static void show(final Context context, final String str, final long duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ToastWVeldatix(context, str, duration).show();
            }
        });
    }

    protected ToastWVeldatix(Context context, String str, long dura) {
        super(context);
        setContentView(R.layout.base_toast_view);
        // 0 and 1 select the short and long default durations
        if (dura == 0) {
            duration = 2000;
        } else if (dura == 1) {
            duration = 4000;
        } else {
            // Any other value is taken as milliseconds unchanged; for example 3000 keeps the toast
            // up for three seconds.
            duration = dura;
        }
        // Relies on initView having assigned tvText during the setContentView call above.
        tvText.setText(str);
    }

    @Override
    protected void initView() {
        tvText = (TextView) findView(R.id.tv_text);
    }

    @Override
    protected void releaseStaticObject() {

    }

    @Override
    protected void finish() {
        dismiss();
    }

    protected void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0, 1);
        // The 0 flags passed to the constructor are overwritten here with
        // WindowUtils.NotTouch_flags.
        params.flags = WindowUtils.NotTouch_flags;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // With bottom gravity, y is an offset up from the bottom edge: 50 dp converted to pixels.
        params.y = dp2px(50.0F);
        show(params);
        // hide runs duration milliseconds after the window is shown, which removes it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, duration);
    }

    protected void hide() {
        finish();
    }
}
