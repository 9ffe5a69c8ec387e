/*
 * Drives the sales client's main screen: a bottom bar of four tabs that switch between lazily
 * created fragments, a pop-up grid menu whose items come from the server, and several background
 * requests. onCreate first starts the area-data check on a worker thread and the model-list
 * request, then builds the views with tab 0 shown, starts NoticeService, registers a receiver for
 * two notice broadcasts, and finally requests the unread count, the menu list and the
 * questionnaire check. Menu items are routed by pageId to activities, and some of them first go
 * through runtime permission requests. menueList is the same list object the menu adapter wraps,
 * so it is refilled in place. The public static sModels and sModelCategoryMap are filled from the
 * model-list response.
 */
package com.dortevio.cd.sales.client2.main;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldatix.record.RecordActionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.authorization.AuthorizationListActivity;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseAnimationListener;
import com.dortevio.cd.sales.client2.branches.BranchesActivity;
import com.dortevio.cd.sales.client2.gson.GModelList;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.gson.MainMenueResponse;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;
import com.dortevio.cd.sales.client2.imageselect.ImagePostedListActivity;
import com.dortevio.cd.sales.client2.imageselect.ImageSelctedActivity;
import com.dortevio.cd.sales.client2.moudles.Model;
import com.dortevio.cd.sales.client2.notice.NoticeService;
import com.dortevio.cd.sales.client2.repair.RepairModelActivity;
import com.dortevio.cd.sales.client2.settings.SettingsActivity;
import com.dortevio.cd.sales.client2.settings.UnbindWatchActivity;
import com.dortevio.cd.sales.client2.statistics.SoldActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.KeyValueSelectDialog;
import com.dortevio.cd.sales.client2.webview.PostLocationActivity;
import com.dortevio.cd.sales.client2.webview.WebPageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key read in onNewIntent. Only the value "notice" under this key switches to the
     * notice tab.
     */
    public static final String KEY_NOTICE = "notice";
    /**
     * One instance is shared by all four tab buttons, and onNewIntent also calls it directly so
     * that a programmatic switch behaves exactly like a tap.
     */
    private TabBarClickListener mTabBarClickListener = new TabBarClickListener();
    private TextView mSalesBtn;
    private TextView mDataBtn;
    private TextView mRefundBtn;
    private TextView mNoticeBtn;
    private ImageView mMenuBtn;
    /**
     * Unread-count badge. requestNotice shows it with the count when the count is above zero and
     * hides it at zero.
     */
    private TextView mNoticeNewTV;

    /**
     * The shown code never reassigns this list, only clears and refills it. MenueGridAdapter wraps
     * this same object.
     */
    private List<MainMenueResponse.MenueItem> menueList = new ArrayList<>();

    /**
     * Maps each tab button's view id to its view, so the previously selected button can be found
     * and deselected by id alone.
     */
    private HashMap<Integer, View> mViewMap = new HashMap<>();
    /**
     * Holds -1 until initViews selects the sales button. After that it always holds one of the
     * four keys of mViewMap.
     */
    private int mCurSelectedBtnId = -1;

    /**
     * Maps a tab index (0-3) to its fragment. Entries are created on the first visit and then only
     * hidden and shown, never replaced.
     */
    private HashMap<Integer, Fragment> mFragmentMap = new HashMap<>();

    /**
     * With -1, setFragment finds no old fragment to hide, which is the case on the first call from
     * initViews.
     */
    private int mCurFragmentIndex = -1;

    //省市区数据及区域编码
    private List<String> mProvinceList;
    /**
     * Keyed by province name, with that province's city names as the value.
     */
    private Map<String, String[]> mCityDataMap;
    /**
     * Keyed by city name, with that city's district names as the value.
     */
    private Map<String, String[]> mDistrictMap;
    /**
     * Keyed by the concatenated names with no separator (province, province+city, or
     * province+city+district), with the server area id as the value.
     */
    private Map<String, String> mCodeMap;

    /**
     * Passed to the picker as the preselected media. onActivityResult replaces it with the
     * picker's result.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private MenueGridAdapter menueAdapter;

    /**
     * Maps a product id to its category id. parseModelsResponse only adds or overwrites entries,
     * so ids from earlier responses stay in the map.
     */
    public static HashMap<String, String> sModelCategoryMap = new HashMap<>();


    /**
     * initViews runs before initReceiver and initData, so mNoticeBtn and mNoticeNewTV exist before
     * any broadcast or notice response touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log();

        asyncInit();
        initViews();
        initService();
        initReceiver();
        initData();
    }

    /**
     * On every creation of this activity, a start command is sent to NoticeService. If the service
     * is already running, Android delivers the command to the existing instance.
     */
    private void initService() {
        Intent startIntent = new Intent(MainActivity.this, NoticeService.class);
        startService(startIntent);
    }

    /**
     * The same receiver is registered once per action. The single unregisterReceiver call in
     * onDestroy removes both registrations.
     */
    private void initReceiver() {
        IntentFilter listenerFilter = new IntentFilter("com.client.mqtt.notice");
        registerReceiver(mBroadcastReceiverExt, listenerFilter);
        IntentFilter noticeFilter = new IntentFilter("com.client.notice.count");
        registerReceiver(mBroadcastReceiverExt, noticeFilter);
    }

    BroadcastReceiverExt mBroadcastReceiverExt = new BroadcastReceiverExt();

    class BroadcastReceiverExt extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if ("com.client.mqtt.notice".equals(intent.getAction())) {
                String msg = intent.getStringExtra("msg");
                if (!TextUtils.isEmpty(msg)) {
                    requestNotice();
                }
            } else if ("com.client.notice.count".equals(intent.getAction())) {
                requestNotice();
            }
        }
    }

    /**
     * The three requests are independent, and their responses may arrive in any order.
     */
    private void initData() {
        requestNotice();
        requestMenueList();
        requestAskPaper();
    }

    /**
     * The URL is filled with the user id and role id. A non-empty "data" array shows the
     * questionnaire dialog, an empty one toasts the server message, and any parse failure is only
     * logged.
     */
    private void requestAskPaper() {
        String url = String.format(NetUrl.URL_GET_ASK_PAPER,getGUser().userid,getGUser().roleid);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // The value is discarded. Only a missing key matters: it throws and skips both
                    // the dialog and the toast.
                    json.getInt("msgCode");
                    String message = json.getString("message");
                    // "data" is read as a string and parsed again. On Android's org.json,
                    // getString also returns the text of a nested array, so both an inline array
                    // and a JSON-encoded string parse here.
                    JSONArray dataArray = new JSONArray(json.getString("data"));
                    if(dataArray.length() != 0) {
                        showAskPaperDialog();
                    }else{
                        showToast(message);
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

    /**
     * The dialog has one button and cannot be cancelled, so the only way out is to open
     * AskPaperActivity, which gets the current user as the "user" extra.
     */
    private void showAskPaperDialog() {
        DefDialog defDialog = new DefDialog(getBContext(),"你有一份网点调查问卷待填写",true);
        defDialog.setOneBtn("填写问卷", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                Intent intent = new Intent(getBContext(), AskPaperActivity.class);
                intent.putExtra("user", getGUser());
                startActivity(intent);
            }
        });
        defDialog.setCancelable(false);
        defDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.log();
        // The extra is compared with the literal "notice", which is also the value of KEY_NOTICE
        // itself. Any other value, or no extra, leaves the current tab unchanged.
        String notice = intent.getStringExtra(KEY_NOTICE);
        if ("notice".equals(notice)) {
            mTabBarClickListener.onClick(mNoticeBtn);
        }
    }

    @Override
    protected void onDestroy() {
        // This is balanced by the two registrations made in initReceiver during onCreate.
        unregisterReceiver(mBroadcastReceiverExt);
        super.onDestroy();
    }

    /**
     * Reading and parsing the cached area JSON happens off the main thread. requestModels is
     * issued from the calling thread. When the cache is missing or stale, requestAreaData is
     * called from the worker thread.
     */
    private void asyncInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAreaDataUpdate();
            }
        }).start();

        requestModels();
    }

    private void checkAreaDataUpdate() {
        //本地是否存在
        String areaJSONStr = Config.getArea(this);
        // The timestamp must be read before parseAddr runs, because a successful parse saves the
        // area data again and stamps the current time. Reading it afterwards would always look
        // fresh.
        long time = Config.getAreaUpdateTime(this);
        try {
            // A missing or unparsable cache throws here and is swallowed, which leaves the maps
            // null and forces a network fetch below.
            JSONArray jo = new JSONArray(areaJSONStr);
            parseAddr(jo);
        } catch (Exception e) {
        }

        // parseAddr assigns mProvinceList last. A cache that fails partway leaves it null even
        // though the maps were created, so it still counts as missing here.
        if (null == mProvinceList
                || null == mCityDataMap
                || null == mDistrictMap
                || null == mCodeMap) {
            //文件不存在，重新抓取
            Debug.log("file not exit");
            requestAreaData();
        } else {
            //保存日期早于今天则重新抓取
            java.util.Calendar calendarSaved = java.util.Calendar.getInstance();
            calendarSaved.setTimeInMillis(time);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            int t = compareDate(calendarSaved.get(java.util.Calendar.YEAR),
                    (calendarSaved.get(java.util.Calendar.MONTH) + 1),
                    calendarSaved.get(java.util.Calendar.DAY_OF_MONTH),
                    calendar.get(java.util.Calendar.YEAR),
                    (calendar.get(java.util.Calendar.MONTH) + 1),
                    calendar.get(java.util.Calendar.DAY_OF_MONTH));
            if(t < 0) {
                Debug.log("need update data");
                requestAreaData();
            }
        }
    }

    /**
     * Unlike the other endpoints here, this one signals success with "code" 309 and puts the rows
     * under "resp". Any other code, a parse failure or a network error leaves the current maps as
     * they are.
     */
    private void requestAreaData() {
        requestString(NetUrl.URL_SELECT_AREA, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    int code = jo.getInt("code");
                    if (code == 309) {
                        JSONArray array = jo.getJSONArray("resp");
                        parseAddr(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Works like compareTo on (year, month, day): it returns -1, 0 or 1, and a later field is only
     * consulted when all earlier ones are equal. For example, old month 3 day 31 against new month
     * 4 day 1 in the same year returns -1 at the month step.
     */
    private int compareDate(int oldYear,int oldMon,int oldDay,int newYear,int newMon,int newDay){
        if(oldYear > newYear){
            return 1;
        }else if(oldYear < newYear){
            return -1;
        }else{
            if(oldMon > newMon){
                return 1;
            }else if(oldMon < newMon){
                return -1;
            }else{
                if(oldDay > newDay){
                    return 1;
                }else if(oldDay < newDay){
                    return -1;
                }else{
                    return 0;
                }
            }
        }
    }

    /**
     * Expects a flat array in depth-first order: each province followed by its cities, and each
     * city followed by its districts. Each row is classified by its "father" id against the
     * current province and city ids. When a new city or province starts, the children collected so
     * far are flushed into the maps under the previous name.
     */
    private void parseAddr(JSONArray jo) {
        try {
            mCityDataMap = new HashMap<>();
            mDistrictMap = new HashMap<>();
            mCodeMap = new HashMap<>();
            // depth1 holds ids and depth2 holds names. Index 1 is the current province and index 2
            // the current city. Index 0 is never used.
            String[] depth1 = new String[3];
            String[] depth2 = new String[3];

            ArrayList<String> al1 = new ArrayList<>();
            ArrayList<String> al2 = new ArrayList<>();
            ArrayList<String> al3 = new ArrayList<>();

            for (int i = 0; i < jo.length(); i++) {
                JSONObject obj = jo.getJSONObject(i);

                String areaid = obj.getString("areaid");
                String areaname = obj.getString("areaname");
                String father = obj.getString("father");
                // Trace for rows P(father 0), C1(father P), D1, D2(father C1), C2(father P). P
                // takes the else branch and sets the province. C1 matches depth1[1] and becomes
                // the city. D1 and D2 match depth1[2] and collect as districts. C2 flushes [D1,
                // D2] under C1's name.
                if (father.equals(depth1[2])) {
                    al3.add(areaname);
                    mCodeMap.put(depth2[1] + depth2[2] + areaname, areaid);
                } else if (father.equals(depth1[1])) {
                    // The first city row flushes an empty array under a null key, because
                    // depth2[2] starts null. HashMap accepts the null key.
                    mDistrictMap.put(depth2[2], al3.toArray(new String[0]));
                    al3.clear();
                    al2.add(areaname);
                    mCodeMap.put(depth2[1] + areaname, areaid);
                    depth2[2] = areaname;
                    depth1[2] = areaid;
                } else {
                    // Likewise, the first province row stores an empty array under the null key.
                    mCityDataMap.put(depth2[1], al2.toArray(new String[0]));
                    al2.clear();
                    al1.add(areaname);
                    mCodeMap.put(areaname, areaid);
                    depth2[1] = areaname;
                    depth1[1] = areaid;
                }
            }
            // The loop only flushes when the next city or province starts, so the last city's
            // districts and the last province's cities are stored here.
            mDistrictMap.put(depth2[2], al3.toArray(new String[0]));
            mCityDataMap.put(depth2[1], al2.toArray(new String[0]));
            mProvinceList = al1;
            //保存起来
            Config.saveArea(this, jo.toString());
            Config.saveAreaUpdateTime(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tab button's tag is its fragment index (0-3), which TabBarClickListener reads. mViewMap
     * is keyed by view id. The sales tab starts selected, with fragment 0 shown.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);

        mSalesBtn = (TextView) findViewById(R.id.am_sales_btn);
        mSalesBtn.setOnClickListener(mTabBarClickListener);
        mSalesBtn.setTag(0);

        mDataBtn = (TextView) findViewById(R.id.am_data_btn);
        mDataBtn.setOnClickListener(mTabBarClickListener);
        mDataBtn.setTag(1);

        mRefundBtn = (TextView) findViewById(R.id.am_refund_btn);
        mRefundBtn.setOnClickListener(mTabBarClickListener);
        mRefundBtn.setTag(2);

        mNoticeBtn = (TextView) findViewById(R.id.am_notice_btn);
        mNoticeBtn.setOnClickListener(mTabBarClickListener);
        mNoticeBtn.setTag(3);
        mNoticeNewTV = (TextView) findViewById(R.id.am_notice_new_iv);

        mViewMap.put(R.id.am_sales_btn, mSalesBtn);
        mViewMap.put(R.id.am_data_btn, mDataBtn);
        mViewMap.put(R.id.am_refund_btn, mRefundBtn);
        mViewMap.put(R.id.am_notice_btn, mNoticeBtn);

        mCurSelectedBtnId = R.id.am_sales_btn;
        mSalesBtn.setSelected(true);
        setFragment(0);
        mCurFragmentIndex = 0;


        mMenuBtn = (ImageView) findViewById(R.id.am_menu_btn);
        mMenuBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the menu button is routed here. Its selected state picks the direction: selected
        // shows the menu with animation, otherwise the menu is hidden.
        switch (v.getId()){
            case R.id.am_menu_btn:
                if(v.isSelected()){
                    showMenu(true,true);
                }else{
                    showMenu(false,true);
                }
                break;
        }
    }

    private View mMenuView;
    /**
     * The first call, whether showing or hiding, inflates the menu from its ViewStub. When the
     * list is empty, a fresh request is sent, but it is asynchronous, so this call still renders
     * whatever the list holds now.
     */
    private void showMenu(boolean show, boolean bAnimation) {
        if(menueList == null || menueList.size() == 0){
            requestMenueList();
        }
        if(mMenuView == null){
            initMenu();
        }
        menueAdapter.notifyDataSetChanged();
        View tableView = mMenuView.findViewById(R.id.menue_layout);
        View backgroundView = mMenuView.findViewById(R.id.mm_background_layout);
        if(show){
            RecordActionUtils.onEventElementExpose(getBContext(),"","弹窗","更多应用");
            // The view is made visible before the animations start, so the slide-in and fade-in
            // are seen from their first frame.
            mMenuView.setVisibility(View.VISIBLE);
            if(bAnimation) {
                Animation aMenu = AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_bottom_in);
                tableView.startAnimation(aMenu);

                Animation aMenuBG = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha_in);
                backgroundView.startAnimation(aMenuBG);
            }
        }else{
            if(bAnimation){
                Animation aMenu = AnimationUtils.loadAnimation(MainActivity.this,R.anim.push_bottom_out);
                tableView.startAnimation(aMenu);

                Animation aMenuBG = AnimationUtils.loadAnimation(MainActivity.this,R.anim.alpha_out);
                // Setting GONE is deferred to the end of the background fade, so the slide-out
                // stays visible. Without animation, the menu is hidden at once.
                aMenuBG.setAnimationListener(new BaseAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mMenuView.setVisibility(View.GONE);
                    }
                });
                backgroundView.startAnimation(aMenuBG);
            }else{
                mMenuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * msgCode 302 is the success code for this endpoint. An unparsable body gives a null response
     * and the generic error toast. A failure code toasts the server message if it has one, or the
     * generic error otherwise.
     */
    private void requestMenueList(){
        String url = String.format(NetUrl.URL_NET_GET_MAIN_MENUE_LIST,getGUser().userid);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                MainMenueResponse response = null;
                try {
                    response = new Gson().fromJson(s, MainMenueResponse.class);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if(response == null) {
                    showToast(getString(R.string.get_data_error));
                    return;
                }
                if(response.msgCode == 302 && response.data != null) {
                    // Replaces the list in place. The menu adapter wraps this same list, so new
                    // items appear on the next notifyDataSetChanged in showMenu.
                    menueList.clear();
                    menueList.addAll(response.data);
                } else {
                    if (!TextUtils.isEmpty(response.message)) {
                        showToast(response.message);
                    } else {
                        showToast(getString(R.string.get_data_error));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
                dismissDefProgressDialog();
            }
        });
    }

    /**
     * Offers two choices keyed 0 and 1, whose ids reach the listener as the strings "0" and "1".
     * Choice 0 clears the previous selection first, because selectList is handed to the picker as
     * preselected media.
     */
    protected void showUploadImageDialog() {
        final String[] typeStr = new String[]{
                "从相册选择(拍照)",
                "我的上报"
        };
        List<GKeyValue.KeyValue> list = new ArrayList<>();
        for (int i = 0; i < typeStr.length; i++) {
            list.add(new GKeyValue.KeyValue(i, typeStr[i]));
        }
        KeyValueSelectDialog dialog = new KeyValueSelectDialog(this, list);
        dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {
            @Override
            public void onClicked(Dialog dialog, String id, String name) {
                if (id.equals("0")) {
                    if(null != selectList){
                        selectList.clear();
                    }
                    gotoSelectPic();
                }
                if (id.equals("1")) {
                    startActivity(ImagePostedListActivity.class);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a multi-select gallery of 1 to 9 images with a camera entry and compression on. The
     * result arrives in onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void gotoSelectPic() {
        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(false)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(selectList)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Only a RESULT_OK result for CHOOSE_REQUEST is handled. The picked list replaces selectList
     * and, when it is non-empty, is sent to ImageSelctedActivity as a Serializable extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        Log.i("图片-----》", media.getPath());
                    }
                    if (selectList != null && selectList.size() != 0) {
                        Intent intent = new Intent(getBContext(), ImageSelctedActivity.class);
                        intent.putExtra("selectList", (Serializable) selectList);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, which is why showMenu checks mMenuView before calling
     * this. The adapter is built over menueList itself, so refilling that list and notifying the
     * adapter updates the grid.
     */
    private void initMenu() {
        ViewStub vs = (ViewStub)findViewById(R.id.am_menu_view);
        mMenuView = vs.inflate();
        GridView gv = (GridView)mMenuView.findViewById(R.id.main_menue_grid);
        menueAdapter = new MenueGridAdapter(this,menueList);
        gv.setAdapter(menueAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The menu is hidden without animation before routing, and only if the menu button
                // is selected.
                closeMenu(false);

                MainMenueResponse.MenueItem menueItem = menueAdapter.getItem(i);
                RecordActionUtils.onEventButtonClick(getBContext(),"",menueItem.pageName,"");
                // pageId 5 (branches) and 11 (post location) first ask for location permission,
                // and 17 (image report) asks for camera and storage permission. Every other pageId
                // from 1 to 14 opens its activity directly.
                switch (menueItem.pageId){
                    case 1:
                        //绑定手表
                        startActivity(MachineActivity.class);
                        break;
                    case 3:
                        //验证码查询
                        startActivity(CaptchaActivity.class);
                        break;
                    case 2:
                        //查询家长信息密码
                        startActivity(ParentPasswordActivity.class);
                        break;
                    case 4:
                        //授权列表
                        startActivity(AuthorizationListActivity.class);
                        break;
                    case 5:
                        //分支机构
                        checkAuth(5);
                        break;
                    case 6:
                        //机型维修
                        startActivity(RepairModelActivity.class);
                        break;
                    case 7:
                        //销售查询
                        startActivity(QuerySalesActivity.class);
                        break;
                    case 8:
                        //已销售
                        startActivity(SoldActivity.class);
                        break;
                    case 9:
                        //教材查询
                        startActivity(TextbookQueryActivity.class);
                        break;
                    case 10:
                        //系统设置
                        startActivity(SettingsActivity.class);
                        break;
                    case 11:
                        //发布位置
                        checkAuth(11);
                        break;
                    case 17:
                        //图片上报
                        checkCameraWriteAuth();
                        break;
                    case 14:
                        //解绑工号
                        startActivity(UnbindWatchActivity.class);
                        break;
                    default:
                        //其他菜单打开网页
                        if(menueItem.pageId >= 12 && menueItem.pageId != 14 && menueItem.pageId != 17) {
                            Intent i1 = new Intent(getBContext(), WebPageActivity.class);
                            i1.putExtra("menueItem", menueItem);
                            startActivity(i1);
                        }
                        break;
                }
            }
        });

        View backgroundView = mMenuView.findViewById(R.id.mm_background_layout);
        // A tap on the dimmed background closes the menu with animation and clears the button's
        // selection.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMenu(false,true);
                mMenuBtn.setSelected(false);
            }
        });
    }

    /**
     * The upload dialog opens only when all three permissions are granted, so a partial grant does
     * nothing. The settings dialog appears only on a permanent denial, and an ordinary denial is
     * silent.
     */
    private void checkCameraWriteAuth() {
        XXPermissions.with(getBContext())
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            showUploadImageDialog();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showCameraWriteDialog(permissions);
                        }
                    }
                });
    }

    /**
     * Passes the denied permissions to XXPermissions.startPermissionActivity so the system
     * settings screen opens for them.
     */
    private void showCameraWriteDialog(final List<String> permissions) {
        final DefDialog defDialog = new DefDialog(getBContext(),"为保证你正常使用该功能，请前往系统设置开启拍照以及读写文件权限。",false);
        defDialog.setRightBtn("去设置",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                XXPermissions.startPermissionActivity(getBContext(),permissions);
            }
        });
        defDialog.setLeftBtn("取消",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        defDialog.dismiss();
                    }
                });
        defDialog.show();
    }

    /**
     * type is the menu pageId. 11 opens PostLocationActivity and 5 opens BranchesActivity, while
     * any other value does nothing after the grant. The denial handling matches
     * checkCameraWriteAuth.
     */
    private void checkAuth(final int type){
        XXPermissions.with(getBContext())
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            if(type == 11){
                                startActivity(PostLocationActivity.class);
                            }
                            if(type == 5){
                                startActivity(BranchesActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showDialog(permissions);
                        }
                    }
                });
    }

    /**
     * Same flow as showCameraWriteDialog, but with location-specific text.
     */
    private void showDialog(final List<String> permissions) {
        final DefDialog defDialog = new DefDialog(getBContext(),"为保证你正常使用该功能，请前往系统设置开启位置权限。",false);
        defDialog.setRightBtn("去设置",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                XXPermissions.startPermissionActivity(getBContext(),permissions);
            }
        });
        defDialog.setLeftBtn("取消",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
            }
        });
        defDialog.show();
    }

    /**
     * Hides the current fragment, then either adds the new one to am_content_layout on its first
     * visit or shows it, all in one transaction. Fragments are never removed, so each tab keeps
     * its state across switches. Every switch also records a page-exposure event for the tab.
     */
    private void setFragment(int newIndex) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment oldFragment = mFragmentMap.get(mCurFragmentIndex);
        if (null != oldFragment) {
            transaction.hide(oldFragment);
        }


        Fragment newFragment = mFragmentMap.get(newIndex);
        switch (newIndex) {
            case 0:
                if (null == newFragment) {
                    newFragment = new SalesFragment();
                    mFragmentMap.put(newIndex, newFragment);
                    transaction.add(R.id.am_content_layout, newFragment);
                } else {
                    transaction.show(newFragment);
                }
                RecordActionUtils.onEventPageExpose(getBContext(),"销售");
                break;
            case 1:
                if (null == newFragment) {
                    newFragment = new StatisticsFragment();
                    mFragmentMap.put(newIndex, newFragment);
                    transaction.add(R.id.am_content_layout, newFragment);
                } else {
                    transaction.show(newFragment);
                }
                RecordActionUtils.onEventPageExpose(getBContext(),"统计");
                break;
            case 2:
                if (null == newFragment) {
                    newFragment = new RefundFragment();
                    mFragmentMap.put(newIndex, newFragment);
                    transaction.add(R.id.am_content_layout, newFragment);
                } else {
                    transaction.show(newFragment);
                }
                RecordActionUtils.onEventPageExpose(getBContext(),"退货");
                break;
            case 3:
                if (null == newFragment) {
                    newFragment = new NoticeFragment();
                    mFragmentMap.put(newIndex, newFragment);
                    transaction.add(R.id.am_content_layout, newFragment);
                } else {
                    transaction.show(newFragment);
                }
                RecordActionUtils.onEventPageExpose(getBContext(),"通知");
                break;
            // An index outside 0-3 still hides the old fragment and is stored as current, with
            // nothing shown.
            default:
                break;

        }
        transaction.commit();
        mCurFragmentIndex = newIndex;
    }

    /**
     * The menu button's selected state is treated as "menu open". When it is not selected, nothing
     * happens.
     */
    private void closeMenu(boolean bAnimation) {
        if(mMenuBtn.isSelected()){
            showMenu(false,bAnimation);
            mMenuBtn.setSelected(false);
        }
    }

    /**
     * super.onBackPressed is not called, so Back never closes the activity directly. Confirming
     * sends the "com.client.logout" action through the sendBroadcast(String) helper.
     */
    @Override
    public void onBackPressed() {
        final DefDialog defDialog = new DefDialog(this,"确认要退出星河销售系统吗？",false);
        defDialog.setRightBtn("确 定",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                sendBroadcast("com.client.logout");
            }
        });
        defDialog.show();
    }

    private class TabBarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The menu closes on every tab tap, including a tap on the already selected tab, which
            // then returns without switching.
            closeMenu(true);
            if (v.getId() == mCurSelectedBtnId) {
                return;
            }


            // mCurSelectedBtnId is always a key of mViewMap here, because initViews sets it to the
            // sales button before any tap can arrive.
            mViewMap.get(mCurSelectedBtnId).setSelected(false);


            mCurSelectedBtnId = v.getId();
            View view = mViewMap.get(mCurSelectedBtnId);
            view.setSelected(true);
            int newIndex = (int) view.getTag();


            setFragment(newIndex);

            switch (v.getId()) {
                case R.id.am_data_btn:
                    break;
            }
        }
    }


    /**
     * A flat list in display order: each category appears as a type-0 entry, followed by its
     * products as type-1 entries, and all of them carry the category's cate_index as their mark.
     */
    public static ArrayList<Model> sModels = new ArrayList<>();
    /**
     * No error listener is given, so a failed request leaves sModels unchanged.
     */
    public void requestModels() {
        requestString(NetUrl.URL_GET_STATICS_MODEL_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseModelsResponse(s);
            }
        }, null);
    }

    /**
     * Static, so it can be called without an activity. The lists are rebuilt only for a 302
     * response with non-empty data, and anything else keeps the previous contents. For example,
     * category A with products x and y gives sModels [A(0), x(1), y(1)] and map entries x→A, y→A.
     */
    public static void parseModelsResponse(String s) {
        GModelList list = null;
        try {
            list = new Gson().fromJson(s, GModelList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != list && list.msgCode == 302 && null != list.data && list.data.size() > 0) {
            sModels.clear();
            for (GModelList.ModelData data : list.data) {
                sModels.add(new Model(0, data.p_category_name, data.p_category_id).setMark(data.cate_index));
                for (GModelList.ModelDetail detail : data.productDetailList) {
                    sModels.add(new Model(1, detail.product_name, detail.product_id).setMark(data.cate_index));
                    sModelCategoryMap.put(detail.product_id, data.p_category_id);
                }
            }
        }
    }

    /**
     * The second format argument is the fixed string "2". Only msgCode 302 updates the badge, so
     * other codes, parse failures and network errors all leave it as it was.
     */
    private void requestNotice() {
        GUser user = getGUser();
        String userID = String.valueOf(user.userid);
        String url = String.format(NetUrl.URL_GET_MESSAGE_LIST_DEFAULT, userID, "2");
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    int mesCode = jo.getInt("msgCode");
                    if (mesCode == 302) {
                        jo = jo.getJSONObject("data");
                        int totalRecords = jo.getInt("totalRecords");
                        if(totalRecords > 0){
                            mNoticeNewTV.setVisibility(View.VISIBLE);
                            mNoticeNewTV.setText(String.valueOf(totalRecords));
                        }else{
                            mNoticeNewTV.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * ArrayAdapter keeps the list object it is given rather than a copy, so this adapter reflects
     * menueList directly. The resource id is -1 because getView inflates its own item layout.
     */
    class MenueGridAdapter extends ArrayAdapter<MainMenueResponse.MenueItem>{
        public MenueGridAdapter(Context context,List arrayList){
            super(context,-1,arrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused. Child views are then looked up through ViewHolder.get on
            // each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_menue_grid_item, null);
            }

            MainMenueResponse.MenueItem model = getItem(position);
            TextView textView = ViewHolder.get(convertView, R.id.grid_title_tv);
            textView.setText(model.pageName);

            ImageView menueImge = ViewHolder.get(convertView,R.id.gride_iv);
            // The same drawable is used for the placeholder and for a failed load, so a missing or
            // broken pageIconUrl still shows an icon.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.disable_ask)
                    .error(R.drawable.disable_ask);
            Glide.with(getBContext()).load(model.pageIconUrl).apply(requestOptions).into(menueImge);
            return convertView;
        }
    }
}
