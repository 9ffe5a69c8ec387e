package com.dortevio.cd.sales.client2.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import org.json.JSONObject;

/**
 * 解绑手表
 * Unbinds the product with the typed SN through URL_UNBIND_WATCH; 416 means unbound, as for the
 * sample machines.
 */
public class UnbindWatchActivity extends BaseActivity implements View.OnClickListener {
    private EditText mSnEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_watch);
        setTopBarView(true, null, "解绑手表", null, null);
        mSnEt = (EditText) findViewById(R.id.auw_sn_et);
        findViewById(R.id.auw_unbind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auw_unbind_btn:
                String sn = mSnEt.getText().toString().trim();
                if (sn.length() == 0) {
                    showToast("条码不能为空");
                    return;
                }
                unbind(sn);
                break;
        }
    }

    private void unbind(String sn) {
        showDefProgressDialog(R.string.tip_loading_data);
        String url = NetUrl.URL_UNBIND_WATCH + "userid=" + getGUser().userid + "&sn=" + encodeUTF(sn);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.getInt("msgCode") == 416) {
                        showToast("解绑成功");
                        mSnEt.setText("");
                    } else {
                        showToast(js.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.server_error);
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
}
