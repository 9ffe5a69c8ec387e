package com.dortevio.cd.sales.client2.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;

/**
 * 查询家长信息密码
 * The code typed by the user is sent to URL_GET_DECRYPT_CODE; the reply is the dynamic password.
 */
public class ParentPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mCodeEt;
    private TextView mResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_password);
        setTopBarView(true, null, "家长密码查询", null, null);
        mCodeEt = (EditText) findViewById(R.id.app_code_et);
        mResultTv = (TextView) findViewById(R.id.app_result_tv);
        findViewById(R.id.app_query_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_query_btn:
                String code = mCodeEt.getText().toString().trim();
                if (code.length() == 0) {
                    showToast("请输入验证码！");
                    return;
                }
                queryPassword(code);
                break;
        }
    }

    private void queryPassword(String code) {
        mResultTv.setText("");
        showDefProgressDialog(R.string.tip_loading_data);
        String url = String.format(NetUrl.URL_GET_DECRYPT_CODE, encodeUTF(code));
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                mResultTv.setText("动态密码:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }
}
