/*
 * Entry screen of the sales statistics report. onCreate connects four injected rows to the shared
 * onClick handler, records today's date as both ends of the time range, and calls
 * getProductCateInfo. onClick opens the current, regional or subordinate sales screens.
 * onEventRunEnd handles the HTTPGET_getProductCateInfo result: on server code 314 it forces a
 * re-login, otherwise it caches the parsed machine types in preferences.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldatix.record.RecordActionUtils;
import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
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

/***
 * 销售统计报表界面
 ***/
public class SalesMainManageActivity extends HttpBaseActivity {
	@ViewInject(R.id.layout_cur_sales)
	private RelativeLayout layoutCurrentSales;

	@ViewInject(R.id.layout_alladdress_sales)
	private RelativeLayout layoutAddressSales;

	@ViewInject(R.id.layout_lower_sales)
	private RelativeLayout layoutOwerSales;

	@ViewInject(R.id.layout_message_setting)
	private RelativeLayout layoutSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		is56pointType = 0;
		// This must run before the listeners below are attached, because the annotated layout
		// fields are null until injected and setOnClickListener would throw a
		// NullPointerException.
		ViewUtils.inject(this);

		// 当前销量
		layoutCurrentSales.setOnClickListener(this);
		// 各地销量
		layoutAddressSales.setOnClickListener(this);
		// 下级销量
		layoutOwerSales.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);

		initTime();
		getProductCateInfo();
		RecordActionUtils.onEventPageExpose(getBContext(), "销售统计报表");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// clickedViewId is not set in this class, and it is compared only after super.onClick(v)
		// has run.
		if (clickedViewId == R.id.layout_cur_sales) {
			// 当前销量
			RecordActionUtils.onEventButtonClick(getBContext(), "销售统计报表", "当前销量", "");
			// Each report screen gets empty strings and zeros for its filter arguments;
			// LowerSalesActivity takes a shorter argument list.
			CurSalesActivity.launch(this, true, "", 0, 0, "", "", "");
		} else if (clickedViewId == R.id.layout_alladdress_sales) {
			// 各地销量
			RecordActionUtils.onEventButtonClick(getBContext(), "销售统计报表", "各地销售", "");
			AddressSalesActivity.launch(this, true, "", 0, 0, "", "", "");
		} else if (clickedViewId == R.id.layout_lower_sales) {
			// 下级销量
			RecordActionUtils.onEventButtonClick(getBContext(), "销售统计报表", "下级销售", "");
			LowerSalesActivity.launch(this, true, "", "", "", "");
		} else if (clickedViewId == R.id.layout_message_setting) {
			// 消息设置
		}
	}

	/**
	 * Formats today as year-month-day, adding one to the zero-based Calendar.MONTH and using no
	 * zero padding (month index 2 and day 5 end as -3-5), then passes the same string as both
	 * start and end to SystemUtils.chooseTime.
	 */
	private void initTime() {
		Calendar c = Calendar.getInstance();
		String nowTimeString = c.get(Calendar.YEAR) + "-"
				+ (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		SystemUtils.chooseTime(nowTimeString, nowTimeString);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// eventCode is not set in this class, and only the machine-type result is handled here.
		if (eventCode == EventCode.HTTPGET_getProductCateInfo) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpGetMachineType myEntity = SystemUtils
						.jsonToObject(myEvent.getStrHttpResult(),
								HttpGetMachineType.class);
				if (myEntity != null) {
					// Code 314 shows the server notice and posts a re-login event, and the return
					// skips the cache write so the previously stored value stays as it is.
					if (myEntity.getMsgCode() == 314) {// 如果服务器结束
						toastManager.show(R.string.server_bussess_and_begin);
						// 重新登录
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(EventCode.MSG__Re_Login), 0);
						return;
					}
					List<MachineType> myMachineList = myEntity
							.getData();
					if (myMachineList != null) {
						// The whole response entity, not just its list, is serialized under
						// KEY_MachineType, and only when that list is non-null; commit writes
						// synchronously.
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putString("KEY_MachineType",
								SystemUtils.objectToJson(myEntity));
						editor.commit();
					}

				}
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasBackButton(true);
		ba.setHasRightButton(false);
		ba.setTextViewInNavigationBarStringId(R.string.salesManageSystem);
	}

	/**
	 * Starts the screen with a plain explicit intent that carries no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, SalesMainManageActivity.class);
		context.startActivity(intent);
	}
}
