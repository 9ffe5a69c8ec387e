/*
 * Binds three checkboxes to boolean preferences through bindFlag, the only path used. Two flags
 * live in the Config file and the scan flag lives in the default preferences from BaseApplication.
 * Each box starts from the stored value, or from its given default when the key is unset, and
 * every toggle is written straight back.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.SharedPreferenceManager;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client2.utils.Config;

/**
 * 启动设置，改动立即保存。The update and login switches are the flags the start reads (check_update and
 * auto_login in config); KEY_isStarScan (default settings) makes the barcode screens open the scanner at once.
 */
public class StartSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences config = getSharedPreferences(Config.SP_FILE_CONFIG, MODE_PRIVATE);
		// Update checking defaults to on; auto login and auto scan default to off until the user
		// changes them.
		bindFlag(R.id.cbStartUpdate, config, Config.SP_KEY_CHECK_UPDATE, true);
		bindFlag(R.id.cbStartLogin, config, Config.SP_KEY_AUTO_LOGIN, false);
		// The default preferences come from BaseApplication, so its init must already have run.
		bindFlag(R.id.cbStartScan, BaseApplication.getDefaultSharedPreferences(), SharedPreferenceManager.KEY_isStarScan, false);
	}

	private void bindFlag(int checkBoxId, final SharedPreferences sp, final String key, boolean byDefault) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		// The initial state is set before the listener is attached, so loading the stored value
		// does not write it back.
		checkBox.setChecked(sp.getBoolean(key, byDefault));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously on the main thread, and its boolean result is not
				// checked.
				sp.edit().putBoolean(key, isChecked).commit();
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
