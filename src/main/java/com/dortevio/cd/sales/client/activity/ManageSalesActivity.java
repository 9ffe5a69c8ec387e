/*
 * Hosts two tabs, sales totals and subordinate sales, each showing a content view inside the
 * TabHost and tagged with a fragment class name. onCreate builds the tabs through initRightTab
 * before registering the change listener, then reads the ManagerInfo extra that launch attaches.
 * On every tab change updateTab recolors the indicators and records the selected index in
 * firstTab, and the soft keyboard is hidden. Selecting the totals tab also posts an
 * MSG_SearSaleTotal callback event through AndroidEventManager. Fragments register themselves here
 * through addOnFragementActivityResult.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.listener.OnFragementActivityResult;
import com.dortevio.cd.sales.client.local.ManagerInfo;
import com.dortevio.cd.sales.client.manage.fragment.manageSalesSub;
import com.dortevio.cd.sales.client.manage.fragment.manageSalesTotal;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 新统计销售情况Activity
 */
public class ManageSalesActivity extends BaseActivity implements TabHost.OnTabChangeListener
{
	/**
	 * 上级子页Activity传过来的用户信息
	 */
	public ManagerInfo manageinfo;
	/**
	 * Set true only when the totals tab is selected; nothing in this class resets it.
	 */
	public boolean messageFlag;
	private TabHost tabhost;

	/**
	 * Index selected when the tabs are built; updateTab overwrites it with the current index, so
	 * it tracks the last selection.
	 */
	public int firstTab = 0;

	/**
	 * 当前接入的fragment
	 */
	private List<OnFragementActivityResult> onFragementActivityResults = new ArrayList<OnFragementActivityResult>(4);

	/**
	 * 把一个fragment 添加到当前Activity中
	 * @param onFragementActivityResult
	 */
	public void addOnFragementActivityResult(OnFragementActivityResult onFragementActivityResult, int index)
	{
		// List.add(index, ...) shifts later entries and throws IndexOutOfBoundsException when
		// index exceeds the current size, so fragments must register with indexes from 0 upward
		// and without gaps; the initial capacity of 4 does not cap the size.
		onFragementActivityResults.add(index, onFragementActivityResult);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		tabhost = (TabHost) findViewById(android.R.id.tabhost);

		// Tabs are built before the listener is set on the next line, so the initial setCurrentTab
		// inside initRightTab does not reach onTabChanged and posts no event.
		initRightTab();
		tabhost.setOnTabChangedListener(this);
		tabhost.getTabWidget().setDividerDrawable(null);
		Intent intent = getIntent();
		if (intent != null)
		{
			// manageinfo stays null when the extra is absent.
			manageinfo = (ManagerInfo) intent.getSerializableExtra("manageinfo");
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 跳转方式
	 * 
	 * @param context
	 * @param object 上一个activity的数据集合
	 */
	public static void launch(Context context, Object object)
	{
		Intent intent = new Intent(context, ManageSalesActivity.class);
		// Any other object, null included, starts the screen without the extra.
		if (object instanceof ManagerInfo)
		{
			ManagerInfo manageinfo = (ManagerInfo) object;
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("manageinfo", manageinfo);
			intent.putExtras(mBundle);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化右侧导航栏
	 */
	private void initRightTab()
	{
		// Each tag is the fragment's full class name, which onTabChanged matches on; the order
		// here makes totals index 0 and the subordinate tab index 1.
		addTab(manageSalesTotal.class.getName(), R.string.manage_SalesTotal, R.id.manage_SalesTotal);

		addTab(manageSalesSub.class.getName(), R.string.manage_SubSales, R.id.manage_SalesSub);

		tabhost.setCurrentTab(firstTab);
		updateTab(tabhost);
	}

	/**
	 * 横向tab 选中 Table
	 * @param tabHost
	 */
	private void updateTab(final TabHost tabHost)
	{

		// Example: with tab 1 current, child 1 gets the selected color, child 0 the normal one,
		// and firstTab becomes 1.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			View view = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i)
			{
				view.setBackgroundResource(R.color.account_bar_clk_clor);
				firstTab = i;
			}
			else
			{
				view.setBackgroundResource(R.color.account_bar_clor);
			}
		}
	}

	/**
	 * 添加Tab键
	 * @param strTag
	 * @param textResId
	 * @param viewId
	 * @return
	 */
	private View addTab(String strTag, int textResId, int viewId)
	{
		// TabHost.setup must run before addTab when the TabHost is found by id; here it runs again
		// for each tab added.
		tabhost.setup();
		TabHost.TabSpec tabSpec = tabhost.newTabSpec(strTag);
		View view = LayoutInflater.from(this).inflate(R.layout.manager_top_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(textResId);
		// setContent(viewId) uses an existing child view with that id as the tab body, so both ids
		// must exist inside the TabHost in the layout.
		tabSpec.setIndicator(view).setContent(viewId);
		tabhost.addTab(tabSpec);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

	@Override
	public void onEventRunEnd(Event event)
	{
		super.onEventRunEnd(event);

	}

	/**
	 * Setting the properties of the Activity
	 */
	@Override
	protected void onInitAttribute(BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		ba.setHasNavigationBar(false);
	}

	@Override
	public void onTabChanged(String tabId)
	{
		updateTab(tabhost);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs on every switch, so a keyboard opened on one tab does not stay over the other.
		imm.hideSoftInputFromWindow(tabhost.getApplicationWindowToken(), 0); //强制隐藏键盘
		// Only the totals tab posts the event, after dismissing any open progress dialog; choosing
		// the subordinate tab only recolors the tabs and hides the keyboard.
		if (tabId.endsWith(manageSalesTotal.class.getName()))
		{
			messageFlag = true;
			dismissProgressDialog();
			AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG_SearSaleTotal), 100,
					new Object[0]);
		}
	}
}
