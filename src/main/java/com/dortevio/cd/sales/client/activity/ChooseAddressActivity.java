/*
 * Lets the user edit an address and hands it back to the starting activity. A result is set only
 * when the confirm button is pressed; the prefilled text comes from the intent extra.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/**
 * 填写客户地址：传入的 myaddressstr 作为初始内容，确定后以 return_all_address 返回（RESULT_OK）。
 */
public class ChooseAddressActivity extends BaseActivity {
	private EditText editAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editAddress = (EditText) findViewById(R.id.edit_choose_address);
		String address = getIntent().getStringExtra("myaddressstr");
		if (address != null) {
			editAddress.setText(address);
			// Moving the cursor to the end lets the user keep typing after the prefilled text.
			// Without the extra, the field keeps its layout default.
			editAddress.setSelection(address.length());
		}
		findViewById(R.id.btn_choose_address_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (clickedViewId == R.id.btn_choose_address_ok) {
			Intent intent = new Intent();
			// Surrounding whitespace is trimmed, so input made only of spaces comes back as an
			// empty string.
			intent.putExtra("return_all_address", editAddress.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasBackButton(true);
		ba.setTextViewInNavigationBarStringId(R.string.choose_address_title);
	}
}
