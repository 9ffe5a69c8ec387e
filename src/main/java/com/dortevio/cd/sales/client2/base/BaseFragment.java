/*
 * Base class for fragments that routes toasts, network requests, activity launches, progress
 * dialogs, posted runnables, the current user and keyboard control to the hosting activity when
 * that activity is a BaseActivity. Each helper looks the host up again on every call. When the
 * fragment is detached or hosted elsewhere, a helper does nothing or returns null. String requests
 * issued through it are remembered so that onDestroy can cancel each one still held.
 */
package com.dortevio.cd.sales.client2.base;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.Debug;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    /**
     * Requests started through requestString. Only non-null results are added, and clearRequest
     * empties the list.
     */
    private ArrayList<StringRequest> requests = new ArrayList<>();

    public void showToast(String str) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.showToast(str);
        }
    }

    public void showToast(int strResId) {
        showToast(getString(strResId));
    }

    /**
     * Returns null both when getActivity() is null and when the host is not a BaseActivity, which
     * is what turns every helper into a silent no-op in those cases.
     */
    private BaseActivity getBaseActivity() {
        BaseActivity baseActivity = null;
        if(getActivity() instanceof BaseActivity)
        {
            baseActivity = (BaseActivity) getActivity();
        }
        return baseActivity;
    }

    /**
     * Delegates to the activity and records the returned request so it can be cancelled when this
     * fragment is destroyed. Returns null when there is no suitable host.
     */
    public StringRequest requestString(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest sr = null;
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            sr = baseActivity.requestString(url, listener, errorListener);
            if(sr != null) {
                requests.add(sr);
            }
        }
        return sr;
    }

    /**
     * Same as the three-argument form, but also passes the timeout value through to the activity.
     */
    public StringRequest requestString(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, int timout) {
        StringRequest sr = null;
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            sr = baseActivity.requestString(url, listener, errorListener, timout);
            if(sr != null) {
                requests.add(sr);
            }
        }
        return sr;
    }

    public void startActivity(Class<?> cls) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.startActivity(cls);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.startActivity(intent);
        }
    }

    public void showProgressDialog(String strMessage) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.showDefProgressDialog(strMessage);
        }
    }
    public void showProgressDialog(int strResId) {
        showProgressDialog(getString(strResId));
    }
    public void dismissProgressDialog() {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.dismissDefProgressDialog();
        }
    }

    public void postDelay(Runnable runnable, int delayMs) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.postDelayed(runnable, delayMs);
        }
    }

    public void post(Runnable runnable) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null)
        {
            baseActivity.post(runnable);
        }
    }

    public GUser getGUser() {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null) {
            return baseActivity.getGUser();
        }
        return null;
    }

    public void hideInputMethod() {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null) {
            baseActivity.hideInputMethod();
        }
    }

    public void showInputMethod(View view) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null) {
            baseActivity.showInputMethod(view);
        }
    }

    /**
     * Cancels every tracked request and catches exceptions per request, so one failure does not
     * stop the rest. It then empties the list, so a later call starts from nothing.
     */
    public void clearRequest() {
        StringRequest sr = null;
        for(int i = 0; i < requests.size(); i++) {
            sr = requests.get(i);
            try {
                sr.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        requests.clear();
    }

    @Override
    public void onDestroy() {
        Debug.log();
        // Held requests are cancelled before the fragment is torn down, so their listeners are not
        // called on a destroyed fragment.
        clearRequest();
        super.onDestroy();
    }
}
