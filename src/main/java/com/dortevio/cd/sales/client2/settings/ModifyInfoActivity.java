/*
 * Lets the user edit their name and cellphone and submit both to the server. initView prefills the
 * fields from the "name" and "cellphone" intent extras. The top-bar right button reaches onClick,
 * which checks the name, URL-encodes it, checks the phone, and builds the request from
 * NetUrl.URL_MODIFY_INFO plus the current user's role id. A reply with msgCode 407 sets RESULT_OK
 * with the edited values; the screen stays open afterward.
 */
package com.dortevio.cd.sales.client2.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 修改个人信息页面
 */

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneEt;
    private EditText mNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_modify_info);
        setTopBarView(true, null, "修改个人信息", "确认", null);
        // setTopBarView gets a null listener here, so the right button is wired to this activity
        // explicitly.
        findViewById(R.id.btb_top_right_btn).setOnClickListener(this);

        mPhoneEt = (EditText)findViewById(R.id.ami_phone_et);
        mNameEt = (EditText)findViewById(R.id.ami_name_et);
        Intent intent = getIntent();
        if(intent != null) {
            String name = intent.getStringExtra("name");
            if(!TextUtils.isEmpty(name)) {
                mNameEt.setText(name);
                // Moves the cursor to the end of the prefilled text. The same is done for the
                // phone field.
                mNameEt.setSelection(name.length());
            }
            String phone = intent.getStringExtra("cellphone");
            if(!TextUtils.isEmpty(phone)) {
                mPhoneEt.setText(phone);
                mPhoneEt.setSelection(phone.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btb_top_right_btn:
                String name = mNameEt.getText().toString().trim();
                if(name.length() == 0){
                    showToast("姓名不能为空");
                    return;
                }
                try {
                    // The name is rejected if Utils.stringFilter changes it in any way. If the
                    // filter throws, the trace is printed and this check is skipped rather than
                    // blocking the save.
                    String tmp = Utils.stringFilter(name);
                    if(!tmp.equals(name)) {
                        showToast("只能输入中文或者英文");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Encodes the name before it is placed in the URL, so spaces and non-ASCII
                    // characters are escaped; for example "Tom Li" becomes "Tom+Li". If encoding
                    // fails, the raw name is used.
                    name = URLEncoder.encode(name, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The phone is only trimmed and checked with Utils.isCellPhone. It is never
                // URL-encoded.
                String phone = mPhoneEt.getText().toString().trim();
                if(phone.length() == 0){
                    showToast("手机号码不能为空");
                    return;
                }
                if(!Utils.isCellPhone(phone)) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                // The template's placeholders are filled in this order: phone first, then the
                // encoded name.
                String url = String.format(NetUrl.URL_MODIFY_INFO, phone, name);
                url +="&role_id="+getGUser().roleid;
                requestString(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only msgCode 407 counts as success. Any other code or an unparsable
                            // reply is ignored with no toast.
                            if(jobj.getInt("msgCode") == 407) {
                                showToast("修改成功");
                                Intent intent = new Intent();
                                // The fields are read again, so the caller receives the trimmed,
                                // unencoded name. The phone is returned under "phone", not the
                                // incoming "cellphone" key.
                                intent.putExtra("name", mNameEt.getText().toString().trim());
                                intent.putExtra("phone", mPhoneEt.getText().toString().trim());
                                setResult(Activity.RESULT_OK, intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP failure shows the VolleyError message as a toast.
                        showToast(volleyError.getMessage());
                    }
                });

                break;
        }

    }
}
