package com.dortevio.cd.sales.client2.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.login.LoginActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.views.DefDialog;

/**
 * 用户隐私政策
 * Shows the privacy terms. Once they are agreed, the top bar offers to withdraw the agreement,
 * unless the caller passes is_show_disagree=false (the login screen, before agreeing).
 */
public class UserPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        boolean showDisagree = getIntent().getBooleanExtra("is_show_disagree", true)
                && SPUtils.getInstance().getBoolean(Config.SP_KEY_IS_AGREE_USER_PRIVACY, false);
        setTopBarView(true, null, "用户隐私政策", showDisagree ? "取消同意" : null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisagreeDialog();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_view);
        String html = TextUtils.htmlEncode(getString(R.string.client2a_user_privacy)).replace("\n", "<br/>");
        webView.loadDataWithBaseURL(null, "<html><body>" + html + "</body></html>", "text/html", "utf-8", null);
    }

    private void showDisagreeDialog() {
        final DefDialog defDialog = new DefDialog(this, "您确定取消已同意条款吗？取消后将无法正常使用优学销售应用。", false);
        defDialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                SPUtils.getInstance().put(Config.SP_KEY_IS_AGREE_USER_PRIVACY, false);
                sendBroadcast("com.client.logout");
                startActivity(LoginActivity.class);
                finish();
            }
        });
        defDialog.setLeftBtn("暂不取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
            }
        });
        defDialog.show();
    }
}
