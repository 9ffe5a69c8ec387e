/*
 * Fragment that registers a sale by barcode. A scanned or typed code is checked with
 * SystemUtils.isBarcodeNo and sent in a verify-product request. onClick validates the input and
 * calls verifyProductInfo, which shows a progress dialog, registers this fragment for the response
 * and posts the event. onEventRunEnd reads the reply and then asks for a new login, opens
 * SalesWriterePaircarActivity or shows a message. codeStr carries the submitted code from the
 * click to the response, and onStart either readies the field for typing or fills it with the
 * activity's scan result.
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
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.SalesMainActivity;
import com.dortevio.cd.sales.client.activity.SalesWriterePaircarActivity;
import com.dortevio.cd.sales.client.entity.VerifyProductInfo;
import com.dortevio.cd.sales.client.entity.net.HttpVerifyProductInfo;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SalesRegister extends BaseFragment {
	private EditText tvBarFronScan;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.salesregister, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		index = 0;
		super.onActivityCreated(savedInstanceState);
		// 扫码
		mainFramActivity.findViewById(R.id.btnscanBar).setOnClickListener(this);
		tvBarFronScan = (EditText) mainFramActivity
				.findViewById(R.id.ScanBarFromBegin);
		((TextView) mainFramActivity.findViewById(R.id.txtinputtitle2))
				.setText(Html.fromHtml(getResources().getString(
						R.string.input_number_title)));
		mainFramActivity.findViewById(R.id.inputToServer).setOnClickListener(
				this);
		// When the stored flag is true, the scanner starts as soon as the screen is set up; a
		// missing key counts as false.
		boolean isStartScan = BaseApplication.getDefaultSharedPreferences()
				.getBoolean("KEY_isStarScan", false);
		if (isStartScan) {
			mainFramActivity.scanBar();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (clickId == R.id.btnscanBar) {
			mainFramActivity.scanBar();
		} else if (clickId == R.id.inputToServer) {
			String NoStr = tvBarFronScan.getText().toString();
			// Whitespace-only input counts as empty, but the untrimmed text is what gets checked
			// and sent.
			if (NoStr.trim().length() < 1) {
				mainFramActivity.toastManager
						.show(R.string.input_number_bar);
				return;
			} else if (SystemUtils.isBarcodeNo(NoStr)) {
				// Saved so onEventRunEnd can pass the same code to SalesWriterePaircarActivity
				// once the server answers.
				codeStr = NoStr;
				verifyProductInfo(NoStr);
			} else {
				mainFramActivity.toastManager
						.show(R.string.bar_number_err);
			}
			return;
		}

	}

	// 校验产品信息
	private void verifyProductInfo(String No) {
		mainFramActivity.showProgressDialog(null, R.string.userlogining);
		String url = NETurl.URL_VerifyProductInfo;
		url = url + "sn=" + No;
		try {
			// Encodes with the platform default charset and decodes as UTF-8, which leaves the
			// text unchanged when the default is UTF-8; the only checked exception,
			// UnsupportedEncodingException, is caught, and url keeps its built value.
			url = new String(url.getBytes(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_VerifyProductInfo, this, true);
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_VerifyProductInfo, 0, url);

	}

	@Override
	public void onStart() {
		super.onStart();
		// For "nodata", the field gets focus now and again after the delay, with the keyboard
		// forced open; any other value is copied in only when firstTab is 0.
		if (mainFramActivity.scanResult.trim().equals("nodata")) {
			tvBarFronScan.requestFocus();
			final Timer timer = new Timer();
			// The TimerTask runs after 900 ms on the Timer's own thread and hands the view work to
			// the main thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling inside the task stops the timer thread after this single run.
					timer.cancel();
					mainFramActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvBarFronScan.setFocusable(true);
							tvBarFronScan.setFocusableInTouchMode(true);
							tvBarFronScan.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) mainFramActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(tvBarFronScan,
									InputMethodManager.SHOW_FORCED);
							inputManager.toggleSoftInput(
									InputMethodManager.SHOW_FORCED,
									InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			}, 900);
		} else {
			if (mainFramActivity.firstTab == 0) {
				tvBarFronScan.setText(mainFramActivity.scanResult); // 扫码结果
			}
		}
	}

	/**
	 * Last code sent for verification; empty until the first valid submit.
	 */
	private String codeStr = "";

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Skipped when the base handler set eventCode to -1 after a 500 response.
		if (eventCode == EventCode.HTTPPUT_VerifyProductInfo) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpVerifyProductInfo myEntity = SystemUtils
						.jsonToObject(myEvent.getStrHttpResult(),
								HttpVerifyProductInfo.class);
				if (null != myEntity) {
					// 314 shows a message and posts a re-login event in place of using the data.
					if (myEntity.getMsgCode() == 314) {
						mainFramActivity.toastManager
								.show(R.string.server_bussess_and_begin);
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(EventCode.MSG__Re_Login), 0);
						return;
					} else if (myEntity.getMsgCode() == 302) {
						VerifyProductInfo verifyProductInfo = myEntity
								.getData();
						String nameString = "";
						if (null != verifyProductInfo) {

							if (verifyProductInfo.getName() == null) {
								nameString = "";
							} else {
								nameString = verifyProductInfo.getName();
							}
							if (verifyProductInfo.getMachineNo() != null) {
								verifyProductInfo.getMachineNo();
							}
							// A getPrtStatus of 1 or 3 stops with the bar_code_salesed message;
							// any other value opens SalesWriterePaircarActivity with the name (""
							// when null) and the saved code.
							if (verifyProductInfo.getPrtStatus() == 1
									|| verifyProductInfo.getPrtStatus() == 3) {
								mainFramActivity.toastManager
										.show(R.string.bar_code_salesed);
							} else {
								SalesWriterePaircarActivity
										.launch(mainFramActivity, nameString,
												codeStr, true, "", "");
							}
						}

					} else {
						// Any other msgCode shows the server's own message.
						mainFramActivity.toastManager
								.show(myEntity.getMessage());
						return;
					}
				}
			}
		}
	}
}
