package com.dortevio.cd.sales.client2.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GUser;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import org.json.JSONObject;

/**
 * 个人信息页面
 * Shows the user's own details from URL_QUERY_INFO and leads to editing them or the password.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQ_MODIFY_INFO = 1;

    private TextView mNameTv;
    private TextView mPhoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTopBarView(true, null, "个人信息", null, null);

        GUser user = getGUser();
        ((TextView) findViewById(R.id.aui_account_tv)).setText(user.userName);
        ((TextView) findViewById(R.id.aui_network_tv)).setText(user.network_name);
        mNameTv = (TextView) findViewById(R.id.aui_name_tv);
        mNameTv.setText(user.true_name);
        mPhoneTv = (TextView) findViewById(R.id.aui_phone_tv);
        mPhoneTv.setText(user.cellPhone);
        findViewById(R.id.aui_modify_info_v).setOnClickListener(this);
        findViewById(R.id.aui_modify_passwd_v).setOnClickListener(this);

        requestUserInfo();
    }

    private void requestUserInfo() {
        showDefProgressDialog(R.string.tip_loading_data);
        String url = String.format(NetUrl.URL_QUERY_INFO, getGUser().userid);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.getInt("msgCode") == 302) {
                        JSONObject data = js.getJSONObject("data");
                        mNameTv.setText(data.optString("true_name"));
                        mPhoneTv.setText(data.optString("cellphone"));
                    } else {
                        showToast(js.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.get_data_error);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aui_modify_info_v:
                Intent intent = new Intent(this, ModifyInfoActivity.class);
                intent.putExtra("name", mNameTv.getText().toString());
                intent.putExtra("cellphone", mPhoneTv.getText().toString());
                startActivityForResult(intent, REQ_MODIFY_INFO);
                break;
            case R.id.aui_modify_passwd_v:
                startActivity(ModifyPasswordActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_MODIFY_INFO && resultCode == Activity.RESULT_OK && data != null) {
            mNameTv.setText(data.getStringExtra("name"));
            mPhoneTv.setText(data.getStringExtra("phone"));
        }
    }
}
