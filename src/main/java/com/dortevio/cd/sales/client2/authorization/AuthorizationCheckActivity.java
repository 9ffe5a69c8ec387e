/*
 * Shows the product name and serial number passed in the launching intent's "data" bundle, then
 * checks a typed internal code when the top-bar button is pressed. Empty input is rejected with a
 * toast before any check, and a failed check leaves the screen open with a toast.
 */
package com.dortevio.cd.sales.client2.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;

/**
 * Screen for typing the machine's internal code; it returns RESULT_OK, with the typed code as
 * "machine_no", only when the code passes checkOldMachineNumberError.
 */
public class AuthorizationCheckActivity extends BaseActivity implements View.OnClickListener{
	private EditText mMachineNumberet;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorization_check);
		setTopBarView(true, null, "校验内码", "校验", this);
		mMachineNumberet = (EditText) findViewById(R.id.aac_machine_barcode);
		initData();
	}
	
	private void initData(){
		// The launching intent must carry a "data" bundle; AuthorizationDetailActivity puts
		// "produce_name" and "sn" in it.
		Bundle data = getIntent().getBundleExtra("data");
		String product_name = data.getString("produce_name");
		// The literal text "null" is treated like a missing value, and the view keeps its layout
		// text.
		if (!TextUtils.isEmpty(product_name)&&!product_name.equals("null")) {
			((TextView)findViewById(R.id.aac_product_name)).setText(product_name);
		}
		String sn = data.getString("sn");
		if (!TextUtils.isEmpty(sn)&&!sn.equals("null")) {
			((TextView)findViewById(R.id.aac_sn)).setText(sn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btb_top_right_btn:
			String machineNumber = mMachineNumberet.getText().toString().trim();
			if (machineNumber.length() == 0) {
				showToast("请输入内码");
				return;
			}
			if (checkOldMachineNumberError(machineNumber)) {
				showToast("内码校验成功");
				setResult(RESULT_OK, new Intent().putExtra("machine_no", machineNumber));
				finish();
			}else {
				showToast("请输入正确的内码");
			}
			break;

		default:
			break;
		}
	}
	
	
	// Numeric codes are validated by checksum, model-prefixed codes by pattern
	public Boolean checkOldMachineNumberError(String softwarecode) {
		String[] modelNames = { "U18", "U18S", "U6S", "U7" };
		System.out.println("softwarecode=" + softwarecode);
		// Only codes made of digits alone take the checksum path; anything else must match a model
		// pattern.
		boolean isNum = softwarecode.matches("[0-9]+");
		if (isNum) {
			String s = softwarecode.trim();
			// A numeric code must be exactly 19 digits.
			if (s.length() != 19) {
				return false;
			}
			// Characters 3 to 17 (15 digits) are read as a decimal number and rewritten as
			// upper-case hex, whose prefix picks the checksum that applies.
			String valuesMiddles = s.substring(3, 18);
			Long middleValue = Long.parseLong(valuesMiddles);
			String hexString = Long.toHexString(middleValue).toUpperCase();
			if (hexString.startsWith("4E4F48")) {
				int tempVuals = 0;
				// The sum of all 19 decimal digits must be a multiple of 10: digits summing to 70
				// pass, 71 fail.
				for (int i = 0; i < s.length(); i++) {
					String digit = s.substring(i, i + 1);
					tempVuals += Integer.parseInt(digit);
				}
				if (tempVuals % 10 != 0) {
					return false;
				}
			} else {
				// Otherwise the hex must start with "55", and its two-character bytes must sum to
				// a multiple of 256: "55AB" gives 0x55 + 0xAB = 85 + 171 = 256, so it passes.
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
			// first match decides the result, and no match fails.
			for (int i = 0; i < modelNames.length; i++) {
				int leng = softwarecode.indexOf("-");
				if (leng < 0) {
					return false;
				}
				String s = softwarecode.substring(0, leng);
				if (s.equalsIgnoreCase(modelNames[i])) {
					// The prefix is matched as typed, so "u7-078079072" followed by at least one
					// digit passes, while a code with no digits after the fixed part fails.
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
}
