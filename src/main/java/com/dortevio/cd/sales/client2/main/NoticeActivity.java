package com.dortevio.cd.sales.client2.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;

/**
 * 商品已销售提示页面
 * Started by the sales screens when the scanned product is already sold; shows its model and SN.
 */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTopBarView(true, null, "提示", null, null);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.an_model_tv)).setText(intent.getStringExtra("model"));
        ((TextView) findViewById(R.id.an_sn_tv)).setText(intent.getStringExtra("sn"));
    }
}
