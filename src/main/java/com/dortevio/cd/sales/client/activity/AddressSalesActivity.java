/*
 * Shows sales statistics for one area, split into its sub-areas, and lets the user drill down one
 * level at a time. onCreate copies the launch extras (admin flag, user id, area id, level, chosen
 * machine filters) into inherited fields and then calls getDataBaseFromInterface, which builds the
 * area-sales request from the date fields and machine ids. The reply arrives in onEventRunEnd,
 * which sets the total and rebuilds the list adapter. Tapping a row starts a new instance of this
 * activity through launch for that sub-area, so each level adds one screen to the stack.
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
import android.widget.AdapterView;

import com.jeson.swipe.view.XListView;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.adapter.AddressSalesAdapter;
import com.dortevio.cd.sales.client.entity.AreaCountList;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.AreaSalesData;
import com.dortevio.cd.sales.client.manage.entity.net.HttpGetSalesForArea;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.views.WatermarkView;

/**
 * 不同地域的销售统计界面
 */
public class AddressSalesActivity extends BaseLeftAndRightSlideActivity {
	private XListView barShow;
	private AddressSalesAdapter adapter;
	/**
	 * Set from the level in each area-sales reply; passed as the level of the child screen when a
	 * row is tapped, and the value 4 stops further drill-down.
	 */
	private int sonLevle = 0;// 下属的行政区域等级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to true when the extra is missing; in that case the user id comes from the
		// inherited userId and the curUserId extra is ignored.
		isAdmin = intent.getBooleanExtra("isAdmin", true);
		if (isAdmin) {
			curUserId = userId;
			isAdmin = true;
		} else {
			curUserId = intent.getStringExtra("curUserId");
			isAdmin = false;
		}
		curAddress = intent.getStringExtra("otherName");
		areaid = intent.getLongExtra("areaid", 0);
		level = intent.getIntExtra("level", 0);
		String choosedCategory = intent.getStringExtra("choosedCategory");
		String choosedType = intent.getStringExtra("choosedType");
		// The chosen category and type replace the inherited machine filters only when both are
		// non-empty; otherwise the inherited values are kept.
		if (!TextUtils.isEmpty(choosedCategory) && choosedCategory.length() > 0 && !TextUtils.isEmpty(choosedType)
				&& choosedType.length() > 0) {
			chooseMachineTypeId = choosedCategory;
			chooseMachineId = choosedType;
			super.initMachineIdsAndTypeIds();// 得到所有的机器id和所有的机器类型id
		}
		rlManagePigAndBar.setVisibility(View.VISIBLE);
		myLinearLayoutDistribute.setVisibility(View.GONE);
		// The area name becomes the navigation title only when it is not blank.
		if(curAddress!=null&&curAddress.trim().length()>0){
			baseAttribute.addTextViewInNavigationBar(curAddress);
		}
		// getDataBaseFromInterface reads areaid, level and the filters set above and uses barShow,
		// so it must run after those fields and initPublicView.
		getDataBaseFromInterface();
		
	}

	@Override
	public void initPublicView() {
		super.initPublicView();
		WatermarkView layout_addr_sales_watermark = (WatermarkView) findViewById(R.id.layout_addr_sales_watermark);
		// The watermark text is the cell phone from the login JSON stored in preferences; a blank
		// phone leaves the watermark unchanged.
		String responseString = sPreferences.getString("KEY_userallInfo", "");
		LoginResult loginResult = SystemUtils.jsonToObject(responseString, LoginResult.class);
		String cellPhone = loginResult.getCellPhone();
		if (!TextUtils.isEmpty(cellPhone))
			layout_addr_sales_watermark.setText(cellPhone);
		barShow = (XListView) findViewById(R.id.listviewSalesAllcount);
		barShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// xlistview从1开始计数的了
				try {
					// XListView counts its header as position 0, so the first area row arrives as
					// position 1 and maps to list index 0; a header tap gives index -1 and is
					// caught below.
					AreaCountList myAreaCountList = (AreaCountList) adapter.getlistObject().get(position - 1);
					if (myAreaCountList != null) {
						// Level 4 is treated as the lowest level, so no child screen is opened.
						if (sonLevle == 4) {
							toastManager.show("这里已是销售网点了，没有下级了");
						} else {
							long areaid = myAreaCountList.getAreaid();
							String myname = "";
							if (myAreaCountList.getAreaname() == null) {
								myname = "";
							} else {
								myname = myAreaCountList.getAreaname();
							}

							// The child screen gets this row's area id and sonLevle as its level,
							// and keeps the same user and machine filters.
							AddressSalesActivity.launch(AddressSalesActivity.this, isAdmin, curUserId, areaid,
									sonLevle, myname, chooseMachineTypeId, chooseMachineId);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Load-more is turned off, so onLoadMore below only waits and closes the footer.
		barShow.setPullLoadEnable(false);
		barShow.setPullRefreshEnable(true);
		barShow.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Waits one second off the UI thread, then sends message 1 to the
						// inherited netHandler; onPostExecute closes the refresh header on the UI
						// thread.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onEventRunEnd(Event eventResult) {
		super.onEventRunEnd(eventResult);
		// Checks the inherited eventCode field rather than the event passed in.
		if (eventCode == EventCode.HTTPPUT_getSalesForArea) {/* 得到地域销售统计数据 */
			HttpGetEvent myEvent = (HttpGetEvent) eventResult;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpGetSalesForArea myEntity = SystemUtils
						.jsonToObject(myEvent.getStrHttpResult(), HttpGetSalesForArea.class);
				if (myEntity != null) {
					// Old rows are cleared before the reply is parsed, so an error code leaves the
					// list empty.
					if (adapter != null) {
						adapter.clear();
					}
					// Code 225 shows the server message; code 314 shows a string resource and
					// posts a re-login event; any other code is read as data.
					if (myEntity.getMsgCode() == 225) {
						toastManager.show(myEntity.getMessage());
					} else if (myEntity.getMsgCode() == 314) {
						toastManager.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(EventCode.MSG__Re_Login), 0);
					} else {
						AreaSalesData areaSalesData = myEntity.getData();
						if (areaSalesData != null) {
							sonLevle = areaSalesData.getLevel();
							// In amount mode the total is truncated to whole units, so 1234.9
							// shows as "¥1234"; in other modes the count is shown.
							if (menuTypeChoose == 0) {
								tvShowAllCount.setText("¥" + areaSalesData.getTotalSales().intValue());
							} else {
								tvShowAllCount.setText("" + areaSalesData.getTotal());
							}
							barShow.setVisibility(View.VISIBLE);
							// A new adapter is built for each reply because the level and display
							// mode can change between requests.
							adapter = new AddressSalesAdapter(this, isAdmin, curUserId, areaSalesData.getLevel(),
									chooseMachineTypeId, chooseMachineId, menuTypeChoose);
							barShow.setAdapter(adapter);
							adapter.replaceAll(areaSalesData.getAreaCountList());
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
		ba.setTextViewInNavigationBarStringId(R.string.all_addree_sales_show);
	}

	public static void launch(Context mtAc, boolean isAdmin, String useridString, long areaid, int level,
			String otherName, String choosedCategory, String choosedType) {
		// The extra keys must match those read in onCreate.
		Intent intent = new Intent(mtAc, AddressSalesActivity.class);
		intent.putExtra("isAdmin", isAdmin);
		intent.putExtra("curUserId", useridString);
		intent.putExtra("areaid", areaid);
		intent.putExtra("level", level);
		intent.putExtra("otherName", otherName);
		intent.putExtra("choosedCategory", choosedCategory);
		intent.putExtra("choosedType", choosedType);
		mtAc.startActivity(intent);
	}

	@Override
	public void getDataBaseFromInterface() {
		super.getDataBaseFromInterface();
		// Hides the list and resets the total to "0" until the reply arrives in onEventRunEnd.
		showPigOrBar(menuTypeChoose);
		barShow.setVisibility(View.GONE);
		tvShowAllCount.setText("0");
		// Dates come from the date text views, with each slash replaced by a hyphen.
		startTime = tvStartTime.getText().toString().replace("/", "-");
		endTime = tvEndTime.getText().toString().replace("/", "-");
		String myMachineIdString = "";
		String myMachineTypeIdString = "";
		// The chosen ids are used only when both are non-empty; otherwise the inherited
		// machineIdString and machineTypeIdString are sent.
		if (chooseMachineId.length() > 0 && chooseMachineTypeId.length() > 0) {
			myMachineIdString = chooseMachineId;
			myMachineTypeIdString = chooseMachineTypeId;
		} else {
			myMachineIdString = machineIdString;
			myMachineTypeIdString = machineTypeIdString;
		}
		int countType = 0;
		// countType is 1 in sales-amount mode and 0 in every other mode.
		if (menuTypeChoose == 0) {// 现在处于销售额统计状态
			countType = 1;
		}
		getSalesForArea(myMachineTypeIdString, myMachineIdString, startTime, endTime, areaid, curUserId, level, 1,
				isAdmin, countType);
	}

	@Override
	public void chooseShowBar() {
		super.chooseShowBar();
		// The rows are emptied before the request is sent again for the new display mode.
		if (adapter != null) {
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
