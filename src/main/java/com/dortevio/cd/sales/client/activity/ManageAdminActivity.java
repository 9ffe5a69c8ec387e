/*
 * Hosts two tabs for managing subordinate accounts: an account list and an account-creation form,
 * with each fragment's class name used as the tab tag. launch copies user id, user name and real
 * name from a ManagerInfo into extras, which onCreate stores in public fields. Every tab switch
 * recolours the indicators through updateTab and hides the soft keyboard; switching to the account
 * list also sets messageFlag and posts MSG_AccountList. Fragments can register
 * OnFragementActivityResult callbacks by position.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dortevio.cd.sales.client.manage.fragment.manageAccountList;
import com.dortevio.cd.sales.client.manage.fragment.manageCreateAccount;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 下级账号管理
 */
public class ManageAdminActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	private static final String TAG = "ManageAdminActivity";
	/** 下级账号列表 **/
	private TabHost tabhost;
	/** 首次进入时的默认选择 **/
	public int firstTab = 0;
	/** 分发 **/
	private List<OnFragementActivityResult> onFragementActivityResults = new ArrayList<OnFragementActivityResult>(
			4);
	/** userid **/
	public Long adminUserId;
	/** 账号 **/
	public String adminName;
	/** 真实姓名 **/
	public String true_Name;
	/** 切换到账号列表时置为true **/
	public boolean messageFlag;

	/**
	 * 注册一个监听
	 * 
	 * @param onFragementActivityResult
	 * @param index
	 */
	public void addOnFragementActivityResult(
			OnFragementActivityResult onFragementActivityResult, int index) {
		// List.add at an index throws if the index exceeds the current size, so callbacks must be
		// registered in index order starting from 0; inserting at an occupied index shifts later
		// entries up.
		onFragementActivityResults.add(index, onFragementActivityResult);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// Tabs are built before the change listener is attached, so selecting the initial tab does
		// not post MSG_AccountList.
		initRightTab();
		tabhost.setOnTabChangedListener(this);
		tabhost.getTabWidget().setDividerDrawable(null);

		Intent inten = getIntent();
		if (inten != null) {
			Bundle bundle = inten.getExtras();
			// When launch was given something other than a ManagerInfo, the bundle is empty, so
			// the id reads as 0 and both names as null.
			adminUserId = bundle.getLong("userid");
			adminName = bundle.getString("username");
			true_Name = bundle.getString("true_name");
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();

	}

	/**
	 * 启动管理账号页面
	 * 
	 * @param context
	 * @param object
	 */
	public static void launch(Context context, Object object) {
		Intent intent = new Intent(context, ManageAdminActivity.class);
		Bundle bundle = new Bundle();
		// Any other object type still starts the screen, only with no account extras.
		if (object instanceof ManagerInfo) {
			bundle.putLong("userid", ((ManagerInfo) object).getUserid());
			bundle.putString("username", ((ManagerInfo) object).getUserName());
			bundle.putString("true_name", ((ManagerInfo) object).getName());
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 右边的tab
	 */
	private void initRightTab() {
		// Tab order sets the indices: the account list is tab 0, which is also firstTab's default,
		// and creation is tab 1.
		addTab(manageAccountList.class.getName(), R.string.manage_Account,R.id.manage_Account);
		addTab(manageCreateAccount.class.getName(), R.string.manage_CreateAccount,R.id.manage_CreateAccount);
		tabhost.setCurrentTab(firstTab);
		updateTab(tabhost);
	}

	private void updateTab(final TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundResource(R.color.account_bar_clk_clor);
				// Records the highlighted index in firstTab, so the field tracks the last selected
				// tab, not just the first.
				firstTab = i;
			} else {
				view.setBackgroundResource(R.color.account_bar_clor);
			}
		}
	}

	private View addTab(String strTag, int textResId, int viewId) {
		// setup must run before addTab on a TabHost found by id; it is called once for each tab
		// added.
		tabhost.setup();
		TabHost.TabSpec tabSpec = tabhost.newTabSpec(strTag);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.manager_top_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(textResId);
		// The indicator is the inflated custom view, and the content is an existing view inside
		// this layout, picked by id.
		tabSpec.setIndicator(view).setContent(viewId);
		tabhost.addTab(tabSpec);
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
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

	@Override
	public void onTabChanged(String TabId) {
		updateTab(tabhost);
		// 取消键盘显示
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tabhost.getApplicationWindowToken(), 0);

		// Tags are fragment class names, so this matches only the account list tab; the creation
		// tab does nothing beyond recolouring and hiding the keyboard.
		if (TabId.endsWith(manageAccountList.class.getName())) {//账号列表
			Log.v(TAG, "---------------onTabChanged---------adminUserId="+adminUserId);
			messageFlag = true;
			dismissProgressDialog();
			AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG_AccountList), 100, new Object[0]);
		}
	}
}
