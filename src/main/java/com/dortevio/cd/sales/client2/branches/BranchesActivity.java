/*
 * Shows sales and after-sales service sites for the user's area on two swipeable list pages. At
 * start it makes a single device-location request and loads a province/city/district tree into
 * picker lists and a name-to-id map. The tree is read first from a cached JSON string and then
 * requested from the server. Each completion posts a message to one shared Handler, which fetches
 * the visible page's sites only once a location outcome and the area ids are both known. If the
 * location's name path has no id, the fetch falls back to fixed ids. The top-right button opens an
 * address picker; a new choice replaces the current location and marks both lists for refetch, and
 * tapping a site opens a map screen with its details.
 */
package com.dortevio.cd.sales.client2.branches;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.moudles.Site;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.AddrSelectDialog;
import com.dortevio.cd.sales.client2.views.ViewpagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the top bar's click listener; all network calls go through the inherited requestString,
 * and progress dialogs and toasts come from the inherited helpers.
 */
public class BranchesActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Page 0 holds the sales list and page 1 the after-sales list; the Handler and onClick use
     * getCurrentItem to choose which list to fetch.
     */
    private ViewPager mViewPager;

    private LinearLayout mSaleSiteView;
    private LinearLayout mAfterSaleSiteView;
    private ListView mSalesSiteList;
    private ListView mAfterSalesSiteList;

    /**
     * These are the same list objects passed to the adapters, and ArrayAdapter keeps the list it
     * is given as its backing store. Parsers therefore add straight to these lists, and item-click
     * positions index into them directly.
     */
    private ArrayList<Site> mSalesSites;
    private ArrayList<Site> mAfterSalesSites;

    private SiteAdapter mSalesSiteAdapter;
    private SiteAdapter mAfterSalesSiteAdapter;

    /**
     * Fixed pages handed to CustomPagerAdapter, in tab order.
     */
    private List<View> mViewList;

    /**
     * Started in initLocation; stopped after the first callback and again in onStop and onDestroy.
     */
    LocationClient mLocationClient;

    /**
     * Holds province, city and district names. Joined by concatenation, they become keys into
     * mCodeMap; the district value "全部" means the whole city. Before a location or picker choice
     * arrives, all three entries are null.
     */
    private String[] mCurLocation = new String[3];
    /**
     * Location outcome: 0 means still pending, 1 means located and 2 means failed. The Handler
     * does nothing until this is non-zero.
     */
    private int mGetLocation = 0;
    /**
     * Set once parseAddr has finished and posted GET_CODE_OK; it is never reset.
     */
    private boolean bGetCode = false;
    /**
     * Dirty flags that start true so the first fetch happens. Each is cleared only after a fetch
     * built from looked-up ids, and both are set again by the address picker. A fallback fetch
     * leaves its flag true, so every page switch fetches again.
     */
    private boolean bSaleSiteChanged = true;
    private boolean bAfterSailChanged = true;

    private static final int GET_LOCATION_OK = 1;
    private static final int GET_LOCATION_FAIL = 2;
    private static final int GET_CODE_OK = 3;
    /**
     * These two codes change no state; they only make the Handler re-run its readiness check for
     * the visible page.
     */
    protected static final int GET_SALE_SITES = 4;
    protected static final int GET_AFTERSALE_SITES = 5;

    /**
     * Fallback ids used by both fetchers whenever an id lookup fails.
     */
    private static final String DEFAULT_AREA_FATHER = "110100";
    private static final String DEFAULT_AREA = "";

    /**
     * Built by parseAddr. The three picker tables go to AddrSelectDialog. mCodeMap keys are the
     * province name, the province+city name and the province+city+district name.
     */
    private List<String> mProvinceList;
    private Map<String, String[]> mCityDataMap;
    private Map<String, String[]> mDistrictMap;
    private Map<String, String> mCodeMap;


    /**
     * Every message first updates the shared state and then decides what to request. Trace:
     * GET_LOCATION_OK arrives before the area ids, so mGetLocation is 1, bGetCode is false and
     * getArea() is called. When GET_CODE_OK follows, both conditions hold and the visible page is
     * fetched if its flag is set. While mGetLocation is still 0, no branch runs.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_LOCATION_OK:
                    mGetLocation = 1;
                    break;
                case GET_LOCATION_FAIL:
                    mGetLocation = 2;
                    break;
                case GET_CODE_OK:
                    bGetCode = true;
                    break;
            }
            // Location and ids are both ready; only the visible page is fetched, and only if its
            // dirty flag is set.
            if(mGetLocation == 1 && bGetCode)
            {
                if(mViewPager.getCurrentItem() == 0)
                {
                    if(!bSaleSiteChanged)
                    {
                        return false;
                    }
                    getCurSaleSites();
                }
                else
                {
                    if(!bAfterSailChanged)
                    {
                        return false;
                    }
                    getCurAfterSaleSites();
                }
            }
            else if(mGetLocation == 2 && bGetCode)
            {
                // The toast shows only when this message is the failure itself, so later
                // GET_CODE_OK or page-switch messages don't repeat it. With no location the names
                // stay null: the key becomes "nullnull", the lookup finds no id and the fetcher
                // falls back to the default ids.
                if(msg.what == GET_LOCATION_FAIL)
                {
                    showToast("定位失败");
                }
                if(mViewPager.getCurrentItem() == 0)
                {
                    if(!bSaleSiteChanged)
                    {
                        return false;
                    }
                    getCurSaleSites();
                }
                else
                {
                    if(!bAfterSailChanged)
                    {
                        return false;
                    }
                    getCurAfterSaleSites();
                }
            }
            else if(mGetLocation == 2 && !bGetCode )
            {
                showToast("定位失败");
                getArea();
            }
            else if(mGetLocation == 1 && !bGetCode )
            {
                getArea();
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before initData and initListener, because both use the pager, the
        // lists and the adapters it creates.
        setContentView(R.layout.activity_branches);
        // Right-button clicks reach onClick through this activity as the listener.
        setTopBarView(true, null, "网点", R.drawable.btn_branches_selector, this);
        initViews();
        initData();
        initListener();

    }

    private void initListener()
    {
        // Selecting a page posts a message so that the newly visible list is fetched, provided its
        // flag is set and the data is ready.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面滚动时调用
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            //页面切换后调用
            @Override
            public void onPageSelected(int index) {
                // Index 0 is the sales page and index 1 the after-sales page, matching the order
                // of mViewList.
                switch (index) {
                    case 0:
                        mHandler.sendEmptyMessage(GET_SALE_SITES);
                        break;
                    case 1:
                        mHandler.sendEmptyMessage(GET_AFTERSALE_SITES);
                        break;
                    default:
                        break;
                }
            }

            //滚动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //设置没有数据时 显示无数据
        mSaleSiteView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on the container's first layout only: it attaches the empty view and then
                // unregisters itself.
                setEmptyView(mSalesSiteList);
                mSaleSiteView.removeOnLayoutChangeListener(this);
            }
        });

        // Registered on the after-sales ListView itself rather than its container; on its first
        // layout it attaches the empty view and unregisters.
        mAfterSalesSiteList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setEmptyView(mAfterSalesSiteList);
                mAfterSalesSiteList.removeOnLayoutChangeListener(this);
            }
        });

    }

    /**
     * Starts location first, which shows a progress dialog, then loads the area data; both reply
     * later through the Handler.
     */
    private void initData()
    {
        //初始化定位
        initLocation();

        //初始化区域数据
        checkAreaDataUpdate();

        //设置网点点击监听
        mSalesSiteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle bundle = new Bundle();
                // Because mSalesSites backs the adapter, the tapped position maps straight to its
                // Site.
                Site site = mSalesSites.get(position);
                bundle.putString("name",site.name);
                bundle.putString("cellphone",site.cellphone);
                bundle.putString("telephone", site.telephone);
                bundle.putString("address",site.address);
                bundle.putString("bus_route", site.bus);
                bundle.putString("latitude",site.latitude);
                bundle.putString("longitude",site.longitude);
                Intent intent = new Intent();
                // The map screen gets the site fields inside a nested Bundle under the "bundle"
                // extra, not as top-level extras.
                intent.putExtra("bundle",bundle);
                intent.setClass(BranchesActivity.this, BranchesMapActivity.class);
                BranchesActivity.this.startActivity(intent);
            }
        });

        mAfterSalesSiteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle bundle = new Bundle();
                // Same packing as the sales list, read from the after-sales backing list.
                Site site = mAfterSalesSites.get(position);
                bundle.putString("name",site.name);
                bundle.putString("cellphone",site.cellphone);
                bundle.putString("telephone", site.telephone);
                bundle.putString("address",site.address);
                bundle.putString("bus_route", site.bus);
                bundle.putString("latitude",site.latitude);
                bundle.putString("longitude",site.longitude);
                Intent intent = new Intent();
                intent.putExtra("bundle",bundle);
                intent.setClass(BranchesActivity.this, BranchesMapActivity.class);
                BranchesActivity.this.startActivity(intent);
            }
        });
        // Refreshes both lists with whatever their backing lists hold at this point.
        mAfterSalesSiteAdapter.notifyDataSetChanged();
        mSalesSiteAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the cached area JSON first; if it is valid, GET_CODE_OK is posted at once and sites
     * can load before the server replies. A cache string that isn't a JSON array only logs a stack
     * trace. Both branches of the check below call getArea, so the server copy is always
     * requested. When it arrives, parseAddr rebuilds the tables and posts GET_CODE_OK again, which
     * refetches only lists whose flags are still set.
     */
    private void checkAreaDataUpdate()
    {
        String areaJSONStr = Config.getArea(this);
        try
        {
            JSONArray ja = new JSONArray(areaJSONStr);
            parseAddr(ja);
        }
        catch (
                Exception e)
        {
            e.printStackTrace();
        }
        // 判断数据是否存在
        if (mProvinceList!=null && mCityDataMap!=null && mDistrictMap!=null && mCodeMap!=null)
        {
            getArea();
        }
        else
        {
            Debug.log("file not exit");
            getArea();
        }
    }

    /**
     * Only a reply whose code is 309 reaches parseAddr, which rebuilds the tables, stores the
     * array and posts GET_CODE_OK. Any other code or malformed JSON posts nothing, so bGetCode
     * stays as it was. A network error shows Volley's message as a toast.
     */
    private void getArea()
    {
        Debug.log("file not exit");
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.URL_SELECT_AREA, new Response.Listener<String>() {
            @Override
            public void onResponse(String s)
            {
                dismissDefProgressDialog();
                try
                {
                    JSONObject jo = new JSONObject(s);
                    int code;
                    code = jo.getInt("code");
                    if (code == 309)
                    {
                        parseAddr(jo.getJSONArray("resp"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    /**
     * 比较时间大小
     * @param y0
     * @param m0
     * @param d0
     * @param y1
     * @param m1
     * @param d1
     * @return -1：<，0：=，1：>
     */
    private int compareDate(int y0, int m0, int d0, int y1, int m1, int d1)
    {
        // Compares year, then month, then day, and returns at the first field that differs.
        // Example: (3,5,1) against (3,3,30) has equal years and 5 > 3, so it returns 1 without
        // looking at the days.
        if (y0 > y1)
        {
            return 1;
        }
        else if (y0 < y1)
        {
            return -1;
        }
        else
        {
            if (m0 > m1)
                return 1;
            else if (m0 < m1)
                return -1;
            else
            {
                if (d0 > d1)
                    return 1;
                else if (d0 < d1)
                    return -1;
                else
                    return 0;
            }
        }

    }

    private void initLocation()
    {
        // The map SDK must be initialized with the application context before the location client
        // is created.
        SDKInitializer.initialize(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // The coordinate type string is passed through to the SDK; the returned position is read
        // only as latitude/longitude strings elsewhere.
        option.setCoorType("bd09ll");
        // A 1000 ms scan span would repeat, but the listener stops the client after its first
        // callback, so in practice one fix is taken.
        int span = 1000;  //定位请求间隔（毫秒）
        option.setScanSpan(span);
        // Address details are needed because the listener reads the province, city and district
        // names.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new LocationListener());
        mLocationClient.start();

        // Dismissed by the first location callback, whatever its result.
        showDefProgressDialog("正在定位...");
    }
    @Override
    public void onStop()
    {
        // Location is stopped whenever the screen stops; nothing here restarts it.
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * Turns the first location callback into a GET_LOCATION_OK or GET_LOCATION_FAIL message for
     * the Handler.
     */
    private class LocationListener implements BDLocationListener
    {
        public void onReceiveLocation(BDLocation bdLocation)
        {
            Debug.log("on Location Receiver");
            dismissDefProgressDialog();

            // A null result counts as a failure; the client is stopped and the Handler falls back
            // to default ids once the area data is ready.
            if (bdLocation == null)
            {
                Debug.log("bdLocation is null, use default area");
                mLocationClient.stop();

                mHandler.sendEmptyMessage(GET_LOCATION_FAIL);
                return;
            }

            // String concatenation turns any missing part into the text "null". For example,
            // province "X", city null and district "Y" give "XnullY", which the check below treats
            // as a failure.
            String currentLocation = bdLocation.getProvince() + bdLocation.getCity() + bdLocation.getDistrict();

            if(!currentLocation.isEmpty() && !currentLocation.contains("null")) {
                mCurLocation[0] = bdLocation.getProvince();
                mCurLocation[1] = bdLocation.getCity();
                // The district is deliberately set to "全部", so the first fetch covers the whole
                // located city rather than the reported district.
                mCurLocation[2] = "全部";
                mHandler.sendEmptyMessage(GET_LOCATION_OK);
            }else{
                mHandler.sendEmptyMessage(GET_LOCATION_FAIL);
            }

            Debug.log("district:" + bdLocation.getDistrict() + ",cityName:" + bdLocation.getCity()
                    + ",cityCode:" + bdLocation.getCityCode() + ",p:" + bdLocation.getProvince() + ",countryCode:" + bdLocation.getCountryCode());
            // Stopping here makes the request a single fix despite the repeating scan span.
            mLocationClient.stop();
        }
    }

    /**
     * Looks up the city id under the province+city key. For "全部" it requests with an empty area
     * id; otherwise it adds the district id from the three-name key. A missing city id throws so
     * that the catch fetches with the fallback ids, leaving bSaleSiteChanged true.
     */
    private void getCurSaleSites()
    {
        try
        {
            String father = mCurLocation[0] + mCurLocation[1];
            String fatherID = mCodeMap.get(father);
            if (fatherID == null)
            {
                throw new Exception("no area id");
            }
            if ("全部".equals(mCurLocation[2]))
            {
                getSaleSites(fatherID, "");
            }
            else
            {
                String area = mCurLocation[0] + mCurLocation[1] + mCurLocation[2];
                String areaID = mCodeMap.get(area);
                getSaleSites(fatherID, areaID);
            }
            bSaleSiteChanged = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            getSaleSites(DEFAULT_AREA_FATHER, DEFAULT_AREA);
        }
    }

    private void getSaleSites(String fatherID, String areaID)
    {
        // The URL template takes the two ids in order: the city id, then the area id.
        String url = String.format(NetUrl.URL_GET_SALE_BRANCHES, fatherID, areaID);
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                dismissDefProgressDialog();
                // Clearing the list and the adapter empties the same backing list.
                // ArrayAdapter.clear() also notifies by default, so old sites vanish even if
                // parsing fails.
                mSalesSites.clear();
                mSalesSiteAdapter.clear();
                try
                {
                    parseSaleBranches(response);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // In finally so that any sites added before a parse error are still shown; a
                    // non-302 reply leaves the list empty after its toast.
                    mSalesSiteAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissDefProgressDialog();
                // On a network error the current list is left as it was.
                showToast(error.getMessage());
            }
        });
    }

    /**
     * For the whole city it requests with the city id and level "1". For a district it requests
     * with the district id and level "2", and throws if that id is missing. Either exception leads
     * to the fallback fetch with the default father id at level "1", and the dirty flag stays set.
     */
    private void getCurAfterSaleSites()
    {
        try
        {
            if ("全部".equals(mCurLocation[2]))
            {
                String father = mCurLocation[0] + mCurLocation[1];
                String fatherID = mCodeMap.get(father);
                getAfterSaleSites(fatherID, "1");
            }
            else
            {
                String area = mCurLocation[0] + mCurLocation[1] + mCurLocation[2];
                String areaID = mCodeMap.get(area);
                if (areaID == null)
                {
                    throw new Exception("no area id");
                }
                getAfterSaleSites(areaID, "2");
            }
            bAfterSailChanged = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            getAfterSaleSites(DEFAULT_AREA_FATHER, "1");
        }
    }

    /**
     * The template takes the area id, then the level string.
     */
    private void getAfterSaleSites(String areaID, String level)
    {
        String url = String.format(NetUrl.URL_GET_AFTER_BRANCHES, areaID, level);
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String >() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                mAfterSalesSites.clear();
                mAfterSalesSiteAdapter.clear();
                try
                {
                    parseAfterSaleBranches(response);
                    // Notified only after a successful parse. After an error, the adapter's own
                    // clear() above has already shown the emptied list.
                    mAfterSalesSiteAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDefProgressDialog();
                showToast(error.getMessage());
            }
        });

    }

    /**
     * Only msgCode 302 counts as success. Otherwise the server message is shown as a toast and an
     * exception is thrown for the caller to log. An empty data array adds no sites and throws
     * nothing.
     */
    private void parseSaleBranches(String response) throws Exception
    {
        JSONObject jo = new JSONObject(response);
        int msgCode;
        msgCode = jo.getInt("msgCode");
        if (msgCode == 302)
        {
            JSONArray ja = jo.getJSONArray("data");
            if (ja.length() > 0)
            {
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject data = ja.getJSONObject(i);
                    String name ;
                    try
                    {
                        // org.json's getString returns the text "null" for a JSON null, so that
                        // text is mapped to an empty string.
                        name = data.getString("name");
                        if(name.equals("null")){
                            name = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A missing name becomes a single space, while the other missing text
                        // fields become empty strings.
                        name = " ";
                    }
                    String cellphone;
                    try
                    {
                        cellphone = data.getString("cellphone");
                        if(cellphone.equals("null")){
                            cellphone = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        cellphone = "";
                    }
                    String telephone;
                    try
                    {
                        telephone = data.getString("telephone");
                        if(telephone.equals("null")){
                            telephone = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        telephone = "";
                    }
                    String address;
                    try
                    {
                        address = data.getString("address");
                        if(address.equals("null")){
                            address = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        address = "";
                    }
                    String bus_rout;
                    try
                    {
                        bus_rout = data.getString("bus_route");
                        if(bus_rout.equals("null")){
                            bus_rout = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        bus_rout = "";
                    }
                    // Coordinates are kept as read, so a JSON null stays as the text "null" here.
                    String longitude = "";
                    try
                    {
                        longitude = data.getString("longitude");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    String latitude = "";
                    try
                    {
                        latitude = data.getString("latitude");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Site site = new Site(name, cellphone, telephone, address, bus_rout, longitude, latitude);
                    // Adds straight to the adapter's backing list; getSaleSites notifies the
                    // adapter afterwards.
                    mSalesSites.add(site);
                }
            }
        }
        else
        {
            showToast(jo.getString("message"));
            throw new Exception("no data");
        }
    }

    /**
     * Reads after-sales field names and treats msgCode 309 as success. Unlike the sales parser, an
     * empty data array throws. Any other code returns silently with no toast, leaving the list
     * empty.
     */
    private void parseAfterSaleBranches(String response) throws Exception
    {
        JSONObject jo = new JSONObject(response);
        int msgCode;
        msgCode = jo.getInt("msgCode");
        if (msgCode == 309)
        {
            JSONArray ja = jo.getJSONArray("data");
            if (ja.length() > 0)
            {
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject data = ja.getJSONObject(i);
                    String name ;
                    try
                    {
                        name = data.getString("netWorkName");
                        if(name.equals("null")){
                            name = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        name = " ";
                    }
                    String cellphone;
                    try
                    {
                        // The network's phone goes into the cellphone slot, so SiteAdapter shows
                        // it before the telephone field.
                        cellphone = data.getString("netWorkPhone");
                        if(cellphone.equals("null")){
                            cellphone = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        cellphone = "";
                    }
                    String telephone;
                    try
                    {
                        telephone = data.getString("telephone");
                        if(telephone.equals("null")){
                            telephone = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        telephone = "";
                    }
                    String address;
                    try
                    {
                        address = data.getString("netWorkAddress");
                        if(address.equals("null")){
                            address = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        address = "";
                    }
                    String busRout;
                    try
                    {
                        // The route field name differs from the sales parser's; it fills the same
                        // Site slot that the map screen receives as "bus_route".
                        busRout = data.getString("network_car_line");
                        if(busRout.equals("null")){
                            busRout = "";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        busRout = "";
                    }

                    String longitude = "";
                    try
                    {
                        longitude = data.getString("longitude");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    String latitude = "";
                    try
                    {
                        latitude = data.getString("latitude");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Site site = new Site(name, cellphone, telephone, address, busRout, longitude, latitude);
                    mAfterSalesSites.add(site);
                }
            }
            else
            {
                throw new Exception("data is null");
            }
        }
    }

    /**
     * Inflates the same list layout twice, giving each page its own ListView that happens to share
     * the id, then wires each list to its adapter and backing list.
     */
    private void initViews()
    {
        LayoutInflater lf = LayoutInflater.from(this);
        mSaleSiteView = (LinearLayout) lf.inflate(R.layout.lv, null);
        mSalesSiteList = (ListView) mSaleSiteView.findViewById(R.id.lv);
        mSalesSites = new ArrayList<Site>();
        mSalesSiteAdapter = new SiteAdapter(this, mSalesSites);
        mSalesSiteList.setAdapter(mSalesSiteAdapter);

        mAfterSaleSiteView = (LinearLayout) lf.inflate(R.layout.lv, null);
        mAfterSalesSiteList = (ListView) mAfterSaleSiteView.findViewById(R.id.lv);
        mAfterSalesSites = new ArrayList<Site>();
        mAfterSalesSiteAdapter = new SiteAdapter(this, mAfterSalesSites);
        mAfterSalesSiteList.setAdapter(mAfterSalesSiteAdapter);

        // The page order here defines indexes 0 and 1 throughout the screen, and the tab titles
        // below follow the same order.
        mViewList = new ArrayList<View>();
        mViewList.add(mSaleSiteView);
        mViewList.add(mAfterSaleSiteView);
        CustomPagerAdapter adapter = new CustomPagerAdapter(mViewList);
        mViewPager = (ViewPager) findViewById(R.id.ab_author_check_viewpager);
        mViewPager.setAdapter(adapter);
        ViewpagerIndicator mIndicator = (ViewpagerIndicator)findViewById(R.id.ab_author_check_indicator);
        // The indicator starts on page 0, so the sales list is the first one fetched.
        mIndicator.setViewPager(mViewPager,0);
        List<String> titles = new ArrayList<String>();
        titles.add("销售网点");
        titles.add("售后网点");
        mIndicator.setTabItemTitles(titles);
    }

    /**
     * The picker needs the three tables built by parseAddr; until they exist, the button only
     * shows a server-error toast.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btb_top_right_btn:

                if (mProvinceList!=null && mCityDataMap!=null && mDistrictMap!=null)
                {
                    AddrSelectDialog dialog = new AddrSelectDialog(this, mProvinceList, mCityDataMap, mDistrictMap);
                    dialog.show();
                    dialog.setOnOkClickListener(new AddrSelectDialog.OnOkClickListener() {
                        @Override
                        public void onClick(String province, String city, String district)
                        {
                            // Choosing the current selection again does nothing, so no list is
                            // refetched.
                            if((province + city + district).equals(mCurLocation[0] + mCurLocation[1] + mCurLocation[2]))
                            {
                                return;
                            }
                            mCurLocation[0] = province;
                            mCurLocation[1] = city;
                            mCurLocation[2] = district;
                            // Both lists are marked dirty, but only the visible one is fetched
                            // now; the other loads when its page is selected. The Handler still
                            // waits for a location outcome and the area ids before fetching.
                            bAfterSailChanged = true;
                            bSaleSiteChanged = true;
                            if(mViewPager.getCurrentItem() == 0)
                            {
                                mHandler.sendEmptyMessage(GET_SALE_SITES);
                            }
                            else
                            {
                                mHandler.sendEmptyMessage(GET_AFTERSALE_SITES);
                            }
                        }
                    });
                }
                else
                {
                    showToast(R.string.server_error);
                }
                break;
        }
    }


    /**
     * Slides the two lists horizontally by their width. For example, with width 720 and index 1,
     * the sales list moves from 0 to -720 while the after-sales list moves from 720 to 0; any
     * other index reverses both moves.
     */
    private void switchoverList(int listIndex)
    {
        if (listIndex == 1)
        {
            ObjectAnimator animator=ObjectAnimator.ofFloat(mSalesSiteList, "translationX", 0,-mSalesSiteList.getWidth());
            animator.start();
            ObjectAnimator animator2=ObjectAnimator.ofFloat(mAfterSalesSiteList, "translationX", mAfterSalesSiteList.getWidth(),0);
            animator2.start();

        }
        else
        {
            ObjectAnimator animator= ObjectAnimator.ofFloat(mAfterSalesSiteList, "translationX", 0, mAfterSalesSiteList.getWidth());
            animator.start();
            ObjectAnimator animator2=ObjectAnimator.ofFloat(mSalesSiteList,"translationX",-mSalesSiteList.getWidth(),0);
            animator2.start();

        }

    }

    /**
     * Expects a flat array in depth-first order, with each province followed by its cities and
     * each city by its districts. An entry whose father equals the current city id is a district;
     * one whose father equals the current province id is a city; any other entry starts a new
     * province. Each city or province is added to its map when the next sibling starts, and the
     * last ones are added after the loop.
     */
    private void parseAddr(JSONArray ja)
    {
        try
        {
            mCityDataMap = new HashMap<String, String[]>();
            mDistrictMap = new HashMap<String, String[]>();
            mCodeMap = new HashMap<String, String>();
            // Index 1 tracks the current province and index 2 the current city. Both start null,
            // so the first entry always takes the province branch.
            String[] depthID = new String[3];
            String[] depthName = new String[3];

            ArrayList<String> provinceData = new ArrayList<String>();
            ArrayList<String> cityData = new ArrayList<String>();
            ArrayList<String> districtData = new ArrayList<String>();
            for (int i = 0; i < ja.length(); i++)
            {
                JSONObject jo = ja.getJSONObject(i);
                String areaid = jo.getString("areaid");
                String areaname = jo.getString("areaname");
                String father = jo.getString("father");

                if (father.equals(depthID[2]))
                {
                    districtData.add(areaname);
                    // The district key is province+city+district, matching the three-name lookup
                    // in the fetchers.
                    mCodeMap.put(depthName[1] + depthName[2] + areaname, areaid);
                }
                else
                {
                    if (father.equals(depthID[1]))
                    {
                        // Stores the previous city's districts. On the first city the key is null
                        // and the array empty, which adds a harmless null entry.
                        mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
                        districtData.clear();
                        cityData.add(areaname);
                        mCodeMap.put(depthName[1] + areaname , areaid);
                        // Each city's district list starts with "全部". It gets no mCodeMap entry,
                        // which is why the fetchers test for it by name.
                        districtData.add("全部");

                        depthName[2] = areaname;
                        depthID[2] = areaid;
                    }
                    else
                    {
                        // Stores the previous province's cities; the first province likewise adds
                        // a null-keyed empty entry.
                        mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
                        cityData.clear();
                        provinceData.add(areaname);
                        mCodeMap.put(areaname, areaid);

                        depthName[1] = areaname;
                        depthID[1] = areaid;
                    }
                }
            }
            // Flushes the last city and the last province, which the loop never reaches.
            mDistrictMap.put(depthName[2], districtData.toArray(new String[districtData.size()]));
            mCityDataMap.put(depthName[1], cityData.toArray(new String[cityData.size()]));
            mProvinceList = provinceData;
            // The array is cached only after a full parse, then GET_CODE_OK tells the Handler the
            // ids are ready. An exception midway posts nothing but leaves the partly filled maps
            // in place.
            Config.saveArea(this, ja.toString());
            Config.saveAreaUpdateTime(this);
            mHandler.sendEmptyMessage(GET_CODE_OK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Serves the fixed page views. Each view is its own key object, so isViewFromObject compares
     * by identity.
     */
    class CustomPagerAdapter extends PagerAdapter
    {
        List<View> listView;
        public  CustomPagerAdapter(List<View> list)
        {
            listView = list;
        }
        @Override
        public int getCount()
        {
            return listView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container,int position)
        {
            // Adds the stored view back into the container at its page index and returns the view
            // itself as the page key.
            container.addView(this.listView.get(position), position);
            return this.listView.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container,int position,Object object){
            container.removeView(this.listView.get(position));
            return;
        }
    }

    /**
     * Passes -1 as the layout resource because getView inflates its own row layout and never calls
     * the superclass's version.
     */
    class SiteAdapter extends ArrayAdapter<Site>
    {

        public SiteAdapter(Context context,List<Site> objects)
        {
            super(context , -1 , objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused; only a new row is inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_site, null);
            }
            Site site = getItem(position);
            // Both branches set the stored name, so the name is shown exactly as parsed.
            if(!TextUtils.isEmpty(site.name)  && !site.name.equals("null"))
            {
                ((TextView)ViewHolder.get(convertView, R.id.is_name_tv)).setText(site.name);
            }else{
                ((TextView)ViewHolder.get(convertView, R.id.is_name_tv)).setText(site.name);
            }

            // An empty address, or the text "null", shows a blank field.
            if(!TextUtils.isEmpty(site.address)  && !site.address.equals("null"))
            {
                ((TextView)ViewHolder.get(convertView, R.id.is_addr_tv)).setText(site.address);
            }else{
                ((TextView)ViewHolder.get(convertView, R.id.is_addr_tv)).setText("");
            }

            // Shows the cellphone if present, otherwise the telephone, otherwise a blank field.
            if(!TextUtils.isEmpty(site.cellphone) && !site.cellphone.equals("null"))
            {
                ((TextView)ViewHolder.get(convertView, R.id.is_cellphone_tv)).setText(site.cellphone);
            }else if(!TextUtils.isEmpty(site.telephone) && !site.telephone.equals("null")){
                ((TextView)ViewHolder.get(convertView, R.id.is_cellphone_tv)).setText(site.telephone);
            }
            else
            {
                ((TextView)ViewHolder.get(convertView, R.id.is_cellphone_tv)).setText("");
            }

            return convertView;
        }
    }

    /**
     * Attaches the activity's single "无数据" TextView only when the list has no empty view yet. The
     * ListView then shows that text in place of its rows while its adapter is empty.
     */
    private void setEmptyView(ListView listView){
        if(listView.getEmptyView() == null ){
            TextView emptyView = (TextView) findViewById(R.id.lv_empty_view);
            emptyView.setText("无数据");
            listView.setEmptyView(emptyView);
        }
    }

}
