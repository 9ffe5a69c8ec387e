/*
 * Base fragment that records when it is attached and keeps the host activity, so its helpers can
 * post work to the UI thread only while attached. The two onAttach overloads both go through
 * attach(), and onDetach clears the flag that runOnUiThreadSafe and showToast check. show() and
 * dismiss() add, re-show or remove this fragment in a given manager, and each commits with
 * commitAllowingStateLoss so it does not throw after the host saved its state. onBackPressed is a
 * hook whose default result is false.
 */
package com.veldatix.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldatix.base.toast.ToastVeldatix;

public class BaseFragmentVeldatix extends Fragment {

    protected boolean isAttachedToActivity = false;
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity. Whichever overload the framework calls, attach() sets
        // the same flag and reference.
        attach((Activity) context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attach(activity);
    }

    private void attach(Activity activity) {
        isAttachedToActivity = true;
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the flag is reset, and isAttached() gates both UI-thread helpers, so from now on
        // they drop the runnables they are given.
        isAttachedToActivity = false;
    }

    public boolean isAttached() {
        return isAttachedToActivity;
    }

    protected void runOnUiThreadSafe(Runnable runnable) {
        if (isAttached()) {
            mActivity.runOnUiThread(runnable);
        }
    }

    protected void runOnUiThreadSafe(Runnable runnable, long delayMillis) {
        if (isAttached()) {
            // Attachment is checked when the runnable is posted to the decor view, not again when
            // it runs after the delay.
            mActivity.getWindow().getDecorView().postDelayed(runnable, delayMillis);
        }
    }

    protected void showToast(final String content) {
        if (content == null) {
            return;
        }
        runOnUiThreadSafe(new Runnable() {

            @Override
            public void run() {
                // Uses the stored activity as the context. Null content was already rejected
                // before anything is posted.
                ToastVeldatix.show(mActivity, content);
            }
        });
    }

    public void show(FragmentManager fragmentManager, int containerRes) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // isAdded() picks between add and show, so calling show() again on an added but hidden
        // instance shows it instead of adding it twice.
        if (!isAdded()) {
            transaction.add(containerRes, this);
        } else {
            transaction.show(this);
        }
        transaction.commitAllowingStateLoss();
    }

    public void dismiss() {
        // A null manager means the fragment is not associated with one, and dismiss() then does
        // nothing.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 是否拦截掉back键
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void hideInput(IBinder token) {
        if (token != null && getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findViewById(int viewId) {
        // Returns null before the fragment's view exists or after it is destroyed. The cast is
        // unchecked, so asking for the wrong T fails with ClassCastException at the caller.
        return getView() == null ? null : (T) getView().findViewById(viewId);
    }

    protected void runOnUiThread(Runnable runnable) {
        // Unlike runOnUiThreadSafe, this checks getActivity() instead of the attach flag.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null)
            fragmentActivity.runOnUiThread(runnable);
    }
}
