/*
 * Shows one network's details as a list of label/value rows. At start it builds twelve KeyValue
 * rows that pair each label in mTags with the JSON key at the same index in mKeys. It then
 * requests the record for the networkId passed in the Intent. When the HTTP event returns msgCode
 * 301, each row's name is overwritten in place, from its key to a display value, and the rows are
 * loaded into the adapter. The top-bar button opens an edit screen with the parsed record; when
 * that screen returns RESULT_OK, the rows are rebuilt from the keys and the request is sent again.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokInfo;
import com.dortevio.cd.sales.client.entity.fivesixpoint.KeyValue;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查看网点信息
 *
 */
public class FiveNetworkinfoActivity extends BaseActivity{

	private ListView listView;
	private AccountAdapter mAdapter;
	private int networkId;
	
	private GFiveNetwokInfo gFiveNetwokInfo;
	
	/**
	 * mTags and mKeys are parallel arrays in which index i of each forms one row, so both must
	 * keep the same length and order; the response handler picks out special rows by label text,
	 * not by index.
	 */
	private String[] mTags = {"网点名称", "所属区域", "所属公司", "详细地址", "交通路线", "校区名称", "校区负责人", "手机号码", "固定电话", "状态", "店长", "网点现状"};
	private String[] mKeys = {"name", "  ", "companyname", "address", "busRoute", "schoolName", "schoolHead", "schoolHeadCellphone", "schoolHeadTelephone", "networkStatus", "adminTrueName", "status"};

	/**
	 * Each row's name holds its JSON key until a response arrives and is then replaced by the
	 * display value, so the rows must be reset from mKeys before they can be mapped again.
	 */
	private ArrayList<KeyValue> mData = new ArrayList<KeyValue>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		iniData();
		initListener();
	}

	private void initViews() {
		setContentView(R.layout.five_activity_account);
		// The edit button does nothing until a response has been parsed into gFiveNetwokInfo;
		// request code 1110 is the one onActivityResult checks.
		setTopBarView(true,null,"网点详情","修改",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gFiveNetwokInfo == null) {
					return;
				}
				Intent intent = new Intent(getBContext(), FiveNetworlCreate.class);
				intent.putExtra("pageType", 1);
				intent.putExtra("networkInfo", gFiveNetwokInfo.data);
				startActivityForResult(intent, 1110);
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		
	}

	private void iniData() {
		// Defaults to 0 when the extra is absent, and that 0 is still formatted into the request
		// URL.
		networkId = getIntent().getIntExtra("networkId",0);
		requestData();
		// The adapter starts empty and gets rows only after a successful response has been mapped.
		mAdapter = new AccountAdapter(this, new ArrayList<KeyValue>());
		listView.setAdapter(mAdapter);
		
		for(int i = 0;i<mTags.length;i++){
			KeyValue keyValue = new KeyValue();
			keyValue.key = mTags[i];
			keyValue.name = mKeys[i];
			mData.add(keyValue);
		}
		
		
		
	}

	private void requestData() {
		showProgressDialog(null,R.string.loadding);
		//请求服务器
		String url = String.format(NETurl.URL_FIVE_GET_NETWORK_INFO, networkId);
		// Registers this activity for the event before posting it; the formatted URL is the only
		// parameter passed with the event.
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_FIVE_GET_NETWORK_INFOR, this,true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_FIVE_GET_NETWORK_INFOR, 0l, new Object[]{url});
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(eventCode == EventCode.HTTPPUT_FIVE_GET_NETWORK_INFOR){
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if(!myEvent.isOk() ||myEvent.getStrHttpResult()==null){
				return;
			}
			try {
				JSONObject jo = new JSONObject(myEvent.getStrHttpResult());
				int msgCode = jo.getInt("msgCode");
				String msg = jo.getString("message");
				// Only msgCode 301 counts as success; any other code shows the server's message as
				// a toast.
				if(msgCode==301 && jo.getJSONObject("data") !=null ){
					// The whole response is also parsed into gFiveNetwokInfo so that its data can
					// be handed to the edit screen.
					gFiveNetwokInfo = new Gson().fromJson(myEvent.getStrHttpResult(), GFiveNetwokInfo.class);
					
					JSONObject data = jo.getJSONObject("data");
					for(int i=0;i<mData.size();i++){
						KeyValue keyValue = mData.get(i);
						// The region row ignores its key and joins three fields with no separator,
						// so provincename "A", cityname "B" and areaName "C" give "ABC"; absent
						// fields add "".
						if (keyValue.key.equals("所属区域")) {
							String region = data.optString("provincename");
							region += data.optString("cityname");
							region += data.optString("areaName");
							keyValue.name = region;
						}else if (keyValue.key.equals("状态")) {
							// Reads the integer under the row's key, networkStatus: 1 shows 已缴费,
							// and any other value, including 0 for a missing key, shows 已开业.
							if (data.optInt(keyValue.name)==1) {
								keyValue.name="已缴费";
							}else{
								keyValue.name="已开业";
							}
						}else if (keyValue.key.equals("网点现状")) {
							// Same scheme for the key status: 1 shows 正常, anything else 注销.
							if (data.optInt(keyValue.name)==1) {
								keyValue.name="正常";
							}else{
								keyValue.name="注销";
							}
						}else {
							// A missing key yields an empty string, and the adapter then shows
							// that row's value blank.
							String value = data.optString(keyValue.name,"");
							keyValue.name = value;
						}
					}
					//刷新页面
					if (mAdapter != null) {
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
					}
					mAdapter.addAll(mData);
					mAdapter.notifyDataSetChanged();
					
				}else{
					showToast(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	private void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the edit screen, the rows are reset to their keys so the next response
		// can be mapped, and RESULT_OK is set as this screen's own result.
		if (requestCode==1110&resultCode==RESULT_OK) {
			if (mData!=null) {
				mData.clear();
			}
			for(int i = 0;i<mTags.length;i++){
				KeyValue keyValue = new KeyValue();
				keyValue.key = mTags[i];
				keyValue.name = mKeys[i];
				mData.add(keyValue);
			}
			setResult(RESULT_OK);
			requestData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}
	
	class AccountAdapter extends ArrayAdapter<KeyValue>{

		public AccountAdapter(Context context, ArrayList objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.five_item_account, null);
			}
			KeyValue fiveAccount = getItem(position);
			// The label goes in the first text view and the mapped value in the second.
			TextView tvUserName = ViewHolder.get(convertView, R.id.five_account_username);
			tvUserName.setText(fiveAccount.key);
			TextView tvTelphone = ViewHolder.get(convertView, R.id.five_account_name);
			// An empty value or the literal text "null" shows as blank.
			if (!TextUtils.isEmpty(fiveAccount.name) && !fiveAccount.name.equals("null")) {
				tvTelphone.setText(fiveAccount.name);
			} else {
				tvTelphone.setText("");
			}
			return convertView;
		}
		
	}
	
	
	
}
