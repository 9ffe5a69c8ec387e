/*
 * Main screen with three tabs, for sales registration, return registration and the sales report,
 * plus a button that opens user settings. onCreate builds the tabs with addTab. updateTab recolors
 * the tab indicators and records the selected index in firstTab. onRestart uses that index to
 * refresh the report's daily data with an MSG_SalesDataOneDay callback event, which onTabChanged
 * also posts when the report tab is selected. scanBar opens the scanner, and onActivityResult
 * stores the returned code in the public scanResult field.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.fragment.SalesRegister;
import com.dortevio.cd.sales.client.fragment.SalesReturnRegister;
import com.dortevio.cd.sales.client.fragment.SalesTable;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import zxing.CaptureActivity;

/*
* 主界面
* */
public class SalesMainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    private TabHost tabHost;
    /**
     * Index of the selected tab, kept current by updateTab; 2 is the sales report because it is
     * added third.
     */
    public  int firstTab = 0;
    /**
     * Last scanned code; stays "" until a scan returns, and an empty result is stored too.
     */
    public String scanResult="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        initRightTab();
        tabHost.setOnTabChangedListener(this);
        // Removes the divider drawn between tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);
        findViewById(R.id.usersetting).setOnClickListener(this);
        isBackKeyDouble = true;
    }

    @Override
    protected void onRestart() {//当前为销售报表页时刷新当日销售数据
        super.onRestart();
        // Only refreshes when the report tab was the one showing before the activity was stopped.
        if (firstTab == 2) {
            AndroidEventManager.getInstance().postEvent(
                    new CallbackEvent(EventCode.MSG_SalesDataOneDay), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read. An empty code is still stored in scanResult, but the
        // user gets a toast.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            this.scanResult=scanResult;
            if (scanResult.length()<1)
                toastManager.show("条码解析出错，请重试");
        }
    }

    private void initRightTab() {
        addTab(SalesRegister.class.getName(), R.drawable.salesioc, R.string.SalesRegister, R.id.SalesRegister);
        addTab(SalesReturnRegister.class.getName(), R.drawable.backreturnioc, R.string.SalesReturnRegister, R.id.SalesReturnRegister);
        addTab(SalesTable.class.getName(), R.drawable.salestableioc, R.string.SalesTable, R.id.SalesTable);

        // The change listener is attached only after this method returns, so updateTab is called
        // directly to color the initial selection.
        tabHost.setCurrentTab(firstTab);
        updateTab(tabHost);
    }

    private void updateTab(final TabHost tabHost) {
        // The selected indicator gets bar_clor and the others C666666, and the loop also writes
        // the selected index into firstTab.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            if (tabHost.getCurrentTab() == i) {
                view.setBackgroundDrawable(getResources().getDrawable(R.color.bar_clor));
                firstTab = i;
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(R.color.C666666));
            }
        }
    }
    public void scanBar() {
        // 定义一个要跳转的Intent对象，这里是CaptureActivity类
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // 启动这个Activity
        startActivityForResult(openCameraIntent, 0);
    }
    /**
     * Builds a tab tagged with the fragment's class name, using a custom indicator view, and shows
     * the layout view with viewId as its content.
     */
    private View addTab(String strTag, int imageSelectorResId, int textResId, int viewId) {
        tabHost.setup();//调用setup方法完成初始化设置
        // 设置tab要显示的View，可添加多个
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(strTag);// 创建一个tabSpec,它封装了tab标签信息,并指定 Tab标签
        View view = LayoutInflater.from(this).inflate(R.layout.manager_right_tab_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tab_image);
        iv.setImageResource(imageSelectorResId);
        TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(textResId);

        tabSpec.setIndicator(view).setContent(viewId);//设置tab标签展示形式
        tabHost.addTab(tabSpec);//添加到TabHost中
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.usersetting) {//个人设置
            salesSettingActivity.launch(this);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
    }

    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.setHasNavigationBar(false);
    }

    /**
     * 启动类
     * @param activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SalesMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onTabChanged(String tabId) {
        updateTab(tabHost);
        // Tab tags are class names, so a suffix match on SalesTable identifies the report tab.
        if (tabId.endsWith(SalesTable.class.getName()))
        {//切换到销售报表时刷新当日销售数据
            AndroidEventManager.getInstance().postEvent(
                    new CallbackEvent(EventCode.MSG_SalesDataOneDay), 0);

        }

    }
}
