/*
 * Menu screen for a sales user. onCreate makes the activity itself the click listener of each of
 * the five rows. onClick compares the inherited clickedViewId against the row ids and either
 * starts the matching screen through its static launch method or, for the exit row, calls
 * ExitToLogin. Ids that match no row are left to the base class.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/*
* 导购的个人设置：个人信息、修改密码、平板解密、样机设置、退出登录
* */
public class salesSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.settingUserInfo).setOnClickListener(this);
        findViewById(R.id.settingChangePwd).setOnClickListener(this);
        findViewById(R.id.settingDecode).setOnClickListener(this);
        findViewById(R.id.settingMachineBind).setOnClickListener(this);
        findViewById(R.id.settingExit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; clickedViewId, which the comparisons below read, is an
        // inherited field.
        super.onClick(v);
        if (clickedViewId == R.id.settingUserInfo) {
            SalesPersonActivity.launch(this);
        } else if (clickedViewId == R.id.settingChangePwd) {
            SalesChanagePwdActivity.launch(this);
        } else if (clickedViewId == R.id.settingDecode) {
            SalesDecodeUpadActivity.launch(this);
        } else if (clickedViewId == R.id.settingMachineBind) {
            SalesMachineBindActivity.launch(this);
        } else if (clickedViewId == R.id.settingExit) {
            ExitToLogin();
        }
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, salesSettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        // The navigation bar shows a back button and a middle title, with the right button hidden.
        ba.setHasRightButton(false);
        ba.setHasBackButton(true);
        ba.setHasTextViewInNavigationBarMiddle(true);
        ba.setTextViewInNavigationBarStringId(R.string.manage_andmin_set_title);
    }
}
