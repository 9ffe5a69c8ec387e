package com.dortevio.cd.sales.client.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.SalesInfoActivity;
import com.dortevio.cd.sales.client.activity.SalesMainActivity;
import com.dortevio.cd.sales.client.adapter.SalesAdapter;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.net.HttpGetSalesDatas;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.view.OnRefreshListener;
import com.dortevio.cd.sales.client.view.RefreshListView;

import java.util.List;
import java.util.Random;

public class SalesTable extends BaseFragment{
	private SalesAdapter adapter;
	private RefreshListView showAllSales;
	private int PAGESIZE=20;
	private int page=1;
	private long totoalPage=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.salestable, container, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 事件处理
		AndroidEventManager.getInstance().addEventListener(EventCode.MSG_SalesDataOneDay, this,false);
		
		adapter=new SalesAdapter(mainFramActivity);
		
		showAllSales=(RefreshListView) mainFramActivity.findViewById(R.id.listShowAllmsg);
		showAllSales.setAdapter(adapter);
		showAllSales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(showAllSales.isClick){
					SaleaRecord saleaRecord=adapter.getlistObject().get(position-1);
					if(saleaRecord.getStatus()==1){
						SalesInfoActivity.launch(mainFramActivity,SystemUtils.objectToJson(saleaRecord));
					}else{
						mainFramActivity.toastManager.show(R.string.sales_return_agin);
					}
				}
			}
		});
		
		showAllSales.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// 此方法执行在后台线程中
						SystemClock.sleep(1000);
						page = 1;
						getOneDaySales();
						showAllSales.isFinish=false;
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 此方法执行在UI线程中
						showAllSales.onRefreshFinish();
					}

				}.execute();
			}
			
			@Override
			public void onLoadMoring() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// 此方法执行在后台线程
						SystemClock.sleep(1000);
						if (totoalPage > page) {
							page++;
							getOneDaySales();
						}else{
							showAllSales.isFinish=true;
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// 此方法执行在UI线程中
						super.onPostExecute(result);
						showAllSales.onRefreshFinish();
					}
					
				}.execute();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getOneDaySales() {
		SharedPreferences sp=BaseApplication.getDefaultSharedPreferences();
		//获取登陆时返回的基本信息
		LoginResult loginR=SystemUtils.jsonToObject(sp.getString("KEY_userallInfo","").toString(), LoginResult.class);
		
		if(loginR!=null){
			String url=NETurl.URL_GetSaleInfoList+"userid="+loginR.getUserid()+"&pageSize="+PAGESIZE+"&pageNo="+page+"&rd="+Math.abs(new Random().nextInt())%10;
			try {
				url=new String(url.getBytes(), "utf-8") ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesDataOneDay,this, true);
			AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_SalesDataOneDay,0,new Object[]{url});
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPPUT_SalesDataOneDay) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk()&& myEvent.getStrHttpResult() != null) {
				HttpGetSalesDatas myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),HttpGetSalesDatas.class);
				
				if (myEntity!=null) {
					if(myEntity.getMsgCode()==302){
						if(myEntity.getData()!=null){
							totoalPage=myEntity.getData().getTotalPage();
							List<SaleaRecord> saleaRecord =myEntity.getData().getKeys();
							if(saleaRecord!=null && saleaRecord.size()>0){
								saleaRecord.get(0).setIsFrist(1);
								if(page==1){
									adapter.replaceAll(saleaRecord);
								}else{
									adapter.addAllItem(saleaRecord);
								}
							}
							
						}
					}else if(myEntity.getMsgCode()==314){
						mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
						//重新登陆
						AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login),0, new Object[]{});
					}
				}
			}
		}else if(eventCode == EventCode.MSG_SalesDataOneDay){
				page=1;
				getOneDaySales();
				showAllSales.isFinish=false;
				adapter.replaceAll(null);
		}
	}

}
