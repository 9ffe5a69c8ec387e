/*
 * Lists networks in one of three modes chosen by the "pageType" extra. Mode 0 lists a region's
 * networks by regionId, mode 1 lists the logged-in user's networks, and mode 2 lists those of
 * accountId. The request goes out through AndroidEventManager, and onEventRunEnd refills the
 * adapter. Tapping an item returns it as a result in mode 1, opens its detail screen in mode 0,
 * and does nothing in mode 2. In mode 0 the screen sets RESULT_OK for its caller, both when
 * destroyed and when a detail screen returns OK.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokList;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 
 * 网点列表
 * 
 */

public class FiveNetworkListActivity extends BaseActivity {
	private ListView listView;
	private AccountAdapter mAdapter;
	private TextView acbEmptyTv;

	/**
	 * regionId is read only in mode 0, and accountId only in mode 2. Both come from launch extras,
	 * with regionId defaulting to 0.
	 */
	private int regionId;
	// 账号Id
	private String accountId;
	/**
	 * Defaults to mode 0 (region list) when the caller passes no "pageType".
	 */
	private int pageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		iniData();
		initListener();
	}

	private void initViews() {
		setContentView(R.layout.five_activity_account);
		setTopBarView(true, null, "网点列表", null, null);
		listView = (ListView) findViewById(R.id.listview);
		acbEmptyTv = (TextView) findViewById(R.id.acb_empty_v);
		// The empty view appears whenever the adapter holds no rows, including after a successful
		// response with no data.
		listView.setEmptyView(acbEmptyTv);

	}

	private void iniData() {
		regionId = getIntent().getIntExtra("regionId", 0);
		pageType = getIntent().getIntExtra("pageType", 0);
		accountId = getIntent().getStringExtra("accountId");
		requestData();
		mAdapter = new AccountAdapter(this,
				new ArrayList<GFiveNetwokList.FiveNetwork>());
		listView.setAdapter(mAdapter);
	}

	/**
	 * 请求服务数据
	 */
	private void requestData() {
		String url = null;
		showProgressDialog(null, R.string.loadding);
		// Each mode fills its own URL template: the user ID for mode 1, the user ID and regionId
		// for mode 0, and accountId for mode 2.
		if (pageType == 1) {
			// 当前登录账号的网点列表
			url = String.format(NETurl.URL_FIVE_GET_NETWORK_BY_LOGIN,
					getGUser().userid);
		} else if (pageType == 0) {
			// 区域网点列表地址
			url = String.format(NETurl.URL_FIVE_GET_NETWORK_BY_REGIONID,
					getGUser().userid, regionId);
		} else if (pageType == 2) {
			// 账号拥有的网点列表
			url = String.format(NETurl.URL_FIVE_ACCOUNT_HAVE_NETWORK,
					accountId);
		}

		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_FIVE_GET_NETWORKLIST_BY_REGION,
				FiveNetworkListActivity.this, true);
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_FIVE_GET_NETWORKLIST_BY_REGION, 0, url);

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPPUT_FIVE_GET_NETWORKLIST_BY_REGION) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk()) {
				if (myEvent.getStrHttpResult() != null) {
					GFiveNetwokList gsonFiveAccountList = null;
					try {
						gsonFiveAccountList = new Gson().fromJson(
								myEvent.getStrHttpResult(),
								GFiveNetwokList.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (gsonFiveAccountList == null) {
						showToast(getString(R.string.server_data_error));
					} else if (gsonFiveAccountList.msgCode == 301
							|| gsonFiveAccountList.msgCode == 302) {
						mAdapter.setNotifyOnChange(false);
						mAdapter.clear();
						ArrayList<GFiveNetwokList.FiveNetwork> fiveAccountList = gsonFiveAccountList.data;
						if (fiveAccountList != null && fiveAccountList.size() > 0) {
							mAdapter.addAll(fiveAccountList);
						}
						mAdapter.notifyDataSetChanged();

					} else {
						showToast(gsonFiveAccountList.message);
					}

				}
			}
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				GFiveNetwokList.FiveNetwork fiveAccount = mAdapter
						.getItem(position);
				if (pageType == 1) {
					// 配置界面选择网点
					Intent data = new Intent();
					// The whole network entity is passed back under "networkInfo". This putExtra
					// call compiles only if the type is Serializable or Parcelable.
					data.putExtra("networkInfo", fiveAccount);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else if (pageType == 0) {
					// 网点详情
					Intent intent = new Intent(getBContext(),
							FiveNetworkinfoActivity.class);
					intent.putExtra("networkId", fiveAccount.id);
					// Reuses FiveNetworkActivity's request code, which onActivityResult here
					// matches on.
					startActivityForResult(intent, FiveNetworkActivity.REQUEST_CREATE_ACCOUNT);
				}

			}

		});

	}

	// 适配器
	class AccountAdapter extends
			ArrayAdapter<GFiveNetwokList.FiveNetwork> {

		public AccountAdapter(Context context,
				ArrayList<GFiveNetwokList.FiveNetwork> list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判断是否有缓存
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.five_item_network, null);
			}
			GFiveNetwokList.FiveNetwork fiveAccount = getItem(position);
			TextView fiveAccountUserName = ViewHolder.get(convertView,
					R.id.im_net_name_tv);
			fiveAccountUserName.setText(fiveAccount.name);
			TextView fiveAccountName = ViewHolder.get(convertView,
					R.id.im_company_tv);
			fiveAccountName.setText(fiveAccount.companyname);
			TextView fiveAccountPosition = ViewHolder.get(convertView,
					R.id.im_pos_tv);
			// Shows the location as "province-city-area". For example, the names A, B and C
			// display as "A-B-C".
			fiveAccountPosition.setText(fiveAccount.provincename + "-"
					+ fiveAccount.cityname + "-" + fiveAccount.areaName);
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		// In region mode, sets RESULT_OK as the screen is destroyed. FiveNetworkActivity reloads
		// its list when it receives RESULT_OK under this request code.
		if (pageType == 0) {
			setResult(Activity.RESULT_OK);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FiveNetworkActivity.REQUEST_CREATE_ACCOUNT:
			if (resultCode == Activity.RESULT_OK) {
				// Passes the OK on to this screen's own caller and reloads, so edits made in the
				// detail screen show at both levels.
				setResult(Activity.RESULT_OK);
				// 请求服务数据
				requestData();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
