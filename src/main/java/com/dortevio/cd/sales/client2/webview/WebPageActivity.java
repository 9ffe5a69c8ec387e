/*
 * Shows a menu item's web page full screen in a WebView created in code, with the item passed as
 * the "menueItem" intent extra. For most items it appends the current user id to the item's URL
 * and loads it. For page id 13 it first posts the user's id, name and phone number to a fixed
 * endpoint, takes "qrCodeUrl" from the JSON reply and loads the item URL with that value as
 * imgUrl. The WebViewClient shows a progress dialog while each page loads and closes the activity
 * when navigation reaches certain return URLs or a custom-scheme URL. The back key steps through
 * the WebView history before it finishes the activity.
 */
package com.dortevio.cd.sales.client2.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.MainMenueResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

public class WebPageActivity extends BaseActivity {


    /**
     * Created in initView and released in onDestroy.
     */
    private WebView mX5WebView;
    private FrameLayout mFrameLayout;
    /**
     * getWebViewData and onPageFinished both dereference this, so the intent must carry the extra.
     */
    private MainMenueResponse.MenueItem menueItem;
    /**
     * Set only on the page-13 path, by getJiuquWebData; onPageFinished compares navigation URLs
     * against it.
     */
    private String jiuquUrl;
    /**
     * Set only on the non-13 path, as the item URL plus the userId query.
     */
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        menueItem = (MainMenueResponse.MenueItem) getIntent().getSerializableExtra("menueItem");

        mFrameLayout = new FrameLayout(this);
        // -1 is MATCH_PARENT, so the frame and the WebView fill the window in both directions.
        mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mX5WebView = new WebView(this);
        mX5WebView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mFrameLayout.addView(mX5WebView);

        setContentView(mFrameLayout);

        // initWebview needs the WebView built above, and it also starts the first load.
        initWebview();
    }


    private void initWebview() {
        // 处理各种通知 & 请求事件
        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                Debug.log(url);
                // Each page start shows the dialog and the matching onPageFinished dismisses it.
                showDefProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Debug.log(url);
                dismissDefProgressDialog();


                // If webUrl is "P?userId=7", any page starting with "P?userId=7&return=1" closes
                // the activity.
                if (url.startsWith(webUrl + "&return=1")) {
                    finish();

                }
                // For page 13, the activity closes once navigation reaches jiuquUrl followed by a
                // '#' fragment.
                if (menueItem.pageId == 13) {
                    if (url.startsWith(jiuquUrl + "#")) {
                        finish();
                    }
                }

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Debug.log("shouldOverrideUrlLoading" + url);

                // Returning true stops the WebView from trying to load this custom-scheme URL
                // after the activity finishes.
                if (url.startsWith("xsxt://passingParameters={}")) {
                    finish();

                    return true;
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }



        });


        WebSettings webSetting = mX5WebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAppCacheEnabled(false);

        webSetting.setGeolocationEnabled(true);
        // Mode 0 is MODE_PRIVATE, so geolocation data goes in an app-private directory.
        webSetting.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);


        // Loading starts only after the client and settings are in place, so the first navigation
        // already uses them.
        getWebViewData();
    }


    /**
     * 卸载WebView
     *
     */
    @Override
    protected void onDestroy() {
        if (mX5WebView != null) {
            // Releases the WebView's resources before the activity is torn down.
            mX5WebView.destroy();
        }
        super.onDestroy();
    }

    private void getWebViewData() {
        // With no URL the activity stays open on a blank page after the toast.
        if (TextUtils.isEmpty(menueItem.pageUrl)) {
            showToast("web页面地址为空");
            return;
        }
        //照片扫码
        if (menueItem.pageId == 13) {
            // This path skips the userId query; the URL is built later from the QR code reply.
            getCodeInfo(menueItem.pageUrl);
            return;
        }
        String userId = String.valueOf(getGUser().userid);
        webUrl = menueItem.pageUrl;

        // The "?" is appended as is, so pageUrl "P" with user 42 becomes "P?userId=42".
        webUrl += "?userId=" + userId;

        if (!TextUtils.isEmpty(webUrl)) {
            mX5WebView.loadUrl(webUrl);
            Debug.log(webUrl);
        }

    }


    /**
     * 获取二维码地址后加载页面
     */
    private void getCodeInfo(final String webUrl) {
        // The dialog is dismissed in both the success and the error listener.
        showDefProgressDialog("正在加载");
        String url = "https://gate.sales.example/public/sales/channels/yxp/media";
        HashMap map = new HashMap<>();
        map.put("salesId", String.valueOf(getGUser().userid));
        map.put("name", getGUser().true_name);
        map.put("mobile", getGUser().cellPhone);
        requestPostString("post", url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String resonse) {
                dismissDefProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(resonse);
                    // optString returns an empty string when the key is missing, which leads to
                    // the failure toast and finish.
                    String imgUrl = jsonObject.optString("qrCodeUrl");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        getJiuquWebData(imgUrl, webUrl);
                        Debug.log("久趣返回" + resonse);
                    } else {
                        showToast("获取失败");
                        finish();
                    }

                } catch (Exception e) {
                    // Malformed JSON also closes the activity, after a toast.
                    e.printStackTrace();
                    showToast("获取数据失败");
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error closes the activity after showing the error message.
                showToast(error.getMessage());
                dismissDefProgressDialog();
                finish();
            }
        }, 10000);

    }


    /**
     * The webUrl parameter is the item's pageUrl and hides the field, which this path never sets.
     */
    private void getJiuquWebData(String imgUrl, String webUrl) {

        jiuquUrl = webUrl;
        // imgUrl is appended without encoding, so item URL "P" and image "Q" give "P?imgUrl=Q".
        jiuquUrl += "?imgUrl=" + imgUrl;
        if (!TextUtils.isEmpty(jiuquUrl)) {
            mX5WebView.loadUrl(jiuquUrl);
            Debug.log(jiuquUrl);
        }
    }


    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it goes back in history when possible and otherwise
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
