/*
 * Menu screen for level 5 and 6 sales, with entries for current sales, sales by address and
 * subordinate sales. onCreate sets is56pointType to 1, injects the annotated layouts and makes
 * this activity their click handler. It then stores today's date as both ends of the chosen time
 * range and calls getProductCateInfo. onEventRunEnd handles the HTTPGET_getProductCateInfo event:
 * a response with a data list is serialized back to JSON and cached in shared preferences under
 * KEY_MachineType, while msgCode 314 posts a re-login event instead.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AddressSalesActivity;
import com.dortevio.cd.sales.client.activity.CurSalesActivity;
import com.dortevio.cd.sales.client.activity.HttpBaseActivity;
import com.dortevio.cd.sales.client.activity.LowerSalesActivity;
import com.dortevio.cd.sales.client.entity.MachineType;
import com.dortevio.cd.sales.client.entity.net.HttpGetMachineType;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.Calendar;
import java.util.List;

/**
 * @see 更新的销售列表界面（针对5,6级的销售）
 * 
 *
 */
public class FiveSalesManageActivity extends HttpBaseActivity {

	/** 即时销售按钮 **/
	@ViewInject(R.id.layout_cur_sales)
	private RelativeLayout layoutCurrentSales;

	/** 地址销售按钮 **/
	@ViewInject(R.id.layout_alladdress_sales)
	private RelativeLayout layoutAddressSales;

	/** 下级销售按钮 **/
	@ViewInject(R.id.layout_lower_sales)
	private RelativeLayout layoutOwerSales;
	@ViewInject(R.id.layout_message_setting)
	private RelativeLayout layoutSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		is56pointType=1;
		
		// Must run before the listeners are attached, because the RelativeLayout fields stay null
		// until ViewUtils.inject fills them from their @ViewInject ids.
		ViewUtils.inject(this);
		layoutCurrentSales.setOnClickListener(this);
		layoutAddressSales.setOnClickListener(this);
		layoutOwerSales.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);

		initTime();
		getProductCateInfo();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Dispatches on clickedViewId, an inherited field, which is read only after
		// super.onClick(v) has run.
		if (clickedViewId == R.id.layout_cur_sales)// 即时销售
		{
			// Each launch passes true and empty or zero arguments, so the target screen opens with
			// no preset filter values.
			CurSalesActivity.launch(this, true, "", 0, 0, "", "", "");// 即时销售
		}
		else if (clickedViewId == R.id.layout_alladdress_sales)// 所有地址
		{
			AddressSalesActivity.launch(this, true, "", 0, 0, "", "", "");//所有地址
		}
		else if (clickedViewId == R.id.layout_lower_sales)// 下级销售
		{
			LowerSalesActivity.launch(this, true, "", "","","");//下级销售  
		}
		else if (clickedViewId == R.id.layout_message_setting)// 消息设置
		{
			// 消息设置暂无处理
		}

	}

	private void initTime(){
		
		//获取当前日期
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded, so year Y, month
		// index 2 and day 5 give "Y-3-5".
		String nowTimeString=c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);
		// The same string is passed as both start and end, which selects a one-day range.
		SystemUtils.chooseTime(nowTimeString, nowTimeString);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPGET_getProductCateInfo) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (!myEvent.isOk() || myEvent.getStrHttpResult() == null) {
				return;
			}
			HttpGetMachineType myEntity = SystemUtils
					.jsonToObject(myEvent.getStrHttpResult(), HttpGetMachineType.class);
			if (myEntity != null) {
				// 314：登录失效，需重新登录
				if(myEntity.getMsgCode()==314){
					toastManager.show(R.string.server_bussess_and_begin);
					AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0l, new Object[]{});
					return;
				}
				// The cache is written only when the data list is non-null, and it stores the
				// whole entity, not just the list; commit writes synchronously.
				List<MachineType> myMachineList = myEntity.getData();
				if (myMachineList != null) {
					SharedPreferences.Editor editor = sPreferences.edit();
					editor.putString("KEY_MachineType",SystemUtils.objectToJson(myEntity));
					editor.commit();
				}
			}
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Navigation bar with a back button, no right button and the sales-management title.
		ba.setHasBackButton(true);
		ba.setHasRightButton(false);
		ba.setTextViewInNavigationBarStringId(R.string.salesManageSystem);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, FiveSalesManageActivity.class);
		context.startActivity(intent);
	}

}
