/*
 * Lists the networks directly under the current user and lets the user tick a set of them,
 * returning the chosen ids and names to the caller. The caller may pass pageType, accountId and a
 * prior selection, and pageType decides which URL is requested. When a response has msgCode 302,
 * every network with operatingState 2 is added to the selection and then all networks are loaded
 * into the adapter. Ticking a row edits selectIds and mSelecteNames directly, and the top-bar
 * button returns both lists with RESULT_OK.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokList;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokList.FiveNetwork;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:直属管辖网点列表
 */
public class FiveSelectGuideNetworkActivity extends BaseActivity{

	private ListView acbList;
	private TextView acbEmptyTv;
	private BranchAdapter mAdapter;

	/**
	 * Shared by the adapter, which reads it to draw each tick, and by the row click listener,
	 * which edits it.
	 */
	private ArrayList<Integer> selectIds = new ArrayList<Integer>();
	private ArrayList<String> mSelecteNames = new ArrayList<String>();//选中的网点名称
	/**
	 * 0 requests URL_FIVE_GET_SELECT_NETWORK and 1 requests URL_FIVE_GET_EDIT_ACCOUNT_NETWORK with
	 * accountId; any other value leaves the URL null.
	 */
	private int pageType = 0;//默认是五级肯定是创建下级账户（只选中状态为开业的网点）
	private String accountId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		initData();
		
	}

	private void initView() {

		setContentView(R.layout.five_activity_network);
		setTopBarView(true, null, "直属网点列表","确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Results go back under the keys selectIds and selectNames.
				intent.putIntegerArrayListExtra("selectIds", selectIds);
				intent.putStringArrayListExtra("selectNames", mSelecteNames);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		acbList = (ListView)findViewById(R.id.acb_list);
		
		mAdapter = new BranchAdapter(getBaseContext(), new ArrayList<GFiveNetwokList.FiveNetwork>());
		acbList.setAdapter(mAdapter);
		
		acbEmptyTv = (TextView)findViewById(R.id.acb_empty_v);
		acbList.setEmptyView(acbEmptyTv);
		
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			pageType = intent.getIntExtra("pageType", 0);
			accountId = intent.getStringExtra("accountId");
			// The passed selection replaces the empty lists only when selectIds is present, and
			// the names are read from the extra "mSelecteNames", which is not the key used when
			// returning them.
			if (intent.getIntegerArrayListExtra("selectIds")!=null) {
				selectIds = intent.getIntegerArrayListExtra("selectIds");
				mSelecteNames = intent.getStringArrayListExtra("mSelecteNames");
			}
		}
		requestData(null);
	}

	/**
	 * 获取选中的ID
	 * @return
	 */
	private String getSelectedIds(){
		// Walks the adapter in order and joins the ids found in selectIds with commas, so adapter
		// ids 4, 7, 9 with 9 and 4 selected give "4,9"; selected ids not in the adapter are left
		// out.
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<mAdapter.getCount(); i++){
			FiveNetwork branch = mAdapter.getItem(i);
			//判断是否选中
			if(selectIds.indexOf(branch.id) != -1){
				if(sb.length() <= 0){
					sb.append(branch.id);
				}else{
					sb.append(",");
					sb.append(branch.id);
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 请求网点数据
	 * @param keyWord  暂时不用传
	 */
	private void requestData(String keyWord){
		//请求服务器数据
		String url = null;
		if (pageType==0) {
			url = String.format(NETurl.URL_FIVE_GET_SELECT_NETWORK, getGUser().userid);
		}else if (pageType==1) {
			url = String.format(NETurl.URL_FIVE_GET_EDIT_ACCOUNT_NETWORK, getGUser().userid,accountId);
		}
		
		showProgressDialog(null,R.string.loadding);
		// The list request is both listened for and posted under the HTTPPUT_FIVE_CREATE_SALES
		// code, which onEventRunEnd matches.
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_FIVE_CREATE_SALES, this,true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_FIVE_CREATE_SALES, 0l, new Object[]{url});
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(eventCode == EventCode.HTTPPUT_FIVE_CREATE_SALES){
			HttpGetEvent myEvent = (HttpGetEvent)event;
			if(!myEvent.isOk() ||myEvent.getStrHttpResult()==null){
				return;
			}
			GFiveNetwokList gsonFiveAccountList = null;
			try {
				gsonFiveAccountList = (GFiveNetwokList)new Gson().fromJson(myEvent.getStrHttpResult(), GFiveNetwokList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(gsonFiveAccountList == null){
				showToast(getString(R.string.server_data_error));
			}else{
				// Only msgCode 302 with non-null data counts as success; anything else shows the
				// server message.
				if(gsonFiveAccountList.msgCode == 302 && gsonFiveAccountList.data!=null){
					sortsData(gsonFiveAccountList.data);
				}else{
					showToast(gsonFiveAccountList.message);
				}
			}
		}
	}

	private void sortsData(ArrayList<FiveNetwork> data){
		// Notifications are paused so that clear and addAll redraw once, at the
		// notifyDataSetChanged call at the end.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		ArrayList<FiveNetwork> fiveAccountList = data;
		for (FiveNetwork net : data) {
			int operatingState = net.operatingState;
			// Networks with operatingState 2 are appended to the selection on every load, unless
			// their id is already selected.
			if (net.operatingState==2 && !selectIds.contains(net.id)) {//已开业的网点
				selectIds.add(net.id);
				mSelecteNames.add(net.name);
			}
		}
		
		if(fiveAccountList != null && fiveAccountList.size() > 0){
			mAdapter.addAll(fiveAccountList);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	class BranchAdapter extends ArrayAdapter<GFiveNetwokList.FiveNetwork>{

		public BranchAdapter(Context context, List<FiveNetwork> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.five_item_guide_network, null);
			}
			GFiveNetwokList.FiveNetwork branch = getItem(position);
			
			ImageView fiveYue = (ImageView) ViewHolder.get(convertView, R.id.im_point_iv2);
			// This first icon is always drawn selected, whatever the network.
			fiveYue.setSelected(true);
			
			TextView netNameTv = (TextView) ViewHolder.get(convertView, R.id.im_net_name_tv);
			netNameTv.setText(branch.name);
			
			TextView posTv = (TextView) ViewHolder.get(convertView, R.id.im_pos_tv);
			// The location joins province, city and area with no separator.
			posTv.setText(branch.provincename+branch.cityname+branch.areaName);
			
			ImageView selectIv = (ImageView) ViewHolder.get(convertView, R.id.im_select_iv);
			// The tick is drawn from selectIds rather than kept in the view, so a recycled row
			// shows the right state.
			if(selectIds.contains(branch.id)){
				selectIv.setSelected(true);
			}else{
				selectIv.setSelected(false);
			}
			
			// The row's network travels in the view tag, so a single shared listener can serve
			// every row.
			selectIv.setTag(branch);
			selectIv.setOnClickListener(mSelectIvClickListener);
			
			return convertView;
		}
		
		private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FiveNetwork branch = (FiveNetwork)v.getTag();
				
				//取反
				v.setSelected(!v.isSelected());
				if(v.isSelected()){
					//选中
					if(!selectIds.contains(branch.id)){
						selectIds.add(branch.id);
					}
					// The name is appended every time, while the id is added only if it is not
					// already present.
					mSelecteNames.add(branch.name);
				}else{
					//未选中
					if(selectIds.contains(branch.id)){
						// The cast to Integer makes remove drop the matching value rather than the
						// element at that index.
						selectIds.remove((Integer)branch.id);
					}
					// Removes only the first name equal to this network's name.
					mSelecteNames.remove(branch.name);
				}
			}
		};
	}
	
	
	
	
}
