/*
 * Opens a full-screen WebView that first posts the signed-in user's sales id, name and mobile
 * number to a channel endpoint. It reads qrCodeUrl from the JSON reply and loads a web page with
 * that value appended as the imgUrl query parameter. A network error, a reply without the field or
 * unparsable JSON each shows a toast and closes the activity. While the page is open, any
 * navigation whose URL starts with the loaded page's URL followed by "#" closes the activity. The
 * back key moves back through web history before closing.
 */
package com.dortevio.cd.sales.client2.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

public class JiuquActivity extends BaseActivity {
    /**
     * Created in code rather than from a layout and destroyed in onDestroy.
     */
    private WebView mX5WebView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private FrameLayout mFrameLayout;

    /**
     * The WebView must be added and set as content before initWebview, which configures it and
     * then starts the request that eventually loads the page.
     */
    private void initView() {
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mX5WebView = new WebView(this);
        mX5WebView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mFrameLayout.addView(mX5WebView);
        setContentView(mFrameLayout);
        initWebview();
    }

    private void initHardwareAccelerate() {
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
    }

    private void initWebview() {
        mX5WebView.setWebViewClient(new WebViewClient() {
            // A loading dialog is shown for each page start and dismissed in onPageFinished.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.log(url);
                showDefProgressDialog(R.string.tip_loading_data);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.log("shouldOverrideUrlLoading" + url);
                // the page signals completion by navigating to webUrl + "#"
                if (url.startsWith(webUrl + "#")) {
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                Debug.log("onPageFinished" + url);
                dismissDefProgressDialog();
                // Repeats the "#" check after a load completes, so the activity also closes when
                // that URL loads without passing through shouldOverrideUrlLoading.
                if (url.startsWith(webUrl + "#")) {
                    finish();
                }
            }
        });

        /* settings 的设计 */
        WebSettings webSetting = mX5WebView.getSettings();
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE places no size limit on the app cache; the cache, database and
        // geolocation stores go in directories from getDir with mode 0, the app-private mode.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        CookieSyncManager.createInstance(this);// 同步cookies到文件
        CookieSyncManager.getInstance().sync();

        // The request is sent only after the client and settings are in place, so the page it
        // triggers loads with this configuration.
        getCodeInfo();
    }

    private void getCodeInfo() {
        // Both the success and error callbacks dismiss this dialog before doing anything else that
        // could finish the activity.
        showDefProgressDialog("正在加载");
        String url = "https://gate.sales-api.example/public/sales/channels/yxp/media";
        HashMap<String, String> map = new HashMap<>();
        map.put("salesId", String.valueOf(getGUser().userid));
        map.put("name", getGUser().true_name);
        map.put("mobile", getGUser().cellPhone);
        // Posts salesId, name and mobile from the global user; the final argument 10000 is handed
        // to the BaseActivity request helper.
        requestPostString("post", url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String codeUrl = jsonObject.optString("qrCodeUrl");
                    // optString returns an empty string when qrCodeUrl is missing, so a reply
                    // without it takes the failure branch instead of throwing.
                    if (!TextUtils.isEmpty(codeUrl)) {
                        getWebViewData(codeUrl);
                        Debug.log("久趣返回" + s);
                    } else {
                        showToast("获取失败");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取数据失败");
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                dismissDefProgressDialog();
                finish();
            }
        }, 10000);
    }

    protected void onDestroy() {
        // Destroying the WebView here releases it before the activity itself is torn down.
        if (mX5WebView != null) {
            mX5WebView.destroy();
        }
        super.onDestroy();
    }

    private String webUrl;

    private void getWebViewData(String codeUrl) {
        // Kept in a field because the WebViewClient compares each navigation against this exact
        // URL plus "#" to decide when to close.
        webUrl = "https://sale.learn-portal.example/jiuquCode/index.html?";
        webUrl = webUrl + "" + "imgUrl=" + codeUrl;
        if (!TextUtils.isEmpty(webUrl)) {
            mX5WebView.loadUrl(webUrl);
            Debug.log(webUrl);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back navigates within the page history while there is any, and only closes the
            // activity once the first page is reached; the key is always consumed.
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
