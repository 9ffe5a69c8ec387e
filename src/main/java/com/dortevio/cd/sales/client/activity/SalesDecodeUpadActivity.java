/*
 * Looks up a code for a value the user types in. onClick trims the input and, if it is not empty,
 * queryNumber appends it URL-encoded to URL_getdecryptioncode and posts HTTPPUT_PWD_RESET through
 * AndroidEventManager. When that event ends, onEventRunEnd writes the raw response body into
 * tvShowPwd behind a fixed prefix.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/**
 * 销售端解码界面
 */
public class SalesDecodeUpadActivity extends BaseActivity {
	@ViewInject(R.id.edtinputsncode)
	private EditText edtInputNum;
	@ViewInject(R.id.btnQueryPwdforsales)
	private Button btnQuery;
	@ViewInject(R.id.tvshowPwdforquery)
	private TextView tvShowPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		btnQuery.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (clickedViewId == R.id.btnQueryPwdforsales) {
			// Because the input is trimmed, text made only of spaces counts as empty and gets the
			// prompt instead of a request.
			String strInputString = edtInputNum.getText().toString().trim();
			if (strInputString.length() > 0) {
				queryNumber(strInputString);
			} else {
				toastManager.show("请输入验证码！");
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (eventCode == EventCode.HTTPPUT_PWD_RESET) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk()) {
				if (myEvent.getStrHttpResult() == null)
					return;
				// The response string is shown as it is, with no JSON parsing or message-code
				// check. A failed event leaves the text as it was.
				tvShowPwd.setText("动态密码:"+myEvent.getStrHttpResult());
			}
		}
	}

	private void queryNumber(String num) {
		showProgressDialog(null, R.string.userlogining);
		String urlString = NETurl.URL_getdecryptioncode;
		// Uri.encode escapes reserved characters, so a space becomes %20 and the input cannot
		// break the query string.
		urlString += Uri.encode(num);
		try {
			// Re-decodes the URL's bytes as UTF-8; a failure is only printed and the URL is kept.
			urlString = new String(urlString.getBytes(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is registered right before the post, so the reply reaches onEventRunEnd.
		AndroidEventManager.getInstance().addEventListener(
				EventCode.HTTPPUT_PWD_RESET, this, true);
		AndroidEventManager.getInstance().postEvent(
				EventCode.HTTPPUT_PWD_RESET, 0, urlString);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		ba.setTextViewInNavigationBarStringId(R.string.upad_decode_sales);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SalesDecodeUpadActivity.class);
		activity.startActivity(intent);
	}
}
