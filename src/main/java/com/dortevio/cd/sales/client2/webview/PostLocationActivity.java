/*
 * Lets the user report a network point's location along with a set of chosen Wi-Fi access points.
 * On create it builds the views, switches Wi-Fi on and lists the scan results, with the current
 * connection preselected. It then fetches the point's stored info, whose coordinates and address
 * feed a map page loaded in the WebView. Tapping rows toggles entries in two parallel lists of
 * encoded SSIDs and BSSIDs. The locate button opens WebLocationActivity, whose result replaces the
 * coordinates and reloads the map. The OK button needs at least one selected BSSID and non-empty
 * coordinates before it posts everything in one request.
 */
package com.dortevio.cd.sales.client2.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.NetworkInfoResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description : 上报位置
 */


public class PostLocationActivity extends BaseActivity {

    /**
     * Request code for WebLocationActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int GET_WEB_LOCATION = 1;

    /**
     * Encoded SSIDs kept index-aligned with mSelectedMac, so entry i of each describes the same
     * access point; removeSelect relies on this when it removes one index from both.
     */
    private ArrayList<String> mSelectedSSid = new ArrayList<>();
    private ArrayList<String> mSelectedMac = new ArrayList<>();

    private WifiManager wifiManager;
    /**
     * Scan results shown by the list view. onItemClick reads the tapped row's ScanResult from here
     * by position, and MyAdapter holds this same list object, so both refer to the same entry.
     */
    List<ScanResult> list;
    private MyAdapter mAdaper;
    private ListView listview;
    private TextView mNoWifiTv;
    private WebView mWebView;

    /**
     * Parsed from the info response whatever its msgCode, but only a 302 code copies its data into
     * lat, lng and the addresses.
     */
    private NetworkInfoResponse mNetworkInfo;

    /**
     * Coordinates as text, filled by updateValue and overwritten by the picker result; both must
     * be non-empty before posting.
     */
    private String lat;
    private String lng;
    private String address;
    private String detailAddress;
    private String webLocUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_post);
        // initView must run before initWifi, which writes to mNoWifiTv and listview found there.
        // getNetworkInfo comes last because its response loads the WebView set up in initView.
        initView();
        initWifi();
        getNetworkInfo();
    }

    private void initView() {
        setTopBarView(true, null, "上报位置", null, null);

        mNoWifiTv = (TextView) findViewById(R.id.no_wifi);
        listview = (ListView) findViewById(R.id.list);
        // The activity itself is the listener; its onItemClick and onClick overrides end by
        // calling the BaseActivity versions.
        listview.setOnItemClickListener(this);

        Button mLocBtn = (Button) findViewById(R.id.btn_loc);
        mLocBtn.setOnClickListener(this);
        Button mOkBtn = (Button) findViewById(R.id.btn_ok);
        mOkBtn.setOnClickListener(this);
        initWebview();
    }


    private void initWifi() {
        // On API 23 and up, only a prompt is shown when the location switch is off, and setup
        // continues either way.
        if (Build.VERSION.SDK_INT >= 23) {
            //判断定位开关是否打开
            if (!Utils.checkGPSIsOpen(getBContext())) {
                showToast("请在手机设置中打开定位开关，重新打开此页面");
            }
        }

        // Taken from the application context; "wifi" is the value of Context.WIFI_SERVICE.
        wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        // Wi-Fi is switched on before the connection info and scan results are read below.
        openWifi();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A connection is preselected only when it has a non-empty BSSID. Its SSID is stored
        // encoded, the same way addSelect stores SSIDs, and without the double quotes getSSID()
        // puts around it, so it matches the rows' ScanResult.SSID.
        if (!(wifiInfo == null || TextUtils.isEmpty(wifiInfo.getBSSID()))) {
            // mSelectedMac holds no duplicates; both lists are appended together so they stay in
            // step.
            if (mSelectedMac.indexOf(wifiInfo.getBSSID()) < 0) {
                mSelectedSSid.add(Utils.getUTF8En(wifiInfo.getSSID().replaceAll("^\"|\"$", "")));
                mSelectedMac.add(wifiInfo.getBSSID());
            }
        }
        // Reads the results of the last scan; no scan is started here, so the list is a snapshot
        // that does not refresh.
        list = wifiManager.getScanResults();
        // With a null list no adapter is set, so the list view stays empty and onItemClick cannot
        // fire.
        if (list == null) {
            showToast("wifi未打开！");
        } else {
            if (list.size() == 0) {
                mNoWifiTv.setVisibility(View.VISIBLE);
            } else {
                mNoWifiTv.setVisibility(View.GONE);
            }
            mAdaper = new MyAdapter(this, list);
            listview.setAdapter(mAdaper);
        }
    }

    private void openWifi() {
        if (wifiManager.isWifiEnabled() == false) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private void initWebview() {
        mWebView = (WebView) findViewById(R.id.loc_webview);
        WebSettings webSettings = mWebView.getSettings();
        //允许使用js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets the page load http resources when it is itself served over https, on API 21 and
            // up.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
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
                // Each page start shows the shared progress dialog, and each finish dismisses it.
                showDefProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDefProgressDialog();
                Debug.log("onPageFinished"+url);
            }

            //拦截地图选点回调地址，其余url在WebView内加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.log("shouldOverrideUrlLoading"+url);
                // The map-pick callback URL is consumed here without reading its parameters, so
                // the WebView never navigates to it; only WebLocationActivity parses them.
                if (url.startsWith("http://youxuepai_mappoint/addressGet?info=")) {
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
                // Grants the origin location access without retaining the grant, so the prompt can
                // come again on later requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's icon is toggled directly, then notifyDataSetChanged redraws all rows from
        // mSelectedMac, which getView treats as the source of truth.
        View selectImg = view.findViewById(R.id.select_siv);
        ScanResult scanResult = list.get(position);
        if (selectImg.isSelected()) {
            //取消
            selectImg.setSelected(false);
            removeSelect(scanResult);
        } else {
            selectImg.setSelected(true);
            addSelect(scanResult);
        }
        mAdaper.notifyDataSetChanged();
        super.onItemClick(parent, view, position, id);
    }

    private void getNetworkInfo() {
        showDefProgressDialog("正在加载");
        // The logged-in user's networkId fills the URL format.
        String url = String.format(NetUrl.URL_GET_NETWORKINFO, getGUser().networkId);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                dismissDefProgressDialog();
                try {
                    mNetworkInfo = new Gson().fromJson(jsonStr, NetworkInfoResponse.class);
                    // 302 is the success code for this request. Any other code shows the server
                    // message and leaves the coordinates unset, so OK is refused unless the picker
                    // supplies them later.
                    if (mNetworkInfo.msgCode == 302) {
                        updateValue();
                    } else {
                        showToast(mNetworkInfo.message);
                    }
                } catch (Exception e) {
                    // Parse errors and any exception thrown in updateValue are only logged; the
                    // dialog has already been dismissed above.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                dismissDefProgressDialog();
            }
        });
    }

    protected void updateValue() {
        lat = String.valueOf(mNetworkInfo.data.latitude);
        lng = String.valueOf(mNetworkInfo.data.longitude);
        // A null address becomes an empty string, while detailAddress is copied as is.
        address = mNetworkInfo.data.address == null ? "" : String.valueOf(mNetworkInfo.data.address);
        detailAddress = mNetworkInfo.data.address_detail;
        updateWebView();
    }

    private void updateWebView() {
        String webUrl = NetUrl.WEB_GET_NETWORK_LOCATION;
        // Coordinates are appended unencoded. The address parameter is the encoded address
        // followed directly by the encoded detail address, with no separator between them.
        webUrl += "latitude=" + lat + "&longitude=" + lng
                + "&name=" + Utils.getUTF8En(mNetworkInfo.data.name)
                + "&address=" + Utils.getUTF8En(address) + Utils.getUTF8En(detailAddress);
        if (!TextUtils.isEmpty(webUrl)) {
            mWebView.loadUrl(webUrl);
            webLocUrl = webUrl;
            Debug.log(webUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_loc:
                // The picker needs the fetched info to supply its name and starting point.
                if (mNetworkInfo == null || mNetworkInfo.data == null) {
                    showToast("定位信息为空");
                    return;
                }
                Intent locIntent = new Intent(getBContext(), WebLocationActivity.class);
                locIntent.putExtra("lat", lat);
                locIntent.putExtra("lng", lng);
                locIntent.putExtra("name", mNetworkInfo.data.name);
                locIntent.putExtra("address", address);
                locIntent.putExtra("detailAddress", detailAddress);
                // The result comes back in onActivityResult under GET_WEB_LOCATION.
                startActivityForResult(locIntent, GET_WEB_LOCATION);
                break;
            case R.id.btn_ok:
                // At least one access point must be selected, and the coordinates must exist,
                // either from the info response or from the picker.
                if (mSelectedMac==null || mSelectedMac.size() == 0) {
                    showToast("请选择常用WiFi");
                    return;
                }
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                    showToast("定位信息为空");
                    return;
                }
                postLocation();
                break;
        }
        // Runs for both buttons and for any other clicked view, but not when a check above returns
        // early.
        super.onClick(v);
    }

    private void postLocation() {
        showDefProgressDialog("正在加载");
        // BSSIDs and SSIDs are joined by Utils.stringlistToStr in the same order, so their
        // positions stay paired in the request.
        String mac = Utils.stringlistToStr(mSelectedMac);
        String ssid = Utils.stringlistToStr(mSelectedSSid);
        NetworkInfoResponse.GData info = mNetworkInfo.data;
        // Format arguments in order: id, encoded name, type id, lat, lng, encoded address, encoded
        // detail, BSSIDs, SSIDs. The SSIDs were encoded when they were selected, so they are not
        // encoded again here.
        String url = String.format(NetUrl.URL_POST_LOCATION, info.id, Utils.getUTF8En(info.name), info.type_id,
                lat, lng, Utils.getUTF8En(address), Utils.getUTF8En(detailAddress), mac, ssid);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                dismissDefProgressDialog();
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    // 301 is the success code here, unlike the 302 of the info request; success
                    // closes the activity.
                    if (jo.getInt("msgCode") == 301) {
                        showToast("提交成功");
                        finish();
                    } else {
                        showToast(jo.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(error.getMessage());
                dismissDefProgressDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_WEB_LOCATION:
                // Only RESULT_OK from the picker replaces the coordinates and addresses and
                // reloads the map; a cancelled picker leaves the earlier values in place.
                if (resultCode == RESULT_OK) { // 返回结果成功
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    address = data.getStringExtra("address");
                    detailAddress = data.getStringExtra("detailAddress");
                    updateWebView();
                }
                break;
        }

    }

    /**
     * Binds each ScanResult to a row that shows its SSID, with the select icon on when its BSSID
     * is in mSelectedMac.
     */
    public class MyAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<ScanResult> list;

        public MyAdapter(Context context, List<ScanResult> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获取View
            View view = inflater.inflate(R.layout.item_select_name, null);
            ScanResult scanResult = list.get(position);

            TextView wifiName = (TextView) view
                    .findViewById(R.id.name_tv);
            wifiName.setText(scanResult.SSID);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.select_siv);
            imageView.setSelected(mSelectedMac.indexOf(scanResult.BSSID) >= 0);
            return view;
        }
    }

    private void addSelect(ScanResult scanResult) {
        // A BSSID already present is skipped, so the two lists stay aligned and free of
        // duplicates; the SSID is stored encoded.
        if (mSelectedMac.indexOf(scanResult.BSSID) < 0){
            mSelectedSSid.add(Utils.getUTF8En(scanResult.SSID));
            mSelectedMac.add(scanResult.BSSID);
        }
        Debug.log(mSelectedSSid + "," + mSelectedMac);
    }

    private void removeSelect(ScanResult scanResult) {
        // Removes the SSID and BSSID at the same index so the pair stays aligned; an unselected
        // BSSID changes nothing.
        int index = mSelectedMac.indexOf(scanResult.BSSID);
        if (index >= 0) {
            mSelectedSSid.remove(index);
            mSelectedMac.remove(index);
        }
        Debug.log(mSelectedSSid + "," + mSelectedMac);
    }

    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        //供js调用，关闭当前页面
        @JavascriptInterface
        public void closeWebPage() {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity's own teardown.
        destroyWebView();
        super.onDestroy();
    }

    public void destroyWebView() {
        if(mWebView != null){
            // Blanks the page and clears history before detaching the WebView from its parent and
            // destroying it. Setting the field to null afterwards makes a second call do nothing.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            ((ViewGroup)mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

}
