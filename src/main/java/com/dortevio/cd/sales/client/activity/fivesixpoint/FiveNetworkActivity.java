/*
 * Browses a region hierarchy one level at a time, where curId and curLevel select which region
 * list requestData fetches. Tapping an item above level 3 pushes the current ID and title onto two
 * parallel stacks, then loads that region's children. At level 3 a tap opens
 * FiveNetworkListActivity for the region. Back pops the stacks and reloads until level 1, then
 * finishes. Requests are posted through AndroidEventManager, and onEventRunEnd rebuilds the
 * adapter from the parsed response.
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
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetworkRegionList;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 网点管理--省，市，区县
 * 
 */
public class FiveNetworkActivity extends BaseActivity {
	private ListView listView;

	private AccountAdapter mAdapter;

	/**
	 * A single request code serves both the create-network screen and the network list. A
	 * RESULT_OK from either reloads the current level.
	 */
	public static final int REQUEST_CREATE_ACCOUNT = 1110;
	/**
	 * curId 0 at level 1 is the top query. curTitle is the top-bar text, restored when the user
	 * navigates back to a level.
	 */
	private int curId = 0;
	private int curLevel = 1;
	private String curTitle = "网点管理";

	/**
	 * Parallel stacks of parent IDs and titles. Both always hold curLevel - 1 entries, because
	 * addNameAndId and removeNameAndId push and pop them together.
	 */
	private List<Integer> mPidList = new ArrayList<Integer>();
	private List<String> mPnameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		iniData();
		initListener();
	}

	private void initViews() {
		setContentView(R.layout.five_activity_account);
		setTopBarView(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		}, "网点管理", "新建网点", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBContext(),
						FiveNetworlCreate.class);
				startActivityForResult(intent, REQUEST_CREATE_ACCOUNT);
			}
		});
		listView = (ListView) findViewById(R.id.listview);

	}

	private void iniData() {
		requestData();
		mAdapter = new AccountAdapter(this, new ArrayList<GFiveNetworkRegionList.Region>());
		listView.setAdapter(mAdapter);

	}

	/**
	 * 请求服务数据
	 */
	private void requestData() {
		showProgressDialog(null, R.string.loadding);
		String url = String.format(
				NETurl.URL_FIVE_GET_SHEGNSHIQU_NETWORK, getGUser().userid,
				curId, curLevel);
		// Registers this activity for the event code before posting, so the matching result
		// reaches onEventRunEnd.
		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_FIVE_GET_SHEGNSHIQU_NETWORK,
				FiveNetworkActivity.this, true);
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_FIVE_GET_SHEGNSHIQU_NETWORK, 0, url);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPPUT_FIVE_GET_SHEGNSHIQU_NETWORK) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk()) {
				if (myEvent.getStrHttpResult() != null) {
					GFiveNetworkRegionList gsonFiveAccountList = null;
					try {
						gsonFiveAccountList = new Gson().fromJson(
								myEvent.getStrHttpResult(),
								GFiveNetworkRegionList.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (gsonFiveAccountList == null) {
						showToast(getString(R.string.server_data_error));
					} else if (gsonFiveAccountList.msgCode == 301) {
						mAdapter.setNotifyOnChange(false);
						mAdapter.clear();
						ArrayList<GFiveNetworkRegionList.Region> fiveAccountList = gsonFiveAccountList.data;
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

				if (mAdapter.getItem(position) != null) {
					GFiveNetworkRegionList.Region region = mAdapter.getItem(position);
					// Level 3 is the deepest level here. For example, starting at level 1, one tap
					// goes to level 2, a second tap goes to level 3, and a third tap opens that
					// region's network list instead of descending.
					if (curLevel == 3) {
						// 该区域的网点列表
						Intent intent = new Intent(getBContext(),
								FiveNetworkListActivity.class);
						intent.putExtra("regionId", region.id);
						intent.putExtra("pageType", 0);
						startActivityForResult(intent, REQUEST_CREATE_ACCOUNT);
					} else {
						addNameAndId(region);
						requestData();
					}
				}

			}

		});

	}

	class AccountAdapter extends ArrayAdapter<GFiveNetworkRegionList.Region> {

		public AccountAdapter(Context context,
				ArrayList<GFiveNetworkRegionList.Region> list) {
			// Resource ID 0 is passed because getView inflates its own row layout.
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判断是否有缓存
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.five_item_account, null);
			}
			GFiveNetworkRegionList.Region fiveAccount = getItem(position);
			TextView fiveAccountUserName = ViewHolder.get(convertView,
					R.id.five_account_username);
			fiveAccountUserName.setText(fiveAccount.name);
			TextView fiveAccountName = ViewHolder.get(convertView,
					R.id.five_account_name);
			// The row layout's second text view is hidden, so only the region name shows.
			fiveAccountName.setVisibility(View.GONE);
			return convertView;
		}

	}

	/**
	 * Pushes the current ID and title before overwriting them. For example, from the top (ID 0,
	 * level 1), tapping region 5 leaves the stacks as [0] and [top title], with curId 5 and
	 * curLevel 2.
	 */
	protected void addNameAndId(GFiveNetworkRegionList.Region region) {
		curLevel++;
		mPidList.add(curId);
		mPnameList.add(curTitle);
		curId = region.id;
		curTitle = region.name;
		setTopTitle(curTitle);
	}

	/**
	 * Pops in the reverse order of addNameAndId. It needs non-empty stacks, which holds because it
	 * is called only when curLevel > 1.
	 */
	private void removeNameAndId() {

		curLevel--;
		curId = mPidList.get(mPidList.size() - 1);
		curTitle = mPnameList.get(mPnameList.size() - 1);
		setTopTitle(mPnameList.get(mPnameList.size() - 1));
		mPnameList.remove(mPnameList.size() - 1);
		mPidList.remove(mPidList.size() - 1);
		Debug.log("removemPnameList" + mPnameList);
		Debug.log("removemPidList" + mPidList);

	}

	@Override
	public void onBackPressed() {
		// The top-bar back button also routes here. At level 1 the screen finishes; deeper levels
		// step up one level and reload the parent list.
		if (curLevel <= 1) {
			finish();
		}
		if (curLevel > 1) {
			removeNameAndId();
			requestData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CREATE_ACCOUNT:
			// A child screen returning RESULT_OK reloads the list for the current level.
			if (resultCode == Activity.RESULT_OK) {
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
