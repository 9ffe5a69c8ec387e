/*
 * Shows a map page in a WebView so the user can move a pin and confirm a network point's location,
 * and edit a detail address. The starting coordinates, name and addresses come from the launching
 * intent and build the first map URL. When the page navigates to its pick callback URL, the
 * comma-separated values are parsed into lat, lng, address and distance, and the title shows the
 * coordinates. The top-right button returns these as the activity result, asking for confirmation
 * first when the distance is 500 or more.
 */
package com.dortevio.cd.sales.client2.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.NetworkInfoResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;

public class WebLocationActivity extends BaseActivity {

    private WebView mWebView;

    private TextView mLocPromptTv;
    private EditText mDetailAddress;

    /**
     * Start with the intent's values and are replaced by each pick callback; passData returns
     * whatever is held here.
     */
    private String lat;
    private String lng;
    private String name;
    private String address;
    private String detailAddress;

    private NetworkInfoResponse mNetworkInfo;
    /**
     * Distance taken from the last pick callback. It stays 0 until one arrives, so confirming
     * without a pick returns the starting values without the dialog.
     */
    private double distance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_web);
        initView();
    }

    private void initView() {
        // The activity handles clicks on the top-right confirm button.
        setTopBarView(true, null, "latlng", "确定", this);
        mLocPromptTv = (TextView) findViewById(R.id.loc_prompt);
        mDetailAddress = (EditText) findViewById(R.id.detail_address);
        initWebview();
        // Must follow initWebview, since it loads the URL into the WebView set up there.
        getWebViewData();
    }

    private void initWebview() {
        mWebView = (WebView) findViewById(R.id.loc_webview);
        WebSettings webSettings = mWebView.getSettings();
        //允许使用js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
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

            //拦截地图选点回调地址，解析经纬度、地址和距离；其余url在WebView内加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.log(url);
                if (url.startsWith("http://youxuepai_mappoint/addressGet?info=")) {
                    // Expects at least four comma-separated values in the order lat, lng, encoded
                    // address, distance. For example, info=30.1,120.2,A,650 gives lat 30.1, lng
                    // 120.2 and distance 650, which later brings up the dialog.
                    String[] paramUrlArray = url.replace("http://youxuepai_mappoint/addressGet?info=", "").split(",");
                    if (paramUrlArray != null && paramUrlArray[0] != null) {
                        String title = paramUrlArray[0] + "," + paramUrlArray[1];
                        setTopTitle(title);
                        lat = paramUrlArray[0];
                        lng = paramUrlArray[1];
                        address = Utils.getUTF8Decode(paramUrlArray[2]);
                        distance = Double.valueOf(paramUrlArray[3]);
                    }
                    // Returning true keeps the WebView on the map page instead of following the
                    // callback URL.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            /**
             * 授予网页GPS定位权限
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location access to the origin without retaining the grant.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    private void getWebViewData(){
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        detailAddress = getIntent().getStringExtra("detailAddress");
        setTopTitle(lat + "," + lng);
        // Prefills the editable field, which is read back in passData.
        if (!TextUtils.isEmpty(detailAddress)) {
            mDetailAddress.setText(detailAddress);
        }
        String webUrl = NetUrl.WEB_GET_NETWORK_LOCATION;
        // Unlike the reporting page, only the main address is passed here, because the detail
        // address goes into the text field instead.
        webUrl += "latitude=" + lat + "&longitude=" + lng + "&name=" + Utils.getUTF8En(name) + "&address=" + Utils.getUTF8En(address);
        if (!TextUtils.isEmpty(webUrl)) {
            mWebView.loadUrl(webUrl);
            Debug.log(webUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btb_top_right_btn:
                // A distance of 500 or more asks for confirmation; below that, the pick is
                // returned at once.
                if (distance >= 500.0){
                    showDistanceDialog();
                } else {
                    passData();
                }
                break;
        }

    }

    private void passData(){
        // The trimmed text of the field replaces the detail address received in the intent.
        String detailAddress = mDetailAddress.getText().toString().trim();
        // This intent only carries extras back through setResult; its target class is never
        // started.
        Intent locIntent = new Intent(getBContext(), WebLocationActivity.class);
        locIntent.putExtra("lat", lat);
        locIntent.putExtra("lng", lng);
        locIntent.putExtra("lng", lng);
        locIntent.putExtra("address", address);
        locIntent.putExtra("detailAddress", detailAddress);
        // PostLocationActivity reads these extras under its GET_WEB_LOCATION request code.
        setResult(RESULT_OK, locIntent);
        finish();
    }

    // 距离过远提示
    private void showDistanceDialog() {
        final DefDialog dialog = new DefDialog(this, "提示", "", false);
        dialog.getContentTextView().setText("当前图钉选择位置与之前网点定位坐标过远，当前位置是否确实为网点准确位置？");
        // The left button only closes the dialog, leaving the user on the map to pick again.
        dialog.setLeftBtn("重新定位", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn("是的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passData();
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    public void destroyWebView() {
        if(mWebView != null){
            // Blanks the page, clears history, detaches and destroys the WebView; the null field
            // makes a repeat call do nothing.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
