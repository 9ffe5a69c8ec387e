/*
 * Shows sales statistics for a chosen user, area and machine selection, fetched by one of three
 * HTTP requests and shown as a total plus a list or a line chart. onCreate copies the launch
 * extras into the inherited selection state, then getDataBaseFromInterface hides every result
 * view, picks the request from menuTop and posts it through the event manager. The reply arrives
 * in onEventRunEnd, which parses the JSON, handles the two error codes and reveals only the view
 * that fits the reply. The period tabs and the overridden view-mode and list callbacks all reload
 * through getDataBaseFromInterface, and the flag field carries the chosen period from onClick into
 * the trend request.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeson.swipe.view.XListView;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.CurSalesAdapter;
import com.dortevio.cd.sales.client.entity.CategoryRate;
import com.dortevio.cd.sales.client.entity.Categorysales;
import com.dortevio.cd.sales.client.entity.GetSalesForTimeData;
import com.dortevio.cd.sales.client.entity.GrowthTrend;
import com.dortevio.cd.sales.client.entity.ProductRate;
import com.dortevio.cd.sales.client.entity.RateOfStat;
import com.dortevio.cd.sales.client.entity.net.HttpGetCategorySales;
import com.dortevio.cd.sales.client.entity.net.HttpGetRateOfStat;
import com.dortevio.cd.sales.client.entity.net.HttpGetSalesForTime;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.tu.androidcharts.LineView;
import com.dortevio.cd.sales.client.tu.androidcharts.PieView;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.views.WatermarkView;

import java.util.ArrayList;
import java.util.List;

public class CurSalesActivity extends BaseLeftAndRightSlideActivity {
    private int randomint = 10;

    /**
     * Pull-to-refresh list that shows product, category or period rows; it is assigned in
     * initPublicView, not in onCreate.
     */
    private XListView barShow;
    private CurSalesAdapter lowerSalesAdapter;

    /**
     * Looked up again from the layout each time a trend reply is drawn with menuTypeChoose 0.
     */
    private LineView lineView;
    private PieView pieView;

    private TextView tvDay;
    private TextView tvMoth;
    private TextView tvWeek;
    private TextView tvQuarter;

    private HorizontalScrollView horizontalScrollView;

    /**
     * Selected period tab: 0 day, 1 week, 2 month, 3 quarter, set in onClick and sent as timeTag
     * with the trend request; it starts on the day tab.
     */
    private int flag = 0;
    private LinearLayout linYearOrMothOrDayLayout;

    /**
     * Reads the launch extras, binds the period tabs, then sends the first request; every later
     * reload goes through getDataBaseFromInterface as well.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing isAdmin extra defaults to true, so the activity falls back to the signed-in
        // userId; curUserId from the intent is only used when isAdmin is false.
        if (intent.getBooleanExtra("isAdmin", true)) {
            curUserId = userId;
            isAdmin = true;
        } else {
            curUserId = intent.getStringExtra("curUserId");
            isAdmin = false;
        }
        curUserName = intent.getStringExtra("otherName");
        areaid = intent.getLongExtra("areaid", 0);
        level = intent.getIntExtra("level", 0);
        String choosedCategory = intent.getStringExtra("choosedCategory");
        String choosedType = intent.getStringExtra("choosedType");

        // Only when both the category and the type extras are non-empty does the passed selection
        // replace the inherited one; otherwise the base class selection stays as it was.
        if (null != choosedCategory && choosedCategory.length() > 0 && null != choosedType && choosedType.length() > 0) {
            chooseMachineTypeId = choosedCategory;
            chooseMachineId = choosedType;
            super.initMachineIdsAndTypeIds();
        }

        lowerSalesAdapter = new CurSalesAdapter(this);
        // barShow is only assigned in initPublicView, so that must already have run before this
        // line or the call fails on a null list.
        barShow.setAdapter(lowerSalesAdapter);

        pieView = (PieView) findViewById(R.id.pie_view);

        tvDay = (TextView) findViewById(R.id.tvchooseDay);
        tvMoth = (TextView) findViewById(R.id.tvchooseMoth);
        tvWeek = (TextView) findViewById(R.id.tvchooseweek);
        tvQuarter = (TextView) findViewById(R.id.tvchoosequarter);

        tvDay.setOnClickListener(this);
        tvMoth.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvQuarter.setOnClickListener(this);

        linYearOrMothOrDayLayout = (LinearLayout) findViewById(R.id.chooseyearmothday);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

        // A blank or whitespace-only name leaves the navigation bar with only the title set in
        // onInitAttribute.
        if (null != curUserName && curUserName.trim().length() > 0) {
            baseAttribute.addTextViewInNavigationBar(curUserName);
        }

        getDataBaseFromInterface();//获取数据
    }


    /**
     * Sets the watermark from the stored login info and configures the list so a pull-down refresh
     * ends after a one-second delay.
     */
    @Override
    public void initPublicView() {
        super.initPublicView();
        WatermarkView watermarkView = (WatermarkView) findViewById(R.id.layout_cur_sales_watermark);
        // Stored user info is parsed on every call, and getCellPhone is called on the result
        // without a null check, so a value that does not parse into a LoginResult stops this
        // method here.
        LoginResult loginResult = SystemUtils.jsonToObject(sPreferences.getString("KEY_userallInfo", ""), LoginResult.class);
        String cellPhone = loginResult.getCellPhone();

        if (!TextUtils.isEmpty(cellPhone)) {
            watermarkView.setText(cellPhone);
        }

        barShow = (XListView) findViewById(R.id.listviewSalesAllcount);
        // Loading more is switched off, so only the refresh path below is reachable through a pull
        // gesture.
        barShow.setPullLoadEnable(false);
        barShow.setPullRefreshEnable(true);
        barShow.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The sleep runs off the main thread; onPostExecute then runs on the main thread,
                // where stopping the refresh indicator on the list is allowed.
                new AsyncTask<Void, Void, Void>() {
                    protected void onPostExecute(Void result) {

                        barShow.stopRefresh();

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        SystemClock.sleep(1000);
                        // Sends what = 1 to netHandler from the background thread; the message is
                        // handled on that handler's own thread, not here.
                        Message messageReceiveObj = netHandler.obtainMessage();
                        messageReceiveObj.what = 1;
                        messageReceiveObj.sendToTarget();
                        return null;
                    }
                }.execute();

            }

            @Override
            public void onLoadMore() {
                // Mirrors the refresh task without sending a message, so it only stops the
                // load-more indicator after one second.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        SystemClock.sleep(1000);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        barShow.stopLoadMore();
                    }
                }.execute();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * clickedViewId is read only after super.onClick, which is expected to set it; each period tab
     * stores its flag and reloads, and other views change nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickedViewId == R.id.tvchooseDay) {
            flag = 0;
            getDataBaseFromInterface();
        } else if (clickedViewId == R.id.tvchooseweek) {
            flag = 1;
            getDataBaseFromInterface();
        } else if (clickedViewId == R.id.tvchooseMoth) {
            flag = 2;
            getDataBaseFromInterface();
        } else if (clickedViewId == R.id.tvchoosequarter) {
            flag = 3;
            getDataBaseFromInterface();
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);

        if (eventCode == EventCode.HTTPGET_getRateOfStat) {
            HttpGetEvent myEvent = (HttpGetEvent) event;

            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpGetRateOfStat myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpGetRateOfStat.class);
                if (myEntity != null) {
                    // The server's own message is shown and the reply is dropped, so the views
                    // hidden by getDataBaseFromInterface stay hidden and the total stays at 0.
                    if (myEntity.getMsgCode() == 225) {//参数错误
                        toastManager.show(myEntity.getMessage());
                        return;
                    }
                    //session过期
                    if (myEntity.getMsgCode() == 314) {
                        // The toast comes before the re-login event, and returning here keeps any
                        // stale data from being drawn.
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[]{});
                        return;
                    }

                    RateOfStat rateOfStat = myEntity.getData();

                    if (rateOfStat != null) {
                        // With menuTypeChoose 0 the total is sales money with its fraction
                        // dropped, so 1234.56 is shown as ¥1234; any other mode shows the count
                        // total unchanged.
                        if (menuTypeChoose == 0) {
                            tvShowAllCount.setText("¥" + rateOfStat.getTotalSales().intValue());
                        } else {
                            tvShowAllCount.setText("" + rateOfStat.getTotal());
                        }

                        List<ProductRate> productRates = rateOfStat.getProductRate();

                        // Setting the show type before replaceAll makes the new rows render in the
                        // current mode.
                        lowerSalesAdapter.setShowType(menuTypeChoose);
                        lowerSalesAdapter.replaceAll(productRates);

                        barShow.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (eventCode == EventCode.HTTPGET_getCategorySales) {
            HttpGetEvent myEvent = (HttpGetEvent) event;

            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpGetCategorySales myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpGetCategorySales.class);

                if (myEntity != null) {
                    if (myEntity.getMsgCode() == 225) {//参数错误
                        toastManager.show(myEntity.getMessage());
                        return;
                    }
                    //session过期
                    if (myEntity.getMsgCode() == 314) {
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[]{});
                        return;
                    }
                    Categorysales categorysales = myEntity.getData();

                    // A missing data object returns before the total is updated, leaving the 0 set
                    // by getDataBaseFromInterface.
                    if (categorysales == null) return;
                    if (menuTypeChoose == 0) {
                        tvShowAllCount.setText("¥" + categorysales.getTotalSales().intValue());
                    } else {
                        tvShowAllCount.setText("" + categorysales.getTotal());
                    }

                    List<CategoryRate> subCategoryRates = categorysales.getCategoryRate();
                    // A null rate list becomes an empty one, so the loop below is skipped and the
                    // adapter receives an empty list.
                    if (subCategoryRates == null) subCategoryRates = new ArrayList<CategoryRate>();

                    List<ProductRate> productRates = new ArrayList<ProductRate>();

                    // Each category is copied into a ProductRate so the same adapter renders
                    // categories and products; null entries are skipped, a null percent becomes
                    // "0" and a null name becomes "".
                    for (CategoryRate ct : subCategoryRates) {
                        if (ct == null) continue;

                        ProductRate pr = new ProductRate();

                        pr.setPercent(null == ct.getPercent() ? "0" : ct.getPercent());
                        pr.setProductname(null == ct.getP_category_name() ? "" : ct.getP_category_name());
                        pr.setTotal(ct.getTotal());
                        pr.setSalesPercent(ct.getSalesPercent());
                        pr.setTotalSales(ct.getTotalSales());

                        productRates.add(pr);
                    }
                    barShow.setVisibility(View.VISIBLE);
                    lowerSalesAdapter.setShowType(menuTypeChoose);
                    lowerSalesAdapter.replaceAll(productRates);
                }
            }
        } else if (eventCode == EventCode.HTTPPUT_getSalesForTime) {
            HttpGetEvent myEvent = (HttpGetEvent) event;

            if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
                HttpGetSalesForTime myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), HttpGetSalesForTime.class);
                if (myEntity != null) {
                    if (myEntity.getMsgCode() == 225) {//参数错误
                        toastManager.show(myEntity.getMessage());
                        return;
                    }
                    //session过期
                    if (myEntity.getMsgCode() == 314) {
                        toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0, new Object[]{});
                        return;
                    }
                    GetSalesForTimeData salesForTimeData = myEntity.getData();

                    if (salesForTimeData != null) {

                        // The trend total is always shown as a plain number, without the currency
                        // sign used by the other two replies.
                        tvShowAllCount.setText("" + salesForTimeData.getTotal());

                        // A null trend returns after the total is set, leaving the chart and the
                        // list hidden.
                        if (salesForTimeData.getGrowthTrend() == null) return;
                        // 类型0画折线图，其它类型按列表显示
                        if (menuTypeChoose == 0) {
                            ArrayList<Integer> dataList2 = new ArrayList<Integer>();//一个有颜色的线上的所有数值集合描述

                            // Values and labels are built in two passes that skip the same null
                            // entries, so the nth value always lines up with the nth time label.
                            for (GrowthTrend gt : salesForTimeData.getGrowthTrend()) {
                                if (gt == null) continue;
                                // The cast drops any fraction of the total, so 12.9 is plotted as
                                // 12.
                                dataList2.add((int) gt.getTotal());
                            }

                            ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
                            dataLists.add(dataList2);

                            lineView = (LineView) findViewById(R.id.line_view);
                            ArrayList<String> bottomTextList = new ArrayList<String>();

                            for (GrowthTrend gt : salesForTimeData.getGrowthTrend()) {
                                if (gt == null) continue;
                                bottomTextList.add(gt.getTime());
                            }
                            int myCount = bottomTextList.size();
                            // Labels are padded with empty strings up to eight: a five-point trend
                            // gets three blank labels, giving eight labels for five values, while
                            // eight or more points get no padding.
                            if (myCount < 8) {
                                for (int i = 0; i < (8 - myCount); i++) {
                                    bottomTextList.add("");
                                }
                            }
                            // The tab row and the scroll container are revealed only here, so the
                            // chart and the period tabs appear only when a trend reply with
                            // menuTypeChoose 0 arrives.
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linYearOrMothOrDayLayout.setVisibility(View.VISIBLE);

                            lineView.setBottomTextList(bottomTextList);

                            lineView.setDrawDotLine(true);    //if hide dot line ,set false
                            lineView.setShowPopup(3);


                            lineView.setDataList(dataLists);
                        } else {
                            // Other modes list each period as a row, using its time as the row
                            // name (or "" if null) and "0" for a missing percent; sales money is
                            // not copied into these rows.
                            List<ProductRate> productRates = new ArrayList<ProductRate>();

                            for (GrowthTrend ct : salesForTimeData.getGrowthTrend()) {
                                if (ct == null) continue;

                                ProductRate pr = new ProductRate();

                                pr.setPercent(null == ct.getPercent() ? "0" : ct.getPercent());
                                pr.setProductname(null == ct.getTime() ? "" : ct.getTime());
                                pr.setTotal(ct.getTotal());

                                productRates.add(pr);
                            }
                            lowerSalesAdapter.replaceAll(productRates);
                            barShow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the screen a back button and the cur_sales title before any user name is added in
     * onCreate.
     */
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.setHasBackButton(true);
        ba.setTextViewInNavigationBarStringId(R.string.cur_sales);
    }

    /**
     * Starts the activity with the extras onCreate reads back; the keys here must stay the same as
     * those in onCreate.
     */
    public static void launch(Context context, boolean isAdmin, String useridString, long areaid, int level, String otherName, String choosedCategory, String choosedType) {
        Intent intent = new Intent(context, CurSalesActivity.class);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("curUserId", useridString);
        intent.putExtra("areaid", areaid);
        intent.putExtra("level", level);
        intent.putExtra("otherName", otherName);
        intent.putExtra("choosedCategory", choosedCategory);
        intent.putExtra("choosedType", choosedType);
        context.startActivity(intent);
    }

    /**
     * Central reload: resets the total, hides every result view, updates the tab colours, works
     * out the machine selection and sends exactly one request picked by menuTop.
     */
    @Override
    public void getDataBaseFromInterface() {
        super.getDataBaseFromInterface();
        // The total is reset and every result view hidden first, so if the reply fails or carries
        // an error code the screen shows 0 and nothing else.
        tvShowAllCount.setText("0");
        linYearOrMothOrDayLayout.setVisibility(View.GONE);
        horizontalScrollView.setVisibility(View.GONE);
        pieView.setVisibility(View.GONE);
        barShow.setVisibility(View.GONE);

        showPigOrBar(menuTypeChoose);

        // Tab colours change only in trend mode (menuTop 3); the selected tab gets R.color.C663310
        // and the other three get R.color.Cf39727, and a flag outside 0 to 3 leaves them as they
        // were.
        if (menuTop == 3) {
            switch (flag) {
                case 0://日
                    tvDay.setBackgroundResource(R.color.C663310);
                    tvMoth.setBackgroundResource(R.color.Cf39727);
                    tvWeek.setBackgroundResource(R.color.Cf39727);
                    tvQuarter.setBackgroundResource(R.color.Cf39727);
                    break;
                case 1://周
                    tvDay.setBackgroundResource(R.color.Cf39727);
                    tvMoth.setBackgroundResource(R.color.Cf39727);
                    tvWeek.setBackgroundResource(R.color.C663310);
                    tvQuarter.setBackgroundResource(R.color.Cf39727);
                    break;
                case 2://月
                    tvDay.setBackgroundResource(R.color.Cf39727);
                    tvMoth.setBackgroundResource(R.color.C663310);
                    tvWeek.setBackgroundResource(R.color.Cf39727);
                    tvQuarter.setBackgroundResource(R.color.Cf39727);
                    break;
                case 3://季度
                    tvDay.setBackgroundResource(R.color.Cf39727);
                    tvMoth.setBackgroundResource(R.color.Cf39727);
                    tvWeek.setBackgroundResource(R.color.Cf39727);
                    tvQuarter.setBackgroundResource(R.color.C663310);
                    break;
                default:
                    break;

            }
        }
        // Slashes in the shown dates become dashes before they go into the query string, so a/b/c
        // is sent as a-b-c.
        startTime = tvStartTime.getText().toString().replace("/", "-");
        endTime = tvEndTime.getText().toString().replace("/", "-");

        String myMachineIdString, myMachineTypeIdString;

        // The explicit selection from the launch extras wins only when both ids are non-empty;
        // otherwise the inherited id strings are sent.
        if (chooseMachineId.length() > 0 && chooseMachineTypeId.length() > 0) {
            myMachineIdString = chooseMachineId;
            myMachineTypeIdString = chooseMachineTypeId;
        } else {
            myMachineIdString = machineIdString;
            myMachineTypeIdString = machineTypeIdString;
        }

        // countType is 1 only for menuTypeChoose 0 and 0 for every other mode, matching the money
        // total and the count total shown in the reply handlers.
        int countType = 0;
        if (menuTypeChoose == 0) countType = 1;

        // menuTop 1 asks for product rates, 2 for category sales and 3 for the sales trend; any
        // other value sends no request, leaving every result view hidden.
        if (menuTop == 1) {
            getRateOfStat(myMachineIdString, startTime, endTime, areaid, isAdmin, curUserId, 1, level, countType);
        }
        if (menuTop == 2) {
            getCategorySales(myMachineTypeIdString, myMachineIdString, startTime, endTime, areaid, curUserId, isAdmin, 1, level, countType);
        }
        if (menuTop == 3) {
            getSalesForTime(myMachineTypeIdString, myMachineIdString, startTime, endTime, areaid, curUserId, level, flag, 1, isAdmin);
        }
    }

    /**
     * The adapter is handed a null list before reloading, so rows built for the previous view mode
     * are replaced before the new reply arrives.
     */
    @Override
    public void chooseShowBar() {
        super.chooseShowBar();
        lowerSalesAdapter.replaceAll(null);
        getDataBaseFromInterface();
    }

    @Override
    public void chooseShowPig() {
        super.chooseShowPig();
        lowerSalesAdapter.replaceAll(null);
        getDataBaseFromInterface();
    }

    @Override
    public void showTrendList() {
        super.showTrendList();
        getDataBaseFromInterface();
    }

    /**
     * The dates are read from the text views here as well as in getDataBaseFromInterface, so
     * startTime and endTime are already set when the base class method returns.
     */
    @Override
    public void showCategoryList() {
        super.showCategoryList();
        startTime = tvStartTime.getText().toString().replace("/", "-");
        endTime = tvEndTime.getText().toString().replace("/", "-");

        getDataBaseFromInterface();
    }

    /**
     * The result views are hidden right after the base class switches lists, before the request is
     * sent again.
     */
    @Override
    public void showMachinelist() {
        super.showMachinelist();
        horizontalScrollView.setVisibility(View.GONE);
        pieView.setVisibility(View.GONE);
        barShow.setVisibility(View.GONE);
        linYearOrMothOrDayLayout.setVisibility(View.GONE);
        getDataBaseFromInterface();
    }
}
