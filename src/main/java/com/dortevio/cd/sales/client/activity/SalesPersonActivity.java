/*
 * Screen that shows the signed-in salesperson's profile and outlet details. getPersonInfo parses
 * the login result cached in preferences, registers this activity for HTTPPUT_GetPersonInfo and
 * posts a request carrying the user id, both in onCreate and on every onRestart. onEventRunEnd
 * parses the reply and forces a re-login on server code 314. Otherwise it passes the data to
 * setPopleData, which writes each value after the label text cached by label, so repeated
 * refreshes do not stack values.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.SalesPersonInfo;
import com.dortevio.cd.sales.client.entity.net.HttpGetPersonInfo;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

public class SalesPersonActivity extends BaseActivity {
	@ViewInject(R.id.tvPersonusername)
	private TextView tvUserName;
	@ViewInject(R.id.tvPersonusercall_phone)
	private TextView tvUserCallPhone;
	@ViewInject(R.id.tvPersonusertell_phone)
	private TextView tvUserTellPhone;
	@ViewInject(R.id.tvPersonuser_pre)
	private TextView tvUserPre;
	@ViewInject(R.id.tvPersonuser_adrr)
	private TextView tvUserAddr;
	@ViewInject(R.id.tvPersonuser_net_name)
	private TextView tvNetName;
	@ViewInject(R.id.tvPersonuser_net_type)
	private TextView tvNetType;
	@ViewInject(R.id.tvPersonuser_fuze_name)
	private TextView tvNetPerson;
	@ViewInject(R.id.tvPersonuser_net_phone)
	private TextView tvNetPhone;
	@ViewInject(R.id.tvPersonuser_net_addr)
	private TextView tvNetaddr;

	/**
	 * Maps each TextView to the text it held before any value was appended; entries are added
	 * lazily by label.
	 */
	private final Map<TextView, CharSequence> labels = new HashMap<TextView, CharSequence>();

	/**
	 * Stores the view's current text on the first call and returns that stored text afterwards. A
	 * view reading Name: becomes Name:   A on the first refresh, and the second refresh still
	 * builds from Name: instead of Name:   A.
	 */
	private CharSequence label(TextView tv) {
		if (!labels.containsKey(tv)) {
			labels.put(tv, tv.getText());
		}
		return labels.get(tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before the request, since setPopleData writes to these fields when
		// the reply arrives.
		ViewUtils.inject(this);
		getPersonInfo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches again on every return to the screen; because label caches the original text, the
		// appended values are replaced rather than doubled.
		getPersonInfo();
	}

	/**
	 * Each value is appended after the label's original text with three spaces, and any null field
	 * shows as "未知".
	 */
	private void setPopleData(SalesPersonInfo salesPersonInfo) {
		tvUserName.setText(label(tvUserName) + "   "
				+ (salesPersonInfo.getTure_name() == null ? "未知"
						: salesPersonInfo.getTure_name()));
		tvUserCallPhone.setText(label(tvUserCallPhone) + "   "
				+ (salesPersonInfo.getCellphone() == null ? "未知"
						: salesPersonInfo.getCellphone()));
		tvUserTellPhone.setText(label(tvUserTellPhone) + "   "
				+ (salesPersonInfo.getTelephone() == null ? "未知"
						: salesPersonInfo.getTelephone()));
		tvUserPre.setText(label(tvUserPre) + "   "
				+ (salesPersonInfo.getLeader_name() == null ? "未知"
						: salesPersonInfo.getLeader_name()));
		tvUserAddr.setText(label(tvUserAddr) + "   "
				+ (salesPersonInfo.getAddress() == null ? "未知"
						: salesPersonInfo.getAddress()));
		tvNetName.setText(label(tvNetName) + "   "
				+ (salesPersonInfo.getName() == null ? "未知" : salesPersonInfo
						.getName()));
		tvNetType.setText(label(tvNetType) + "   "
				+ (salesPersonInfo.getType_name() == null ? "未知"
						: salesPersonInfo.getType_name()));
		tvNetPerson.setText(label(tvNetPerson) + "   "
				+ (salesPersonInfo.getContact() == null ? "未知"
						: salesPersonInfo.getContact()));
		tvNetPhone.setText(label(tvNetPhone) + "   "
				+ (salesPersonInfo.getNetwork_phone() == null ? "未知"
						: salesPersonInfo.getNetwork_phone()));
		// Same null fallback as the fields above, with the condition written the other way round.
		tvNetaddr.setText(label(tvNetaddr) + "   "
				+ (salesPersonInfo.getNetwork_address() != null ? salesPersonInfo
						.getNetwork_address() : "未知"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void getPersonInfo() {
		LoginResult loginResult = SystemUtils.jsonToObject(
				BaseApplication.getDefaultSharedPreferences().getString(
						"KEY_userallInfo", "").toString(), LoginResult.class);
		// When jsonToObject yields null, no progress dialog is shown and no request is sent.
		if (loginResult != null) {
			showProgressDialog(null, R.string.userlogining);
			String urlString = NETurl.URL_QueryPersonInfo;
			// The id is concatenated onto the base URL without escaping, using userid= as the
			// parameter name.
			urlString += "userid=" + loginResult.getUserid();
			try {
				urlString = new String(urlString.getBytes(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is registered before the event is posted so that the reply reaches
			// onEventRunEnd below.
			AndroidEventManager.getInstance().addEventListener(
					EventCode.HTTPPUT_GetPersonInfo, this, true);
			AndroidEventManager.getInstance().postEvent(
					EventCode.HTTPPUT_GetPersonInfo, 0, urlString);
		}

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// eventCode is not set in this class, and only the person-info result is handled here.
		if (eventCode == EventCode.HTTPPUT_GetPersonInfo) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				HttpGetPersonInfo httpData = SystemUtils
						.jsonToObject(myEvent.getStrHttpResult(),
								HttpGetPersonInfo.class);
				if (httpData != null) {
					// Code 314 shows the server notice and posts a re-login event, returning
					// before any view is updated.
					if (httpData.getMsgCode() == 314) {// 如果服务器结束
						toastManager.show(R.string.server_bussess_and_begin);
						// 重新登录
						AndroidEventManager.getInstance().postEvent(
								new CallbackEvent(EventCode.MSG__Re_Login), 0);
						return;
					}
					SalesPersonInfo salesPersonInfo = httpData.getData();
					// A reply without data leaves the views showing their previous text.
					if (salesPersonInfo != null) {
						setPopleData(salesPersonInfo);
					}

				}
			}
		}
	}

	/**
	 * Starts the screen with an explicit intent that carries no extras.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SalesPersonActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The navigation bar gets a back button, no right button, and a centred title taken from
	 * Sales_user_info.
	 */
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasRightButton(false);
		ba.setHasBackButton(true);
		ba.setHasTextViewInNavigationBarMiddle(true);
		ba.setTextViewInNavigationBarStringId(R.string.Sales_user_info);
	}
}
