/*
 * Shows a static notice about deleting the account. onCreate sets the layout and top bar, then
 * fills two text views with HTML strings that each render one phrase in red.
 */
package com.dortevio.cd.sales.client2.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;

public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        setTopBarView(true, null, "注销账号须知", null, null);
        initViews();
        initData();
    }

    private void initViews() {
        TextView deleteResultTv = (TextView) findViewById(R.id.delete_result);
        String result = "账号被注销后，您将无法使用该账号继续登录<font color='#ff0000'>蓝鲸销售助手</font>，"
                        + "并删除您使用本账号时所产生的用户数据。";
        // Html.fromHtml turns the font tag into a colored span. Passing the raw string would show
        // the tag text literally.
        deleteResultTv.setText(Html.fromHtml(result));

        TextView deleteWayTv = (TextView) findViewById(R.id.delete_way);
        String deleteWay = "您可以通过拨打客服电话<font color='#ff0000'>400-000-0000</font>，"
                           + "在客服的帮助下完成账号注销流程。客服帮您完成账号注销工作后，将停止为你提供依赖账户登录的产品和服务。";
        // Uses the same HTML approach as the first text, so the phone number shows in red.
        deleteWayTv.setText(Html.fromHtml(deleteWay));
    }

    private void initData() {
    }
}
