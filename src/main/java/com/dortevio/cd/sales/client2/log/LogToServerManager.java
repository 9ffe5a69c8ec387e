/*
 * Sends client activity log records to a server as a JSON POST through a lazily created Volley
 * request queue. The caller gets the singleton through getInstance and must call initContext
 * first. initContext supplies the Android Context the queue needs and fills in the app and OS
 * version fields. executeLog checks its arguments and builds a one-element JSON array on a
 * short-lived background thread. It then hands the array to requestPostJson, which queues a
 * single-attempt request and maps Volley errors to fixed message strings. Results are only written
 * to the log.
 */
package com.dortevio.cd.sales.client2.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogToServerManager {
    private static final String TAG = "logToServer";
    /**
     * Lazily created by getInstance; every caller shares it, so the Context and version fields set
     * by initContext are shared too.
     */
    private static LogToServerManager instance;
    private RequestQueue mRequestQueue;
    private Context context;
    private String clientType = "app";
    private String clientOs = "android";
    private String clientOsVersion = "";
    private String clientVersion = "";

    public static synchronized LogToServerManager getInstance() {
        if (instance == null) {
            instance = new LogToServerManager();
        }
        return instance;
    }

    private LogToServerManager() {
    }

    /**
     * Must run before any request, since getRequestQueue throws while context is null and
     * getVerName reads it.
     */
    public void initContext(Context context) {
        this.context = context;
        clientVersion = getVerName();
        clientOsVersion = Build.VERSION.SDK_INT + "";
        // For example, SDK_INT 30 gives "android-30".
        clientOsVersion = "android-" + clientOsVersion;
    }

    /**
     * Builds the queue once from the stored Context and reuses it; it is synchronized so two
     * threads cannot each create a queue.
     */
    private synchronized RequestQueue getRequestQueue() throws Exception {
        if (context == null) {
            throw new Exception("context must be not null");
        }
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * Here `context` is the String parameter, which hides the Android Context field; it is sent as
     * the "context" JSON value.
     */
    public synchronized void executeLog(final String userId, final String account, final String actionCode, final int actionStatus, final String context, final String remark) {
        Log.e(TAG, "executeLog userId = " + userId + " account = " + account + " actionCode = " + actionCode + " actionStatus = " + actionStatus + " context = " + context + " remark = " + remark);
        // At least one of userId and account is needed: ("", "a1") proceeds, while (null, "")
        // returns without sending anything.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(account)) {
            return;
        }
        if (TextUtils.isEmpty(actionCode)) {
            return;
        }
        // Each call gets its own single-thread executor, so the JSON building and queuing run off
        // the caller's thread. The method's lock covers only validation and submission, not the
        // request itself.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String url = NetUrl.URL_LOG_TO_SERVER;
                HashMap<String, String> hashMap = new HashMap<>();
                JSONArray jsonArray = new JSONArray();
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", userId);
                    json.put("userAccount", account);
                    json.put("actionCode", actionCode);
                    json.put("actionStatus", actionStatus);
                    json.put("context", context);
                    json.put("remark", remark);
                    json.put("clientType", clientType);
                    json.put("clientOs", clientOs);
                    json.put("clientOsVersion", clientOsVersion);
                    json.put("clientVersion", clientVersion);
                    // The server receives an array holding this one object, not the bare object.
                    jsonArray.put(json);
                    Log.e(TAG, "json = " + jsonArray.toString());
                    // Volley delivers both callbacks later; here they only log, and the result of
                    // the log call is not reported back to the caller of executeLog.
                    requestPostJson(url, jsonArray.toString(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("logToServer", "onResponse = " + s);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            Log.e("logToServer", "onErrorResponse = " + volleyError.getMessage());
                        }
                    }, 20000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown lets the submitted task finish but accepts no new tasks, so the executor's
        // thread ends after this one task.
        executorService.shutdown();
    }

    /**
     * Returns the versionName of this package, or "" if the package manager cannot find it.
     */
    private String getVerName() {
        PackageManager packageManager = context.getPackageManager();
        String packName = context.getPackageName();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return packInfo.versionName;
    }

    /**
     * Form-style POST: Volley encodes the map returned by getParams as the request body. The map
     * is captured as passed, so later changes to it before sending are seen.
     */
    private StringRequest requestPostString(final String url, final HashMap map, final Response.Listener<String> listener, final Response.ErrorListener errorListener, int timeOut) {
        Debug.log(url);
        StringRequest sq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Debug.log(response);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The default message covers any error type not matched below; the original error
                // object is replaced, so the listener gets only the message.
                String msg = "获取数据失败";
                if (error instanceof com.android.volley.TimeoutError) {
                    msg = "网络请求超时";
                } else if (error instanceof NoConnectionError) {
                    msg = "服务器连接失败";
                } else if (error instanceof ServerError) {
                    msg = "服务器连接失败";
                } else if (error instanceof ParseError) {
                    msg = "数据解析错误";
                } else if (error instanceof NetworkError) {
                    msg = "服务器连接失败";
                } else if (error instanceof AuthFailureError) {
                    msg = "身份验证失败";
                }
                Debug.log("error:" + msg);
                if (null != errorListener) {
                    errorListener.onErrorResponse(new VolleyError(msg));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return map;
            }
        };
        // The timeout is in milliseconds, with 0 retries and a 0 backoff multiplier, so each
        // request gets exactly one attempt.
        sq.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                0.0f));
        try {
            getRequestQueue().add(sq);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != errorListener) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
        return sq;
    }

    /**
     * Posts the given JSON text as the body and gives the raw response as a String. The request is
     * returned even if queuing failed, so a caller can hold or cancel it.
     */
    public JsonRequest requestPostJson(final String url, String json, final Response.Listener<String> listener, final Response.ErrorListener errorListener, int timeOut) {
        JsonRequest<String> jr = new JsonRequest<String>(Request.Method.POST, url, json,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsString = response.toString();
                        if (null != listener) {
                            listener.onResponse(jsString);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Timeout, parse and auth failures each get their own message. No-connection,
                // server and network errors share one, and anything else falls to the default. The
                // listener never sees the original error type or status.
                String msg = "获取数据失败";
                if (error instanceof com.android.volley.TimeoutError) {
                    msg = "网络请求超时";
                } else if (error instanceof NoConnectionError) {
                    msg = "服务器连接失败";
                } else if (error instanceof ServerError) {
                    msg = "服务器连接失败";
                } else if (error instanceof ParseError) {
                    msg = "数据解析错误";
                } else if (error instanceof NetworkError) {
                    msg = "服务器连接失败";
                } else if (error instanceof AuthFailureError) {
                    msg = "身份验证失败";
                }
                Debug.log("error:" + msg);
                if (null != errorListener) {
                    errorListener.onErrorResponse(new VolleyError(msg));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers,
                                    "utf-8"));
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        Debug.log(url);
        jr.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                0.0f));
        try {
            // Unlike requestPostString, this failure path does not print the stack trace.
            getRequestQueue().add(jr);
        } catch (Exception e) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
        return jr;
    }
}
