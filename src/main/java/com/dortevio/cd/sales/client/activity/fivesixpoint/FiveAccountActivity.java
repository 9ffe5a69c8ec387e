/*
 * Lists the sales accounts fetched from the server, filters them as the user types, and opens the
 * detail or create screen. One HTTP request is posted through AndroidEventManager, and its reply
 * arrives in onEventRunEnd, which refills the displayed list and keeps a full copy of it. The
 * search watcher rebuilds the displayed list from that copy. Returning from the create screen with
 * RESULT_OK posts the same request again.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GsonFiveAccountList;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FiveAccountActivity extends BaseActivity {

	/**
	 * Request code for the create screen; onActivityResult matches it to decide whether to reload.
	 */
	private static final int REQUEST_CREATE_ACCOUNT = 1;

	/**
	 * AccountAdapter wraps this same list object, so clearing or refilling it and then calling
	 * notifyDataSetChanged changes what the ListView shows.
	 */
	private List<GsonFiveAccountList.Account> fiveAccountList = new ArrayList<GsonFiveAccountList.Account>();
	/**
	 * Unfiltered copy of the last server result; the search filter reads only from this, so
	 * narrowing the displayed list never loses rows.
	 */
	private List<GsonFiveAccountList.Account> fiveAccountListALL = new ArrayList<GsonFiveAccountList.Account>();
	private ListView listView;
	private AccountAdapter mAdapter;
	private EditText mContentEdit;
	private LinearLayout mSearchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		iniData();
		initListener();
	}

	private void initViews() {
		setContentView(R.layout.five_activity_account);
		// The top-bar button opens the create screen for a result, so a successful creation can
		// trigger a reload.
		setTopBarView(true, null, "账号管理", "新建账号", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBContext(), FiveAccountCreateActivity.class);
				startActivityForResult(intent, REQUEST_CREATE_ACCOUNT);
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearchLayout.setVisibility(View.VISIBLE);
		mContentEdit = (EditText) findViewById(R.id.fc_search_et);
		mContentEdit.addTextChangedListener(mTextWatchListener);
	}

	private void iniData() {
		requestData();
		mAdapter = new AccountAdapter(this, fiveAccountList);
		listView.setAdapter(mAdapter);
	}

	private void requestData() {
		showProgressDialog(null, R.string.loadding);

		String url = NETurl.URL_FIVE_ACCOUNT_LIST;
		// The listener is registered before the event is posted, so the reply for this code
		// reaches onEventRunEnd.
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_FIVE_GET_SALES, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_FIVE_GET_SALES, 0, new Object[] { url });

	}


	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		// Only the list reply is handled; a failed request or a null body returns silently and
		// keeps the current rows.
		if (eventCode == EventCode.HTTPPUT_FIVE_GET_SALES) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (!myEvent.isOk() || myEvent.getStrHttpResult() == null) {
				return;
			}
			GsonFiveAccountList gsonFiveAccountList = null;
			try {
				gsonFiveAccountList = new Gson().fromJson(myEvent.getStrHttpResult(), GsonFiveAccountList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (gsonFiveAccountList == null) {
				showToast(getString(R.string.server_data_error));
			} else if (gsonFiveAccountList.msgCode == 302) {
				// msgCode 302 is the success case here; ArrayAdapter.clear empties its backing
				// list, which is fiveAccountList, so the server rows replace the old ones instead
				// of being appended.
				mAdapter.clear();


				fiveAccountList.addAll(gsonFiveAccountList.data);
				if (fiveAccountList != null) {
					// The snapshot is refreshed after every successful load, so the filter always
					// works on the latest data.
					fiveAccountListALL.clear();
					fiveAccountListALL.addAll(fiveAccountList);

					mAdapter.notifyDataSetChanged();

				}
			} else {
				showToast(gsonFiveAccountList.message);
			}
		}
	}

	/**
	 * 搜索栏文本框变化监听
	 */
	private TextWatcher mTextWatchListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Before the first successful load there is nothing to filter, so typing changes
			// nothing.
			if (fiveAccountListALL == null || fiveAccountListALL.size() <= 0) {
				return;
			}
			List<GsonFiveAccountList.Account> tempList = new ArrayList<>();
			tempList.clear();

			// Matching is a case-sensitive substring test on username or true_name, e.g. typing
			// "li" keeps "li01" and "Bali" but drops "LI02".
			if (s.toString() != null && !s.toString().equals("")) {
				for (int i = 0; i < fiveAccountListALL.size(); i++) {
					if (fiveAccountListALL.get(i).username.contains(s.toString()) || fiveAccountListALL.get(i).true_name.contains(s.toString())) {
						tempList.add(fiveAccountListALL.get(i));
					}
				}
				if (tempList.size() == 0) {
					showToast("没有找到");
				}
			} else {
				// An empty query restores every row from the snapshot.
				tempList.addAll(fiveAccountListALL);
			}

			if (fiveAccountList != null) {
				// The list is refilled in place rather than replaced, because the adapter keeps a
				// reference to this object.
				fiveAccountList.clear();
			}
			fiveAccountList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	};

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads the current, possibly filtered list, so the position matches the
				// row the user tapped.
				GsonFiveAccountList.Account account = mAdapter.getItem(position);
				Intent intent = new Intent(getBContext(), FiveAccountInfoActivity.class);
				intent.putExtra("accountId", String.valueOf(account.userid));
				intent.putExtra("roleId", account.role_id);
				// pid is the logged-in user's id; the selected account's userid and role_id are
				// passed alongside it.
				intent.putExtra("pid", String.valueOf(getGUser().userid));
				intent.putExtra("title", "帐号详细信息");
				intent.putExtra("pageid", "1");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the create screen triggers a reload; a cancel leaves the list as
		// it is.
		if (requestCode == REQUEST_CREATE_ACCOUNT && resultCode == RESULT_OK) {
			requestData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class AccountAdapter extends ArrayAdapter<GsonFiveAccountList.Account> {

		public AccountAdapter(Context context, List arrayList) {
			super(context, 0, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.five_item_account, null);
			}
			GsonFiveAccountList.Account fiveAccount = getItem(position);
			((TextView) ViewHolder.get(convertView, R.id.five_account_username)).setText(fiveAccount.username);
			((TextView) ViewHolder.get(convertView, R.id.five_account_name)).setText(fiveAccount.true_name);
			return convertView;
		}
	}

}
