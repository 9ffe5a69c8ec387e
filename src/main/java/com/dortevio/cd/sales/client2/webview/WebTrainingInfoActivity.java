/*
 * Shows a fixed training page in a WebView, reusing the privacy screen's layout under its own
 * title bar. The WebViewClient links each page load to BaseActivity's loading dialog: the dialog
 * opens when a page starts and is dismissed when it finishes.
 */
package com.dortevio.cd.sales.client2.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;

/**
 * 培训资料
 * Shows the training site (NetUrl.SERVICE3) in a WebView.
 */
public class WebTrainingInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        setTopBarView(true, null, "培训资料", null, null);

        WebView webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // WebView turns off JavaScript and DOM storage by default, so pages that rely on scripts
        // or localStorage would not work without these two settings.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // With a WebViewClient set, followed links load inside this WebView instead of being
        // handed to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showDefProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDefProgressDialog();
            }
        });
        // The load starts only after the client is attached, so the first page's start and finish
        // also reach the dialog.
        webView.loadUrl(NetUrl.SERVICE3);
    }
}
