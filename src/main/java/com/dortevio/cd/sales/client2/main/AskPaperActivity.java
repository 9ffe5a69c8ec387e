/*
 * Shows a questionnaire web page for the user passed in the intent and closes when that page calls
 * back into Java. onCreate sets the layout and initViews configures the WebView, registers a
 * bridge object under the name androidInterface, and ties page start and finish to a progress
 * dialog. It then builds the URL from the user's fields and loads it. Because the back key is
 * swallowed, the page leaves the activity by calling backFromH5 on the bridge.
 */
package com.dortevio.cd.sales.client2.main;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.SPUtils;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;

public class AskPaperActivity extends BaseActivity implements View.OnClickListener {
    public static final String USER_TYPE = "userType";

    private WebView webView;

    /**
     * Read once in initViews from the intent extra "user"; its userid, roleid, true_name and
     * cellPhone become the page's query values.
     */
    private GUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        initViews();
    }

    private void initViews() {
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        //允许js代码
        webSettings.setJavaScriptEnabled(true);

        //禁用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Page JavaScript reaches this object as window.androidInterface and can call only its
        // @JavascriptInterface methods, which here means backFromH5 alone.
        webView.addJavascriptInterface(new JavaInterface(), "androidInterface");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for each page start, so every navigation reopens the loading dialog until
                // the matching onPageFinished closes it.
                showDefProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDefProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Logs each navigation, then defers to the default, which returns false so the
                // WebView loads the URL itself.
                Debug.log(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Without this extra the activity only toasts and closes; no URL is loaded.
        user = (GUser) getIntent().getSerializableExtra("user");

        if (user == null) {
            showToast("用户信息为空");
            finish();
            return;
        }
        String url = "";
        // A service index of 0 picks the production host; any other value picks the beta host,
        // with the same path.
        if (Config.getServiceIndex(getBContext()) == 0) {//正式
            url = "https://www.sales.example/sales/salequestionnaire/#/?";
        } else {//内测
            url = "https://beta.sales.example/sales/salequestionnaire/#/?";

        }
        String name = Utils.getUTF8En(user.true_name);
        // The parameters follow "#/?", so they sit in the fragment, where the page's router reads
        // them; they are not sent to the server. The name is encoded; other values are appended as they are.
        url = url + "userid=" + user.userid + "&roleid=" + user.roleid + "&name=" + name + "&phone=" + user.cellPhone;
        webView.loadUrl(url);
    }


    /**
     * Left empty so the back key does nothing; the activity is closed by the page's backFromH5
     * call or by finish when no user was passed.
     */
    @Override
    public void onBackPressed() {
    }

    private void showDisagreeDialog() {
        final DefDialog defDialog = new DefDialog(this, "您确定取消已同意条款吗？取消后将无法正常使用优学销售应用。", false);
        defDialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                SPUtils.getInstance().put("is_agree_user_privacy", false);
                sendBroadcast("com.client.logout");
                startActivity(LoginActivity.class);
                finish();
            }
        });
        defDialog.setLeftBtn("暂不取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
            }
        });
        defDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Bridge exposed to the page; the WebView invokes its methods from page JavaScript on a thread
     * it owns, not the UI thread.
     */
    private class JavaInterface {
        JavaInterface() {
        }

        @JavascriptInterface
        public void backFromH5() {
            finish();
        }
    }
}
