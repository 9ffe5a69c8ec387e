/*
 * Abstract base for floating views added straight to the WindowManager rather than to an activity
 * layout. It keeps the caller's context and a density-adjusted copy from DensityVeldatix, and uses
 * the adjusted one for inflating, window lookups, toasts and dp conversion. A subclass calls
 * setContentView, which stores the view, routes its touches to onTouchEvent and then runs
 * initView. show, dismiss and updateLayoutParams only act when the view's attached state allows it
 * and silently swallow failures. onFinish marks the window finished, and clearView drops the view
 * and lets the subclass release its static references.
 */
package com.veldatix.base.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.veldatix.base.toast.ToastWVeldatix;
import com.veldatix.base.utils.DensityVeldatix;

/**
 * BaseWindowViewVeldatix<br/>
 * 所有的浮窗view都继承自这个类
 * 批量显示和隐藏
 * 对context的集中管理
 */

public abstract class BaseWindowViewVeldatix {
    /**
     * 外部传入的context
     */
    private Context mBaseContext;

    /**
     * 内部使用的context
     */
    private Context mContext;
    /**
     * Taken from the caller's context, while show, dismiss and updateLayoutParams look up their
     * own manager from the density context.
     */
    protected WindowManager windowManager;
    protected Handler mainHandler;
    protected boolean openStatus = true;
    protected int duringTime = 500;
    protected boolean isFinished = false;

    /**
     * 控件view
     */
    private View view;

    protected BaseWindowViewVeldatix(Context context) {
        mBaseContext = context;
        mContext = DensityVeldatix.createDensityContext(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Bound to the main looper whatever thread builds the object, so anything posted through
        // it runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取内部的mContext
     *
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * 获取外部传入的mBaseContext
     *
     */
    protected Context getBaseContext() {
        return mBaseContext;
    }

    protected abstract void releaseStaticObject();

    /**
     * 初始化
     */
    protected abstract void initView();

    /**
     * 获取view
     *
     */
    public View getView() {
        return view;
    }

    protected int getWindowValue() {
        return 0;
    }

    /**
     * 浮窗显示
     *
     * @param params
     */
    public void show(ViewGroup.LayoutParams params) {
        // Skips the add when the view is already attached or still null, since isAttached is false
        // only in the second case; any failure of addView is ignored.
        if (!isAttached()) {
            try {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wm.addView(view, params);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 浮窗移除
     */
    public void dismiss() {
        if (isAttached()) {
            try {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(view);
            } catch (Exception e) {
            }
        }
    }

    public void updateLayoutParams(ViewGroup.LayoutParams params) {
        if (isAttached()) {
            try {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(view, params);
            } catch (Exception e) {
            }
        }
    }

    protected void setContentView(int layoutId) {
        // Inflated with no parent, so the root's XML layout params are not applied; the window's
        // size and position come from the params given to show.
        view = LayoutInflater.from(mContext).inflate(layoutId, null);
        setContentView(view);
    }

    protected void setContentView(View vg) {
        this.view = vg;
        // The listener returns true, so it consumes every touch and the view's own touch handling
        // never runs; subclasses react by overriding onTouchEvent.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(v, event);
                return true;
            }
        });
        // initView runs only after the view is stored, so findView works inside it; isFinished is
        // reset so a reused object counts as active again.
        this.initView();
        isFinished = false;
    }

    protected void onTouchEvent(View v, MotionEvent event) {

    }

    /**
     * The cast is unchecked, so a wrong type only fails where the caller assigns the result;
     * returns null before a content view has been set.
     */
    protected <T extends View> T findView(int id) {
        if (view != null) {
            return (T) view.findViewById(id);
        }
        return null;
    }

    /**
     * 当屏幕旋转时，BaseWindowViewGroup的实现类需要使用这个来更新context
     *
     */
    public void onConfigurationChanged(Configuration newConfig) {

        if (mBaseContext != null) {
            // Rebuilds only the density context; the view already inflated and the windowManager
            // field keep what they were created with.
            mContext = DensityVeldatix.createDensityContext(mBaseContext);
        }
    }

    public void showHideView() {
        if (view != null) {
            if (isAttached()) {
                this.view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideView() {
        if (view != null) {
            if (isAttached()) {
                this.view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 开始移除父容器中的view,子类显示动画之前设置
     */
    public void beginRemoveView() {

    }

    public boolean isAttached() {
        // False when no view is set, so show, dismiss and the visibility helpers all do nothing
        // before setContentView or after clearView.
        return view != null && ViewCompat.isAttachedToWindow(view);
    }

    public void clearView() {
        // After this the object holds no view until setContentView is called again, and
        // releaseStaticObject lets the subclass drop its static references.
        view = null;
        this.releaseStaticObject();
        System.gc();
    }

    /**
     * 完成,子类在动画之前设置
     */
    public void onFinish() {
        isFinished = true;
    }

    protected abstract void finish();

    /**
     * 显示一个自定义Toast
     *
     * @param msg
     */
    protected void showToast(String msg) {
        if (mContext != null) {
            ToastWVeldatix.show(mContext, msg, 2000L);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    protected int dp2px(float dipValue) {
        int pxValue = 0;
        if (mContext != null) {
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
            // density 2.75 gives 27.5 + 0.5 = 28. The result stays 0 when there is no context.
            pxValue = (int) (dipValue * scale + 0.5f);
        }
        return pxValue;
    }

    protected void runOnUiThread(Runnable runnable) {
        // Already on the main thread, so the runnable runs at once and finishes before this method
        // returns; from any other thread it is queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void runOnUiThread(Runnable runnable, long delayed) {
        // Always queued, even on the main thread, so the runnable never runs before this method
        // returns.
        mainHandler.postDelayed(runnable, delayed);
    }
}
