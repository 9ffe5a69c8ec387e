package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.SharedPreferenceManager;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/**
 * 启动设置：开关保存在默认配置中（KEY_isStartUpdate、KEY_isStartLogin、KEY_isStarScan），改动立即保存。
 * KEY_isStarScan makes the barcode screens open the scanner at once.
 */
public class StartSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindFlag(R.id.cbStartUpdate, SharedPreferenceManager.KEY_isStartUpdate);
		bindFlag(R.id.cbStartLogin, SharedPreferenceManager.KEY_isStartLogin);
		bindFlag(R.id.cbStartScan, SharedPreferenceManager.KEY_isStarScan);
	}

	private void bindFlag(int checkBoxId, final String key) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		checkBox.setChecked(BaseApplication.getDefaultSharedPreferences().getBoolean(key, false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BaseApplication.getDefaultSharedPreferences().edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasBackButton(true);
		ba.setTextViewInNavigationBarStringId(R.string.start_setting_title);
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, StartSettingActivity.class));
	}
}
