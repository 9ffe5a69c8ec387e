/*
 * Fragment that registers a return by barcode: a scanned or typed code is checked and sent to the
 * server to fetch its sales records. onClick validates the field and calls getSaleInfoList, which
 * shows a progress dialog, registers for the response and posts the request. Depending on msgCode
 * and the record's status, onEventRunEnd asks for a new login, opens SalesReturnActivity with the
 * first record as JSON or shows a message. onStart readies the field or fills it from the
 * activity's scan result, then clears that result.
 */
package com.dortevio.cd.sales.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.SalesMainActivity;
import com.dortevio.cd.sales.client.activity.SalesReturnActivity;
import com.dortevio.cd.sales.client.entity.GetSalesData;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.net.HttpGetSalesDatas;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SalesReturnRegister extends BaseFragment {

	private EditText tvBarFronScanRe;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.salesreturnregister, container, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		index = 1;
		super.onActivityCreated(savedInstanceState);
		// 编号
		mainFramActivity.findViewById(R.id.btnscanBarreturn)
				.setOnClickListener(this);
		mainFramActivity.findViewById(R.id.inputToServerre).setOnClickListener(
				this);
		tvBarFronScanRe = (EditText) mainFramActivity
				.findViewById(R.id.ScanBarFromBeginreturn);
		((TextView) mainFramActivity.findViewById(R.id.txtinputtitle))
				.setText(Html.fromHtml(getResources().getString(
						R.string.input_number_title)));
	}

	private void getSaleInfoList(String No) {

		mainFramActivity.showProgressDialog(null, R.string.userlogining);
		String url = NETurl.URL_GetSaleInfoList;
		// The code is appended as an sn parameter; the byte round trip below leaves the text
		// unchanged when the platform charset is UTF-8.
		url = url + "sn=" + No;
		try {
			url = new String(url.getBytes(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registered before posting, so this fragment receives the end of the request.
		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_SalesDataOnesales, this, true);
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_SalesDataOnesales, 0, url);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (clickId == R.id.btnscanBarreturn) {
			mainFramActivity.scanBar();
		} else if (clickId == R.id.inputToServerre) {
             String No=tvBarFronScanRe.getText().toString();
			// Blank input gets a prompt; a code that fails SystemUtils.isBarcodeNo gets an error
			// message and no request.
			if(No.trim().length()<1){
				mainFramActivity.toastManager
				.show(R.string.input_number_bar);
				return;
			}else if(SystemUtils.isBarcodeNo(No)){
				getSaleInfoList(No);
			}else{
				mainFramActivity.toastManager
				.show(R.string.bar_number_err);
			}
			return;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Skipped when the base handler set eventCode to -1 after a 500 response.
		if (eventCode == EventCode.HTTPPUT_SalesDataOnesales) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpGetSalesDatas myEntity = SystemUtils
						.jsonToObject(myEvent.getStrHttpResult(),
								HttpGetSalesDatas.class);
				if (null != myEntity) {
					// 314 shows a message and posts a re-login event without reading the data.
					if (myEntity.getMsgCode() == 314) {
						mainFramActivity.toastManager
								.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(EventCode.MSG__Re_Login), 0);
						return;
					} else if (myEntity.getMsgCode() == 302) {
						// Null data or a null record list both show the not-sold message; an empty
						// list shows nothing because of the size check.
						if (myEntity.getData() != null) {
							GetSalesData data = myEntity.getData();
							List<SaleaRecord> saleaRecord = data.getKeys();
							if (null != saleaRecord) {
								if (saleaRecord.size() > 0)
									// 只处理第一条记录
									for (SaleaRecord s : saleaRecord) {
										// Status 1 sends the record, serialized to JSON, to
										// SalesReturnActivity; status 2 and all other values only
										// show a message.
										if (s.getStatus() == 1) {
											String strBar = SystemUtils
													.objectToJson(s);
											SalesReturnActivity.launch(
													mainFramActivity, strBar);
										} else if (s.getStatus() == 2) {
											mainFramActivity.toastManager
													.show("该商品已退货");
										} else {
											mainFramActivity.toastManager
													.show("该商品未销售或者已回厂");
										}
										break;
									}
							} else
								mainFramActivity.toastManager
										.show("该商品未销售");
						} else
							mainFramActivity.toastManager
									.show("该商品未销售");

					} else {
						// Other msgCode values show the server message with a fixed suffix.
						mainFramActivity.toastManager
								.show(myEntity.getMessage() + ",没有出售过此机器");
						return;
					}

				}

			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// "nodata" means no scan result: the field gets focus and the keyboard opens after 900 ms,
		// on the main thread.
		if (mainFramActivity.scanResult.trim().equals("nodata")) {
			tvBarFronScanRe.requestFocus();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();

					mainFramActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvBarFronScanRe.setFocusable(true);
							tvBarFronScanRe.setFocusableInTouchMode(true);
							tvBarFronScanRe.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) mainFramActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(tvBarFronScanRe,
									InputMethodManager.SHOW_FORCED);
							inputManager.toggleSoftInput(
									InputMethodManager.SHOW_FORCED,
									InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			}, 900);
		} else if (mainFramActivity.firstTab == 1) {
			tvBarFronScanRe.setText(mainFramActivity.scanResult); // 扫码结果
		}
		// Cleared after every start, so the next onStart without a new scan sees "", which is not
		// "nodata"; when firstTab is 1, the field is then set to empty text.
		mainFramActivity.scanResult = "";
	}

}
