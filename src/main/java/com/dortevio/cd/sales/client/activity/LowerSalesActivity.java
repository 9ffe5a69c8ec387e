/*
 * Shows one person's subordinates with their sales for the chosen date range and machine filter in
 * a pull-to-refresh list. onCreate picks whose subordinates to count and the machine filter from
 * the launch extras. getDataBaseFromInterface then clears the display and requests the
 * getSalesForPeople statistics, and onEventRunEnd fills the total and a new adapter from the
 * reply. Switching mode through chooseShowBar or chooseShowPig empties the list and repeats the
 * request. Most of the state used here (menuTypeChoose, curUserId, the machine ids) lives in
 * fields inherited from the base activity.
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

import com.jeson.swipe.view.XListView;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.LowerSalesAdapter;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.SalesForPeopleData;
import com.dortevio.cd.sales.client.manage.entity.net.HttpSalesForPeople;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.views.WatermarkView;

/**
 * 下级人员的销售统计界面：列出 curUserId 的每个下级的销量，可再进入某个下级的下级
 */
public class LowerSalesActivity extends BaseLeftAndRightSlideActivity {
	private XListView barShow;
	private LowerSalesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// As in AddressSalesActivity: an admin launch uses the logged-in userId, any other reads
		// curUserId from the extra.
		isAdmin = intent.getBooleanExtra("isAdmin", true);
		// A launch without the isAdmin extra defaults to true, so it counts the logged-in user's
		// subordinates.
		if (isAdmin) {
			curUserId = userId;
		} else {
			curUserId = intent.getStringExtra("curUserId");
		}
		curUserName = intent.getStringExtra("userName");
		String choosedCategory = intent.getStringExtra("choosedCategory");
		String choosedType = intent.getStringExtra("choosedType");
		// Both extras must be non-empty to replace the filter; with only one of them set, the
		// inherited machine selection is kept.
		if (!TextUtils.isEmpty(choosedCategory) && !TextUtils.isEmpty(choosedType)) {
			chooseMachineTypeId = choosedCategory;
			chooseMachineId = choosedType;
			super.initMachineIdsAndTypeIds();
		}
		rlManagePigAndBar.setVisibility(View.VISIBLE);
		myLinearLayoutDistribute.setVisibility(View.GONE);
		// A name made only of whitespace is not added to the title.
		if (curUserName != null && curUserName.trim().length() > 0) {
			baseAttribute.addTextViewInNavigationBar(curUserName);
		}
		getDataBaseFromInterface();
	}

	@Override
	public void initPublicView() {
		super.initPublicView();
		WatermarkView watermark = (WatermarkView) findViewById(R.id.layout_lower_sales_watermark);
		LoginResult loginResult = SystemUtils.jsonToObject(sPreferences.getString("KEY_userallInfo", ""), LoginResult.class);
		// The watermark shows the phone number from the cached login JSON. When that yields no
		// object or no phone number, the watermark text is left unchanged.
		if (loginResult != null && !TextUtils.isEmpty(loginResult.getCellPhone()))
			watermark.setText(loginResult.getCellPhone());
		barShow = (XListView) findViewById(R.id.listviewSalesAllcount);
		barShow.setPullLoadEnable(false);
		barShow.setPullRefreshEnable(true);
		barShow.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The task only waits a second off the main thread and then sends netHandler a
				// message with what = 1. The refresh indicator is stopped in onPostExecute on the
				// main thread, whatever the handler does with the message.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						SystemClock.sleep(1000);
						Message messageReceiveObj = netHandler.obtainMessage();
						messageReceiveObj.what = 1;
						messageReceiveObj.sendToTarget();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						barShow.stopRefresh();
					}
				}.execute();
			}

			@Override
			public void onLoadMore() {
				// Loading more is disabled above, so this only resets the footer if it is ever
				// triggered.
				barShow.stopLoadMore();
			}
		});
	}

	@Override
	public void onEventRunEnd(Event eventResult) {
		super.onEventRunEnd(eventResult);
		if (eventCode == EventCode.HTTPPUT_getSalesForPeople) {/* 得到下级人员销售统计数据 */
			HttpGetEvent myEvent = (HttpGetEvent) eventResult;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpSalesForPeople myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
						HttpSalesForPeople.class);
				if (myEntity != null) {
					if (adapter != null) {
						// The old rows are cleared before the message code is checked, so an error
						// reply also leaves the list empty.
						adapter.clear();
					}
					// Code 225 shows the server's own message. Code 314 shows a notice and posts
					// MSG__Re_Login with no delay; on the main thread, that callback reaches its
					// listeners before this method returns.
					if (myEntity.getMsgCode() == 225) {
						toastManager.show(myEntity.getMessage());
					} else if (myEntity.getMsgCode() == 314) {
						toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0);
					} else {
						SalesForPeopleData peopleData = myEntity.getData();
						if (peopleData != null) {
							// 金额模式显示整数金额，数量模式显示台数
							if (menuTypeChoose == 0) {
								// intValue drops the fraction, so a total of 1234.56 shows as
								// "¥1234". Count mode shows the plain unit total.
								tvShowAllCount.setText("¥" + peopleData.getTotalSales().intValue());
							} else {
								tvShowAllCount.setText("" + peopleData.getTotal());
							}
							barShow.setVisibility(View.VISIBLE);
							// A new adapter is built for each reply so it carries the current
							// filter ids and display mode. replaceAll then copies the people list
							// in, and a null list gives an empty view.
							adapter = new LowerSalesAdapter(this, chooseMachineTypeId, chooseMachineId, menuTypeChoose);
							barShow.setAdapter(adapter);
							adapter.replaceAll(peopleData.getPeopleCountList());
						}
					}
				}
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasBackButton(true);
		ba.setTextViewInNavigationBarStringId(R.string.lower_sales_show);
	}

	/**
	 * @param isAdmin true 时统计登录者本人的下级，否则统计 userid 的下级
	 * @param userName 显示在标题栏上的人名
	 */
	public static void launch(Context context, boolean isAdmin, String userid, String userName, String choosedCategory,
			String choosedType) {
		// curUserId is stored even for an admin launch, but onCreate ignores it when isAdmin is
		// true.
		Intent intent = new Intent(context, LowerSalesActivity.class);
		intent.putExtra("isAdmin", isAdmin);
		intent.putExtra("curUserId", userid);
		intent.putExtra("userName", userName);
		intent.putExtra("choosedCategory", choosedCategory);
		intent.putExtra("choosedType", choosedType);
		context.startActivity(intent);
	}

	@Override
	public void getDataBaseFromInterface() {
		super.getDataBaseFromInterface();
		showPigOrBar(menuTypeChoose);
		barShow.setVisibility(View.GONE);
		tvShowAllCount.setText("0");
		// Slashes in the displayed dates are replaced by dashes for the request.
		startTime = tvStartTime.getText().toString().replace("/", "-");
		endTime = tvEndTime.getText().toString().replace("/", "-");
		String myMachineIdString;
		String myMachineTypeIdString;
		// The single category and type picked at launch are sent only when both are non-empty;
		// otherwise the inherited combined id strings are used.
		if (chooseMachineId.length() > 0 && chooseMachineTypeId.length() > 0) {
			myMachineIdString = chooseMachineId;
			myMachineTypeIdString = chooseMachineTypeId;
		} else {
			myMachineIdString = machineIdString;
			myMachineTypeIdString = machineTypeIdString;
		}
		// countType 1 统计销售额，0 统计台数
		int countType = menuTypeChoose == 0 ? 1 : 0;
		// With menuTypeChoose 0 (amount mode), countType is 1; any other mode gives 0. The reply
		// arrives in onEventRunEnd.
		getSalesForPeople(myMachineTypeIdString, myMachineIdString, startTime, endTime, curUserId, 1, isAdmin, "",
				countType);
	}

	@Override
	public void chooseShowBar() {
		super.chooseShowBar();
		if (adapter != null) {
			// Clearing the adapter first keeps the previous mode's rows from showing;
			// getDataBaseFromInterface also hides the list until the new reply arrives.
			adapter.replaceAll(null);
		}
		getDataBaseFromInterface();
	}

	@Override
	public void chooseShowPig() {
		super.chooseShowPig();
		if (adapter != null) {
			adapter.replaceAll(null);
		}
		getDataBaseFromInterface();
	}
}
