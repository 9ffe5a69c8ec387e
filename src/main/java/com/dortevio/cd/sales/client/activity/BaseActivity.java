/*
 * Base screen that the app's activities extend: it sets up the window, wraps each screen's layout
 * in a shared frame with swappable top bars, and offers dialogs, toasts and two HTTP paths.
 * onCreate registers for the re-login event, lets the subclass adjust a BaseAttribute before the
 * content view is built, and then schedules initUIDataFromDB on the main thread. Volley GET
 * requests and blocking HttpPost calls both check the reply's msgCode and turn 314 into a re-login
 * prompt instead of normal delivery. Events posted through AndroidEventManager come back in
 * onEventRunEnd, which closes the progress dialog, checks the HTTP outcome and dispatches on the
 * event code. Listeners added through addAndManageEventListener are kept in a map so onDestroy can
 * remove them all.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.entity.net.HttpLoginEntity;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpEvent;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.HttpUtils;
import com.dortevio.cd.sales.client.generalutils.RepeatClickUtils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.generalutils.ToastManager;
import com.dortevio.cd.sales.client.local.LocalCotrolLog;
import com.dortevio.cd.sales.client.local.LocalUserManager;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础Activity: 统一管理顶部导航栏、内容布局、提示框、进度框、网络请求和事件监听
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, EventManager.OnEventListener,
        AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Time in milliseconds of the back press that last showed the exit hint; onKeyDown measures
     * the next press against it with a 2000 ms window.
     */
    private long mExitTime;
    protected Context mycontext;
    /**
     * Created in onCreate and handed to onInitAttribute before its setContentView runs, so a
     * subclass changes content and navigation bar settings by overriding that hook.
     */
    protected BaseAttribute baseAttribute;

    /**
     * Code of the event last handled in onEventRunEnd; it is overwritten with -1 when the server
     * reports an internal error, before the code-based dispatch runs.
     */
    protected int eventCode;
    /**
     * Set on every click that reaches onClick, not only clicks on the navigation bar button.
     */
    protected int clickedViewId;

    /**
     * Top bar currently shown; the setTopBarView overloads hide it when they switch to a bar from
     * a different ViewStub.
     */
    private View mTopBarView;
    /**
     * Keyed by ViewStub id. A ViewStub can be inflated only once, so the inflated bar is kept here
     * and reused by later setTopBarView calls.
     */
    private HashMap<Integer, View> mTopBarCache;

    /**
     * Event codes registered through addAndManageEventListener, each mapped to this activity, so
     * onDestroy can unregister every one of them.
     */
    private SparseArray<EventManager.OnEventListener> codeToListenerMap;
    /**
     * Built lazily by showPromptDialog; one Dialog serves both the one-button and two-button
     * layouts by swapping its content view.
     */
    public Dialog promptDialog;
    private View promptDialogViewOne;
    private View promptDialogViewTwo;
    public ToastManager toastManager;
    /**
     * System progress dialog closed by dismissProgressDialog, which onEventRunEnd, doHttpPost and
     * showGetDataError call.
     */
    protected ProgressDialog progressDialog;
    /**
     * Separate spinner dialog closed by dismissDefProgressDialog, which the Volley callbacks in
     * requestString call.
     */
    private DefProgressDialog mProgressDialog;
    /**
     * One Toast is reused so a new message replaces the text on screen instead of queuing behind
     * the previous toast.
     */
    private Toast mToast;
    protected SharedPreferences sPreferences;

    /**
     * A subclass sets this to true to make the back key show a hint first and finish only on a
     * second press within 2 seconds.
     */
    protected boolean isBackKeyDouble = false;   //是否双击返回键退出
    /**
     * Volley queue owned by this activity, created on the first request and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mycontext = this;
        // Every activity listens for the re-login event, whether or not it uses
        // addAndManageEventListener; this listener is not in codeToListenerMap, so onDestroy
        // removes it with its own call.
        AndroidEventManager.getInstance().addEventListener(EventCode.MSG__Re_Login,
                this,
                false);
        // Android only accepts window features before content is added, so this must come before
        // baseAttribute.setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 获取默认配置对象(SharedPreferences)
        sPreferences = BaseApplication.getDefaultSharedPreferences();
        // The subclass hook runs before the content view is built so that its attribute choices
        // decide the layout.
        onInitAttribute(baseAttribute = new BaseAttribute(this));
        baseAttribute.setContentView();
        toastManager = ToastManager.getInstance(getApplicationContext());
        // Only when the attributes report a right button; clicks on it reach onClick, which
        // forwards them to onNavigationBarRightButtonClicked.
        if (baseAttribute.hasRightButton())
            findViewById(R.id.tvNavigationBarRight).setOnClickListener(this);
        // The thread does nothing except post back to the main handler, so initUIDataFromDB runs
        // on the main thread as a later message, after onCreate has returned.
        new Thread() {
            @Override
            public void run() {
                BaseApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        initUIDataFromDB();
                    }

                });
            }
        }.start();

        LocalCotrolLog.getsInstance().setIsDebug(true);
    }


    /**
     * GUser对象统一管理
     */
    public GUser getGUser() {
        // This is the client2 BaseApplication, a different class from the imported
        // BaseApplication; the cast throws ClassCastException if the running Application is not of
        // that type.
        com.dortevio.cd.sales.client2.base.BaseApplication baseApplication =
                (com.dortevio.cd.sales.client2.base.BaseApplication) getApplication();
        return baseApplication.getGUser();
    }


    protected Context getBContext() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Both layouts are inflated without a parent, so the screen layout's own root layout
        // params are dropped and it is added to ab_root_layout filling the width and height.
        View baseView = LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        ((ViewGroup) baseView.findViewById(R.id.ab_root_layout)).addView(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(baseView);
    }

    /**
     * onCreate之后被投递到主线程调用,由子类实现具体的数据加载
     */
    protected void initUIDataFromDB() {
    }

    public void hideInputMethod() {
        // peekDecorView returns null while the window has no decor view yet; the null check skips
        // hiding the keyboard in that case.
        View view = getWindow().peekDecorView();
        InputMethodManager im = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (view != null && im != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //初始化弹框
    private void initPromptDialog() {
        // Both button layouts are inflated once here, and their buttons forward to the overridable
        // positive and negative hooks.
        promptDialog = new Dialog(this, R.style.CustomDialogStyle);
        promptDialogViewOne = LayoutInflater.from(this).inflate(R.layout.dialog_prompt_one_button,
                null);
        promptDialogViewOne.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPromptDialogNegativeBtnClick();
            }
        });

        promptDialogViewTwo = LayoutInflater.from(this).inflate(R.layout.dialog_prompt_two_button,
                null);
        promptDialogViewTwo.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPromptDialogPositionBtnClick();
            }
        });
        promptDialogViewTwo.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPromptDialogNegativeBtnClick();
            }
        });
    }

    /**
     * @param isTwo        : Is it two button
     * @param messageResId : show message res id
     */
    public void showPromptDialog(boolean isTwo, int messageResId, int positiveBtnResId, int negativeBtnResId) {
        if (promptDialog == null)
            initPromptDialog();
        if (isTwo) {
            ((TextView) promptDialogViewTwo.findViewById(R.id.tvMessage)).setText(messageResId);
            // A resource id of -1 means use the default label. Example: showPromptDialog(true,
            // msg, -1, R.string.cancel) shows the confirm label on the positive button and cancel
            // on the negative one.
            if (positiveBtnResId != -1)
                ((TextView) promptDialogViewTwo.findViewById(R.id.btnPositive)).setText(positiveBtnResId);
            else
                ((TextView) promptDialogViewTwo.findViewById(R.id.btnPositive)).setText(R.string.confirm);
            if (negativeBtnResId != -1)
                ((TextView) promptDialogViewTwo.findViewById(R.id.btnNegative)).setText(negativeBtnResId);
            else
                ((TextView) promptDialogViewTwo.findViewById(R.id.btnNegative)).setText(R.string.cancel);
            promptDialog.setContentView(promptDialogViewTwo);
        } else {
            ((TextView) promptDialogViewOne.findViewById(R.id.tvMessage)).setText(messageResId);
            // In the one-button layout the single button is the negative one, but its default
            // label is confirm.
            if (negativeBtnResId != -1)
                ((TextView) promptDialogViewOne.findViewById(R.id.btnNegative)).setText(negativeBtnResId);
            else
                ((TextView) promptDialogViewOne.findViewById(R.id.btnNegative)).setText(R.string.confirm);
            promptDialog.setContentView(promptDialogViewOne);
        }
        promptDialog.show();
    }

    /**
     * Default does nothing, so the dialog stays open after a positive click unless a subclass
     * dismisses it.
     */
    protected void onPromptDialogPositionBtnClick() {

    }

    public void showDefProgressDialog(int strResId) {
        showDefProgressDialog(getString(strResId));
    }

    /**
     * 菊花
     */

    public void showDefProgressDialog(String strMessage) {
        // Created only when absent; dismissDefProgressDialog sets the field back to null, so the
        // next call builds a new dialog.
        if (mProgressDialog == null) {

            mProgressDialog = new DefProgressDialog(this);
        }
        mProgressDialog.setMessage(strMessage);
        mProgressDialog.show();

    }

    public void dismissDefProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    public StringRequest requestString(final String url,
                                       final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // Default timeout of 30 seconds, given in milliseconds.
        return requestString(url, listener, errorListener, 30 * 1000);
    }

    public StringRequest requestString(final String url,
                                       final Response.Listener<String> listener,
                                       final Response.ErrorListener errorListener, int timeOut) {
        Debug.log(url);

        // This StringRequest constructor issues a GET for the url.
        StringRequest sq = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Debug.log(s);
                try {
                    // The body is parsed only to read msgCode. For 314 the spinner is closed, a
                    // login-expired toast is shown and the caller's listener is not called. A body
                    // that is not JSON or lacks msgCode throws JSONException, which closes the
                    // spinner but still passes the raw string on.
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("msgCode") == 314) {
                        dismissDefProgressDialog();
                        showToast("登录过期，请重新登录");
                        return;
                    }
                } catch (JSONException e) {
                    dismissDefProgressDialog();
                }
                if (listener != null) {
                    listener.onResponse(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The spinner is closed first on every error, before the error is classified.
                dismissDefProgressDialog();

                String errorMsg = "获取数据失败";
                if (volleyError instanceof TimeoutError) {
                    errorMsg = "网络请求超时";
                } else if (volleyError instanceof NoConnectionError) {
                    // When the device is offline a toast is shown directly, and errorMsg keeps its
                    // generic text for the caller's listener.
                    if (!Utils.isNetConnected(getApplicationContext())) {
                        showToast("网络连接异常");
                    } else {
                        errorMsg = "服务器连接失败";
                    }
                } else if (volleyError instanceof ServerError) {
                    errorMsg = "服务器连接失败";
                } else if (volleyError instanceof ParseError) {
                    errorMsg = "数据解析错误";
                } else if (volleyError instanceof NetworkError) {
                    errorMsg = "服务器连接失败";
                } else if (volleyError instanceof AuthFailureError) {
                    errorMsg = "身份验证失败";
                }
                Debug.log("error:" + errorMsg);
                // The caller receives a new VolleyError carrying only the message, so the original
                // error type and network response do not reach it.
                if (errorListener != null)
                    errorListener.onErrorResponse(new VolleyError(errorMsg));
            }
        });
        // Zero retries and a zero backoff multiplier: each request gets exactly one attempt,
        // limited to timeOut milliseconds.
        sq.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 0));
        getRequestQueue().add(sq);

        return sq;
    }

    /**
     * Synchronized so two callers cannot create two queues at once.
     */
    private synchronized RequestQueue getRequestQueue(){
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    protected void onPromptDialogNegativeBtnClick() {
        // The buttons exist only after initPromptDialog has run, so promptDialog is already set
        // when a button triggers this.
        promptDialog.dismiss();
    }

    /**
     * @param strTitle
     * @param strMessage Show the message on the progress dialog
     */
    protected void showProgressDialog(String strTitle, String strMessage) {
        // Only creates a dialog when none exists; a second call while one is open keeps the old
        // title and message.
        if (progressDialog == null) {
            // show is called with cancelable false and setCancelable(true) then overrides that, so
            // the back key can cancel the dialog while touches outside it cannot.
            progressDialog = ProgressDialog.show(this, strTitle, strMessage, true, false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void showProgressDialog(String strTitle, int strResId) {
        showProgressDialog(strTitle, getString(strResId));
    }

    public void dismissProgressDialog() {
        SystemUtils.dismissProgressDialog(progressDialog);
        // Cleared so that the next showProgressDialog creates a fresh dialog.
        progressDialog = null;
    }

    /**
     * 注册并管理事件监听,事件在AndroidEventManager中postEvent后,在onEventRunEnd中响应;
     * onDestroy时统一移除
     */
    public void addAndManageEventListener(int nEventCode) {
        if (codeToListenerMap == null)
            codeToListenerMap = new SparseArray<>();
        // Registering the same code twice keeps a single map entry, since SparseArray replaces the
        // value for an existing key.
        codeToListenerMap.put(nEventCode, this);
        AndroidEventManager.getInstance().addEventListener(nEventCode, this, false);
    }

    protected void removeEventListener(int nEventCode) {
        // Returns early when addAndManageEventListener was never called, without telling the event
        // manager anything.
        if (codeToListenerMap == null)
            return;
        codeToListenerMap.remove(nEventCode);
        AndroidEventManager.getInstance().removeEventListener(nEventCode, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (codeToListenerMap != null) {
            // Each registered code is removed from the event manager and the map is then emptied;
            // the re-login listener from onCreate is removed separately below.
            int nCount = codeToListenerMap.size();
            for (int nIndex = 0; nIndex < nCount; nIndex++) {
                int nCode = codeToListenerMap.keyAt(nIndex);
                AndroidEventManager.getInstance().removeEventListener(nCode, codeToListenerMap.get(nCode));
            }

            codeToListenerMap.clear();
        }
        AndroidEventManager.getInstance().removeEventListener(EventCode.MSG__Re_Login, this);
        // Stopping the queue ends its dispatcher threads when the activity is destroyed.
        if (mRequestQueue != null)
            mRequestQueue.stop();

    }

    @Override
    public void onClick(View v) {
        // The assignment inside the condition records the id for every click before the id is
        // compared.
        if ((clickedViewId = v.getId()) == R.id.tvNavigationBarRight)
            onNavigationBarRightButtonClicked();
    }

    protected void onNavigationBarRightButtonClicked() {
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Runs for every event, whether or not it came from HTTP.
        dismissProgressDialog();
        eventCode = event.getEventCode();
        try {
            // The cast is only for logging; for event types that are not HttpGetEvent it throws
            // ClassCastException, which is caught and printed.
            if (((HttpGetEvent) event).getStrHttpResult() != null)
                Debug.log("onEventRunEnd :" + ((HttpGetEvent) event).getStrHttpResult().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Async events are treated as HttpEvent. A msgCode of 314 in the reply posts an
        // MSG__Re_Login event, which onCreate registered for, and returns before the checks and
        // dispatch below run.
        if (event.isAsyncRun()) {
            HttpEvent httpEvent = (HttpEvent) event;
            BaseNetEntity myEntity = null;
            try {
                myEntity = new Gson().fromJson(httpEvent.getStrHttpResult(), BaseNetEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (myEntity != null && myEntity.getMsgCode() == 314) {
                AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login),
                        0L,
                        new Object[]{});
                return;
            }
            if (httpEvent != null) {
                // Checked in order: no network shows the network dialog; a failed request shows
                // the service-error toast; an internal server error shows the same toast and sets
                // eventCode to -1.
                if (!SystemUtils.isNetConnected(this)) {
                    SystemUtils.showNetDialog(this);
                } else if (!httpEvent.isNetSuccess()) {
                    toastManager.show(R.string.service_wrong);
                } else if (httpEvent.isInternalServerError()) {
                    eventCode = -1;
                    toastManager.show(R.string.service_wrong);
                }
            }
        }

        // Dispatch on the event code: an exit event finishes the screen, a re-login event opens
        // Reloginactivty unless RepeatClickUtils.isFastDoubleClick returns true, and a re-login
        // reply is handled below.
        if (eventCode == EventCode.MSG_EXIT_login) {
            finish();
        } else if (eventCode == EventCode.MSG__Re_Login) {
            if (!RepeatClickUtils.isFastDoubleClick())
                Reloginactivty.launch(mycontext);
        } else if (eventCode == EventCode.HTTPPUT_Re_Login) {// 重新登录返回
            HttpGetEvent myEvent = ((HttpGetEvent) event);
            // The login data is saved as JSON under KEY_userallInfo with commit, which writes
            // synchronously. msgCode 206 opens LoginActivity whether or not data was present.
            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpLoginEntity myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
                        HttpLoginEntity.class);
                if (myEntity != null) {
                    LoginResult uResult = myEntity.getData();
                    if (uResult != null) {
                        SharedPreferences.Editor editor = BaseApplication.getDefaultSharedPreferences().edit();
                        editor.putString("KEY_userallInfo", SystemUtils.objectToJson(uResult));
                        editor.commit();
                    }
                    if (myEntity.getMsgCode() == 206) {
                        startActivity(new Intent(this, com.dortevio.cd.sales.client2.login.LoginActivity.class));
                    }
                }
            }
        }
    }

    /**
     * Runs the request on the calling thread and returns the first line of the reply, or null. Its
     * user messages go through showGetDataError, which posts to the UI thread.
     */
    public String doHttpPost(String strUrl, Object object) {

        if (!SystemUtils.isNetConnected(this)) {
            showGetDataError("网络连接失败");
            return null;
        }
        String result = null;
        try {
            Debug.log("doPost :" + strUrl);
            HttpPost httpPost = new HttpPost(strUrl);

            @SuppressWarnings("unchecked")
            Map<String, String> params = (Map<String, String>) object;
            if (params != null) {
                List<NameValuePair> form = new ArrayList<>();
                for (String name : params.keySet()) {
                    form.add(new BasicNameValuePair(name, params.get(name)));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form, "UTF-8");
                Debug.log("doPost参数 :" + form.toString());
                httpPost.setEntity(entity);

            }
            // The stored session id, if any, is sent as a cookie so the server sees the same
            // session on every call.
            if (!TextUtils.isEmpty(LocalUserManager.getsInstance().getJsessionId()))
                httpPost.setHeader("Cookie", "JSESSIONID=" + LocalUserManager.getsInstance().getJsessionId());

            HttpResponse response = HttpUtils.getHttpClient().execute(httpPost);
            // After each call the shared client's cookie store is scanned, and any JSESSIONID
            // value is saved for the next request.
            CookieStore cookieStore = HttpUtils.getHttpClient().getCookieStore();
            List<Cookie> cookies = cookieStore.getCookies();
            for (int i = 0; i < cookies.size(); i++) {
                //读取Cookie['JSESSIONID']的值保存起来，保证每次都是同一个值
                if ("JSESSIONID".equals(cookies.get(i).getName())) {
                    LocalUserManager.getsInstance().setJsessionId(cookies.get(i).getValue());
                }
            }

            // Only status 200 counts as success. Just the first line of the body is read, so the
            // result assumes a single-line JSON reply.
            if (response.getStatusLine().getStatusCode() == 200) {
                dismissProgressDialog();
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                result = reader.readLine();
                Debug.log("doPost返回 :" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // For msgCode 314 the re-login screen may open and null is returned. A reply
                    // that is not valid JSON shows an error toast but is still returned.
                    if (jsonObject.getInt("msgCode") == 314) {
                        if (!RepeatClickUtils.isFastDoubleClick())
                            Reloginactivty.launch(mycontext);
                        return null;
                    }
                } catch (JSONException e) {
                    showGetDataError("获取数据失败");
                }
                Log.d("HTTP", "POST:" + result);
            } else {
                showGetDataError("连接服务器失败");
            }

        } catch (Exception e) {
            // Any exception, I/O included, is printed and shown as a generic error; result stays
            // null unless the failure came after the body was read.
            e.printStackTrace();
            showGetDataError("获取数据失败");
        }
        return result;
    }

    public void showGetDataError(final String errorstr) {
        // Posted to the UI thread so that background callers such as doHttpPost can report errors
        // safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showToast(errorstr);
            }
        });
    }

    public void ExitToLogin() {
        // Clears the search time range kept in SystemUtils, the same reset the double-back exit
        // does, before returning to the login screen.
        SystemUtils.searStartTime = null;
        SystemUtils.searEndTime = null;
        Intent intent = new Intent(this, com.dortevio.cd.sales.client2.login.LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //双击退出
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackKeyDouble) {
            // Example: with mExitTime at 0, a press at 10000 ms gives a gap above 2000, so the
            // hint shows and mExitTime becomes 10000; a press at 11500 gives 1500, so the screen
            // finishes. The key is consumed in both cases.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                toastManager.show(R.string.click_double_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                SystemUtils.searStartTime = null;
                SystemUtils.searEndTime = null;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    protected void onInitAttribute(BaseAttribute ba) {
        // Default attributes: a content view and a navigation bar with white text on the bar_clor
        // background. Subclasses override this and may call super first.
        ba.setHasContentView(true);
        ba.setHasNavigationBar(true);
        ba.setTextViewInNavigationBarColor(Color.WHITE);
        ba.setNavigationBarBackground(getResources().getColor(R.color.bar_clor));
        ba.setTextViewInNavigationBarRightColor(Color.WHITE);
    }

	/*
     * 获取版本名称
	 */

    @SuppressWarnings("unused")
    private String getVerName() {
        // Returns null when the package manager cannot find this package.
        String verName = null;
        PackageManager pm = this.getPackageManager();
        String curPackageName = this.getPackageName();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(curPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        verName = pi.versionName;
        return verName;
    }

    public void reLogin() {
        ExitToLogin();
    }


    /**
     * Each overload owns its own ViewStub: this one ab_top_vs3 with an image on the right, the
     * next ab_top_vs with right text, and the last ab_top_vs2 with left text. Calling a different
     * overload hides the bar that was shown before.
     */
    public void setTopBarView(boolean hasBackBtn, View.OnClickListener backListener, String middleTitle, int rightDrawableId, View.OnClickListener rightBtnListener) {
        if (mTopBarCache == null)
            mTopBarCache = new HashMap<>();
        //get the cache view
        View topBar = mTopBarCache.get(R.id.ab_top_vs3);
        if (topBar == null) {
            //create topbar
            ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs3);
            // Inflating replaces the stub in the hierarchy, so a later findViewById for the stub
            // id would return null; the cache keeps the inflated bar for reuse.
            topBar = viewStub.inflate();
            mTopBarCache.put(R.id.ab_top_vs3, topBar);
        }

        //If mTopBarView has been created and not the same as "topBar" ,close it.
        if (mTopBarView != null && mTopBarView != topBar) {
            mTopBarView.setVisibility(View.GONE);
            mTopBarView = topBar;
            topBar.setVisibility(View.VISIBLE);
        } else
            mTopBarView = topBar;

        //back
        View backBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);
        // The back button and right part, once hidden with GONE, are never made visible again by
        // these methods, even when the same bar is set up again.
        if (hasBackBtn) {
            if (backListener == null)
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            else
                backBtn.setOnClickListener(backListener);
        } else {
            backBtn.setVisibility(View.GONE);
        }

        //title
        TextView textView = mTopBarView.findViewById(R.id.btb_top_title_tv);
        if (!TextUtils.isEmpty(middleTitle)) {
            textView.setText(middleTitle);
            textView.setVisibility(View.VISIBLE);
        } else
            textView.setVisibility(View.GONE);

        //right
        ImageView rightImg = mTopBarView.findViewById(R.id.btb_top_right_btn);
        // A positive drawable id shows the image with the given listener, which may be null; 0 or
        // a negative id hides it.
        if (rightDrawableId > 0) {
            rightImg.setImageResource(rightDrawableId);
            rightImg.setOnClickListener(rightBtnListener);
        } else
            rightImg.setVisibility(View.GONE);
    }

    /**
     * Same flow as the image overload, but the right side is text and is shown only when rightText
     * is not empty.
     */
    public void setTopBarView(boolean hasBackBtn, View.OnClickListener backListener, String middleTitle, String rightText, View.OnClickListener rightBtnListener) {
        if (mTopBarCache == null)
            mTopBarCache = new HashMap<>();
        //get the cache view
        View topBar = mTopBarCache.get(R.id.ab_top_vs);
        if (topBar == null) {
            //create topbar
            ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs);
            topBar = viewStub.inflate();
            mTopBarCache.put(R.id.ab_top_vs, topBar);
        }

        //If mTopBarView has been created and not the same as "topBar" ,close it.
        if (mTopBarView != null && mTopBarView != topBar) {
            mTopBarView.setVisibility(View.GONE);
            mTopBarView = topBar;
            topBar.setVisibility(View.VISIBLE);
        } else
            mTopBarView = topBar;

        //back
        View backBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);
        if (hasBackBtn) {
            if (backListener == null)
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            else
                backBtn.setOnClickListener(backListener);
        } else {
            backBtn.setVisibility(View.GONE);
        }

        //title
        TextView textView = mTopBarView.findViewById(R.id.btb_top_title_tv);
        if (!TextUtils.isEmpty(middleTitle)) {
            textView.setText(middleTitle);
            textView.setVisibility(View.VISIBLE);
        } else
            textView.setVisibility(View.GONE);

        //right
        TextView rightTextView = mTopBarView.findViewById(R.id.btb_top_right_btn);
        // An empty or null rightText hides the right view instead of showing a blank label.
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(rightBtnListener);
        } else
            rightTextView.setVisibility(View.GONE);
    }

    /**
     * The left side is a text button with no default action: an empty leftText hides it rather
     * than falling back to finish.
     */
    public void setTopBarView(String leftText, View.OnClickListener leftListener, String middleTitle, String rightText, View.OnClickListener rightBtnListener) {
        if (mTopBarCache == null)
            mTopBarCache = new HashMap<>();
        //get the cache view
        View topBar = mTopBarCache.get(R.id.ab_top_vs2);
        if (topBar == null) {
            //create topbar
            ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs2);
            topBar = viewStub.inflate();
            mTopBarCache.put(R.id.ab_top_vs2, topBar);
        }

        //If mTopBarView has been created and not the same as "topBar" ,close it.
        if (mTopBarView != null && mTopBarView != topBar) {
            mTopBarView.setVisibility(View.GONE);
            mTopBarView = topBar;
            topBar.setVisibility(View.VISIBLE);
        } else
            mTopBarView = topBar;

        //left
        TextView mBackBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);
        if (!TextUtils.isEmpty(leftText)) {
            mBackBtn.setText(leftText);
            mBackBtn.setOnClickListener(leftListener);
        } else {
            mBackBtn.setVisibility(View.GONE);
        }

        //title
        TextView textView = mTopBarView.findViewById(R.id.btb_top_title_tv);
        if (!TextUtils.isEmpty(middleTitle)) {
            textView.setText(middleTitle);
            textView.setVisibility(View.VISIBLE);
        } else
            textView.setVisibility(View.GONE);

        //right
        TextView rightTextView = mTopBarView.findViewById(R.id.btb_top_right_btn);
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(rightBtnListener);
        } else
            rightTextView.setVisibility(View.GONE);
    }

    /**
     * Acts on whichever bar is current; before any setTopBarView call mTopBarView is null, and the
     * resulting exception is caught, so the call does nothing.
     */
    public void setTopTitle(String title) {
        try {
            //title
            TextView textView = mTopBarView.findViewById(R.id.btb_top_title_tv);
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
                textView.setVisibility(View.VISIBLE);
            } else
                textView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Like setTopTitle, it works on the current bar, hides the right view for empty text, and does
     * nothing when no bar has been set up yet.
     */
    public void setTopRightBtn(String text, View.OnClickListener listener) {
        try {
            //right
            TextView rightTextView = mTopBarView.findViewById(R.id.btb_top_right_btn);
            if (!TextUtils.isEmpty(text)) {
                rightTextView.setText(text);
                rightTextView.setOnClickListener(listener);
            } else
                rightTextView.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    /**
     * On an encoding failure the input is returned unchanged after a toast.
     */
    public String encodeUTF(String pram) {
        try {
            pram = URLEncoder.encode(pram, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showToast("转码出错");
        }
        return pram;
    }

    public void showToast(String str) {
        // Null or empty text is ignored, so no blank toast is shown.
        if (TextUtils.isEmpty(str))
            return;
        if (mToast == null)
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        else
            mToast.setText(str);
        mToast.show();
    }

    public void showToast(int strResId) {
        showToast(getString(strResId));
    }


    /**
     * True from onResume until onStop; while it is false, onBackPressed ignores the back key.
     * onPause does not clear it.
     */
    private boolean bShowing = false;

    @Override
    protected void onStop() {
        super.onStop();
        bShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bShowing = true;
    }

    @Override
    public void onBackPressed() {
        if (bShowing) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden whenever the screen loses the foreground.
        hideInputMethod();
    }

    public boolean isShowing() {
        return bShowing;
    }
}
