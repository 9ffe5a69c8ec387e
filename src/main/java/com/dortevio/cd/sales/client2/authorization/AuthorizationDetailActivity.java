/*
 * Shows a sale record from the launching intent's "data" bundle and submits its
 * whiteboard-authorization switch to the server. On save the stored machine code is checked with
 * the same rules as the check screen. If it passes, the request goes out at once. If not,
 * AuthorizationCheckActivity is opened, and a code it returns replaces the stored one before the
 * request is sent. A reply with msgCode 419 finishes this screen with RESULT_OK and the switch
 * state as "pager_index".
 */
package com.dortevio.cd.sales.client2.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.SelectableImageView;

import org.json.JSONObject;

public class AuthorizationDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code that marks results coming back from AuthorizationCheckActivity.
	 */
	private static final int REQ_CHECK = 0;
	private SelectableImageView mToggleButton;
	private String mMachineNumber;
	private String mMachineSN;
	private String mSaleID;
	private String mProductName;
	/**
	 * Server flag for the switch: "0" means off, any other non-blank value means on.
	 */
	private String mYxbFlag;
	private Bundle mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorization_detail);
		setTopBarView(true, null, "白板授权", null, null);
		// The views must be found first, because setDateFromBundle sets the selection of
		// mToggleButton.
		initView();
		initData();
	}

	private void initData() {
		Bundle data = getIntent().getBundleExtra("data");
		mData = data;
		setDateFromBundle(data);
	}

	private void initView() {
		findViewById(R.id.aad_save_btn).setOnClickListener(this);
		mToggleButton = (SelectableImageView) findViewById(R.id.aad_switch_iv);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.aad_save_btn:
			// A missing machine code counts as failing here, so it also sends the user to the
			// check screen.
			if (!checkOldMachineNumberError(mMachineNumber)) {
				Debug.log("check: false--->" + mMachineNumber);
				Intent intent = new Intent(this,
						AuthorizationCheckActivity.class);
				Bundle bundle = new Bundle();
				// These keys must match the ones AuthorizationCheckActivity.initData reads.
				bundle.putString("produce_name", mProductName);
				bundle.putString("sn", mMachineSN);
				bundle.putString("machine_no", mMachineNumber);
				intent.putExtra("data", bundle);
				startActivityForResult(intent, REQ_CHECK);
			} else {
				Debug.log("check: ok---" + mMachineNumber);
				requestWhiteBoard();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled check leaves the stored code unchanged and sends nothing.
		if (requestCode == REQ_CHECK && resultCode == RESULT_OK) {
			// The returned code already passed the same rules, so a later save goes straight to
			// the request.
			mMachineNumber = data.getStringExtra("machine_no");
			requestWhiteBoard();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestWhiteBoard() {
		GUser user = getGUser();
		// Format arguments in order: user id, "1" or "0" from the switch, sale id, machine code.
		String url = String.format(NetUrl.URL_WHITEBOARD_AUTH, new Object[] {user.userid, mToggleButton.isSelected() ? "1" : "0", mSaleID, mMachineNumber});
		// Both the success and the error listener dismiss this dialog.
		showDefProgressDialog(R.string.tip_loading_data);
		requestString(url.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				try {
					JSONObject jo = new JSONObject(s);
					// Only msgCode 419 counts as success; any other code shows the server's
					// message and keeps the screen open.
					if (jo.getInt("msgCode") == 419) {
						showToast("修改成功");
						Intent data = new Intent();
						// The caller receives 1 when the switch is on and 0 when it is off.
						data.putExtra("pager_index", mToggleButton.isSelected() ? 1 : 0);
						setResult(RESULT_OK, data);
						finish();
					} else {
						showToast(jo.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDefProgressDialog();
				showToast(volleyError.getMessage());
			}

		});
	}

	// Numeric codes are validated by checksum, model-prefixed codes by pattern
	public Boolean checkOldMachineNumberError(String softwarecode) {
		String[] modelNames = { "U18", "U18S", "U6S", "U7" };
		System.out.println("softwarecode=" + softwarecode);
		// Unlike the copy in AuthorizationCheckActivity, a null code returns false here instead of
		// reaching matches.
		if (softwarecode == null) {
			return false;
		}
		boolean isNum = softwarecode.matches("[0-9]+");
		if (isNum) {
			String s = softwarecode.trim();
			if (s.length() != 19) {
				return false;
			}
			// Digits 3 to 17 become upper-case hex. A "4E4F48" prefix needs a decimal digit sum
			// divisible by 10; otherwise the hex must start with "55" and its byte sum must be
			// divisible by 256.
			String valuesMiddles = s.substring(3, 18);
			Long middleValue = Long.parseLong(valuesMiddles);
			String hexString = Long.toHexString(middleValue).toUpperCase();
			if (hexString.startsWith("4E4F48")) {
				int tempVuals = 0;
				for (int i = 0; i < s.length(); i++) {
					String digit = s.substring(i, i + 1);
					tempVuals += Integer.parseInt(digit);
				}
				if (tempVuals % 10 != 0) {
					return false;
				}
			} else {
				if (!hexString.startsWith("55")) {
					return false;
				}
				int hexSum = 0;
				for (int i = 0; i < hexString.length(); i += 2) {
					int byteValue = Integer.parseInt(
							hexString.substring(i, i + 2), 16);
					hexSum += byteValue;
				}
				if (hexSum % 256 != 0) {
					return false;
				}
			}
		} else {
			// The text before the first '-' is compared with each model name, ignoring case; the
			// first match decides, and no match fails.
			for (int i = 0; i < modelNames.length; i++) {
				int leng = softwarecode.indexOf("-");
				if (leng < 0) {
					return false;
				}
				String s = softwarecode.substring(0, leng);
				if (s.equalsIgnoreCase(modelNames[i])) {
					boolean num = softwarecode.matches(s + "-078079072[0-9]+");
					if (num) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false and leaves every view as it was when the bundle is null. Otherwise each text
	 * that is blank or the literal "null" clears its view.
	 */
	private boolean setDateFromBundle(Bundle data){
		if (data != null) {
			mData = data;
			mSaleID = data.getString("sale_id");
			mProductName = data.getString("produce_name");
			mMachineSN = data.getString("sn");
			mMachineNumber = data.getString("machine_no");
			mYxbFlag = data.getString("yxb_flag");
			String guide_name = data.getString("guide_name");
			String guide_cellphone = data.getString("guide_cellphone");
			String create_time = data.getString("create_time");
			String network_name = data.getString("network_name");
			String customer_name = data.getString("customer_name");
			String gradename = data.getString("gradename");
			String customer_address = data.getString("customer_address");
			String customer_telephone = data.getString("customer_telephone");
			if (!TextUtils.isEmpty(mProductName)&&!mProductName.equals("null")) {
				((TextView)findViewById(R.id.aad_machine_model_tv)).setText(mProductName);
			} else {
				((TextView)findViewById(R.id.aad_machine_model_tv)).setText("");
			}
			if (!TextUtils.isEmpty(mMachineSN)&&!mMachineSN.equals("null")) {
				((TextView)findViewById(R.id.aad_machine_sn_tv)).setText(mMachineSN);
			} else {
				((TextView)findViewById(R.id.aad_machine_sn_tv)).setText("");
			}
			if (!TextUtils.isEmpty(guide_name)&&!guide_name.equals("null")) {
				((TextView)findViewById(R.id.aad_guider_name_tv)).setText(guide_name);
			} else {
				((TextView)findViewById(R.id.aad_guider_name_tv)).setText("");
			}
			if (!TextUtils.isEmpty(guide_cellphone)&&!guide_cellphone.equals("null")) {
				((TextView)findViewById(R.id.aad_guider_phone_tv)).setText(guide_cellphone);
			} else {
				((TextView)findViewById(R.id.aad_guider_phone_tv)).setText("");
			}
			
			// create_time needs at least 19 characters; only the first 19 are shown.
			if (!TextUtils.isEmpty(create_time)&&!create_time.equals("null")) {
				((TextView)findViewById(R.id.aad_sale_date_tv)).setText(create_time.substring(0, 19));
			} else {
				((TextView)findViewById(R.id.aad_sale_date_tv)).setText("");
			}
			if (!TextUtils.isEmpty(network_name)&&!network_name.equals("null")) {
				((TextView)findViewById(R.id.aad_sale_netword_tv)).setText(network_name);
			} else {
				((TextView)findViewById(R.id.aad_sale_netword_tv)).setText("");
			}
			if (!TextUtils.isEmpty(customer_name)&&!customer_name.equals("null")) {
				((TextView)findViewById(R.id.aad_customer_name_tv)).setText(customer_name);
			} else {
				((TextView)findViewById(R.id.aad_customer_name_tv)).setText("");
			}
			if (!TextUtils.isEmpty(gradename)&&!gradename.equals("null")) {
				((TextView)findViewById(R.id.aad_grade_tv)).setText(gradename);
			} else {
				((TextView)findViewById(R.id.aad_grade_tv)).setText("");
			}
			if (!TextUtils.isEmpty(customer_address)&&!customer_address.equals("null")) {
				((TextView)findViewById(R.id.aad_address_tv)).setText(customer_address);
			} else {
				((TextView)findViewById(R.id.aad_address_tv)).setText("");
			}
			if (!TextUtils.isEmpty(customer_telephone)&&!customer_telephone.equals("null")) {
				((TextView)findViewById(R.id.aad_customer_phone_tv)).setText(customer_telephone);
			} else {
				((TextView)findViewById(R.id.aad_customer_phone_tv)).setText("");
			}
			
			// A blank or "null" flag leaves the switch in its layout state.
			if (!TextUtils.isEmpty(mYxbFlag)&&!mYxbFlag.equals("null")) {
				if (mYxbFlag.equals("0")) {
					mToggleButton.setSelected(false);
				} else {
					mToggleButton.setSelected(true);
				}
			}
			return true;
		}
		return false;
	}
}
