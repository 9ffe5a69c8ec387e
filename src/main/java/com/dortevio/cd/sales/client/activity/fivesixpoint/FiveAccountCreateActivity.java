/*
 * Collects and checks the fields for a new account, then posts one HTTP request whose query string
 * carries them. Fields are checked in screen order, and the first failure shows a toast and
 * returns before any request is made. Outlets chosen on a separate selection screen come back as
 * id and name lists, which are joined with "^" and sent only if not empty. A 504 reply counts as
 * success: the screen sets RESULT_OK and closes, while 314 asks the user to log in again.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.entity.net.BaseNetEntity;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.MD5Utils;
import com.dortevio.cd.sales.client.view.CustomTelEditView;
import com.dortevio.cd.sales.client2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FiveAccountCreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the outlet selection screen, matched in onActivityResult.
	 */
	private static final int RQUEST_SELECT_NETWORK = 110;
	private EditText accAccountEt;
	private EditText accPasswordEt;
	private EditText accPasswordRepeatEt;
	private EditText accNameEt;
	private EditText accPostEt;
	private EditText accAddressEt;
	private EditText accPhoneEt;
	private CustomTelEditView accTelEt;
	private TextView accNetworkTv;
	private TextView accNetworkBtn;
	private Button accOkBtn;

	/**
	 * The current selection is kept between visits and passed back to the selection screen, so it
	 * reopens with the earlier choice.
	 */
	private ArrayList<Integer> selectIds = new ArrayList<>();
	private ArrayList<String> mSelecteNames = new ArrayList<>();
	/**
	 * Joined forms built in onActivityResult and read by submit; they stay null until the
	 * selection screen first returns RESULT_OK.
	 */
	private String networkIds;
	private String networkNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.five_account_create);
		setTopBarView(true, null, "新建导购员", null, null);
		initView();
	}

	private void initView() {
		accAccountEt = (EditText) findViewById(R.id.acc_account_et);
		accPasswordEt = (EditText) findViewById(R.id.acc_password_et);
		accPasswordRepeatEt = (EditText) findViewById(R.id.acc_password_repeat_et);
		accNameEt = (EditText) findViewById(R.id.acc_name_et);
		accPostEt = (EditText) findViewById(R.id.acc_post_et);
		accAddressEt = (EditText) findViewById(R.id.acc_address_et);
		accPhoneEt = (EditText) findViewById(R.id.acc_phone_et);
		accTelEt = (CustomTelEditView) findViewById(R.id.tel_et);
		accNetworkTv = (TextView) findViewById(R.id.acc_network_tv);
		accNetworkBtn = (TextView) findViewById(R.id.acc_network_btn);
		accOkBtn = (Button) findViewById(R.id.acc_ok_btn);
		accNetworkBtn.setOnClickListener(this);
		accOkBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acc_network_btn:
			Intent networkIntent = new Intent(getBContext(), FiveSelectGuideNetworkActivity.class);
			networkIntent.putExtra("mSelecteNames", mSelecteNames);
			networkIntent.putExtra("selectIds", selectIds);
			startActivityForResult(networkIntent, RQUEST_SELECT_NETWORK);
			break;
		case R.id.acc_ok_btn:
			submit();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RQUEST_SELECT_NETWORK:
			if (resultCode == RESULT_OK) {
				// The returned lists replace the stored ones completely, so deselecting on the
				// other screen removes entries here too.
				selectIds = data.getIntegerArrayListExtra("selectIds");
				mSelecteNames = data.getStringArrayListExtra("selectNames");
				networkIds = intlistToString(selectIds);
				networkNames = strlistToString(mSelecteNames);
				Log.v("networkIds", networkIds);
				Log.v("networkNames", networkNames);
				// The label shows how many names came back, e.g. three names give a count of 3; an
				// empty selection clears the label.
				if (!TextUtils.isEmpty(networkNames)) {
					accNetworkTv.setText("已选择网点" + data.getStringArrayListExtra("selectNames").size() + "个");
				} else {
					accNetworkTv.setText("");
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Joins the ids with "^", e.g. [3, 7, 12] becomes "3^7^12"; an empty list gives "" and a null
	 * list gives null.
	 */
	private String intlistToString(List<Integer> list) {
		if (list == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (Integer value : list) {
			int m = value;
			// flag puts the separator before every element except the first, so there is no
			// leading or trailing "^".
			if (flag) {
				result.append("^");
			} else {
				flag = true;
			}
			result.append(m);
		}

		return result.toString();
	}

	/**
	 * Same join for the outlet names, keeping them in the same order as the ids.
	 */
	private String strlistToString(List<String> list) {
		if (list == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (String value : list) {
			if (flag) {
				result.append("^");
			} else {
				flag = true;
			}
			result.append(value);
		}

		return result.toString();
	}

	private void submit() {
		String url = NETurl.URL_FIVE_CREATE_ACCOUNT;

		// The role sent for every account created here is the fixed value 4.
		url += "&role_id=" + 4;

		String account = accAccountEt.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, "(必填)请设置用户账号，字母+数字组合", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Utils.isLetterNumber(account)) {
			Toast.makeText(this, "用户账号只能是字母+数字组合", Toast.LENGTH_SHORT).show();
			return;
		}
		url += "&username=" + encodeUTF(account);

		String password = accPasswordEt.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "(必填)请输入设置密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String repeatPassword = accPasswordRepeatEt.getText().toString().trim();
		// Both entries must pass the format check before they are compared, so a mismatch is
		// reported only for validly formed passwords.
		if (!Utils.isPassword(password) || !Utils.isPassword(repeatPassword)) {
			showToast("密码只能为6-16位字母或者数字");
			return;
		}

		if (!password.equals(repeatPassword)) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the MD5 hash of the password bytes goes into the query, never the typed text.
		password = MD5Utils.getMD5String(password.getBytes());
		url += "&pwd=" + password;

		String name = accNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "(必填)用户姓名", Toast.LENGTH_SHORT).show();
			return;
		}

		url += "&true_name=" + encodeUTF(name);

		String post = accPostEt.getText().toString().trim();
		if (TextUtils.isEmpty(post)) {
			Toast.makeText(this, "(必填)用户职务", Toast.LENGTH_SHORT).show();
			return;
		}
		// The job title is required and is sent as remark.
		url += "&remark=" + encodeUTF(post);
		String phone = accPhoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "(必填)移动电话", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isCellPhone(phone)) {
			Toast.makeText(this, "请输入正确的移动电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The cellphone and telephone values have already passed format checks and are appended
		// without encodeUTF, unlike the free-text fields.
		url += "&cellphone=" + phone;
		String tel = accTelEt.getTelTextWithLine().toString().trim();
		// The landline is optional, but when present it must pass the fixed-phone check or nothing
		// is sent.
		if (!TextUtils.isEmpty(tel)) {
			if (!Utils.isFixedPhone(tel)) {
				Toast.makeText(this, "请输入正确的座机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			url += "&telephone=" + tel;
		}
		String address = accAddressEt.getText().toString().trim();
		if (!TextUtils.isEmpty(address)) {
			url += "&address=" + encodeUTF(address);
		}
		// Outlets are sent only when an id string exists and is non-empty, and ids and names are
		// always added together.
		if (!TextUtils.isEmpty(networkIds)) {
			url += "&networks=" + encodeUTF(networkIds);
			url += "&networksName=" + encodeUTF(networkNames);
		}

		showProgressDialog(null, R.string.loadding);


		// The listener is registered before the request is posted, so the reply for this code
		// reaches onEventRunEnd.
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_FIVE_CREATE_SALES, this, true);
		AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_FIVE_CREATE_SALES, 0, new Object[] { url });
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed request or a null body returns silently, leaving the form filled in so the user
		// can submit again.
		if (eventCode == EventCode.HTTPPUT_FIVE_CREATE_SALES) {
			HttpGetEvent myEvent = (HttpGetEvent) event;
			if (!myEvent.isOk() || myEvent.getStrHttpResult() == null) {
				return;
			}
			BaseNetEntity myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), BaseNetEntity.class);
			if (myEntity != null) {
				// 314: session expired, the user has to log in again
				if (myEntity.getMsgCode() == 314) {
					toastManager.show(R.string.server_bussess_and_begin);
					AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0L, new Object[0]);
				} else if (myEntity.getMsgCode() == 504) {
					// On success the message is shown, and RESULT_OK makes FiveAccountActivity
					// reload its list before this screen closes.
					toastManager.show(myEntity.getMessage());
					setResult(RESULT_OK);
					finish();
				} else {
					// Any other code shows the server message, followed by the field value when
					// there is one.
					String titleString = myEntity.getField() == null ? "" : myEntity.getField();
					showToast(myEntity.getMessage() + titleString);
				}
			}
		}
	}
}
