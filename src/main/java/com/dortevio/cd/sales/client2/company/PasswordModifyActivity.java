/*
 * Lets a user set a new password for a company account. The old password is asked for and checked
 * only when the target company is the logged-in user's own; otherwise that field is hidden and a
 * tip is shown instead. onCreate binds the views, then initData reads the company id from the
 * launching intent and picks which of the two layouts to show. Pressing OK runs submit, which
 * checks the input, MD5-hashes the passwords, fills them into the update URL and sends it. A reply
 * with message code 407 closes the screen, and any other reply or error is shown as a toast.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GResponse;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.dortevio.cd.sales.client2.utils.NetUrl;

public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Company whose password is changed; stays 0 when the intent has no "company_id" extra.
     */
    private long mCompanyId = 0;
    private EditText acpmOldPasswordEt = null;
    private EditText acpmPasswordEt = null;
    private EditText acpmRepeatPasswordEt = null;
    /**
     * Container of the old-password field, hidden when another company's password is edited.
     */
    private View acpmOldPasswordLy = null;
    private Button adpmOkBtn = null;
    /**
     * Tip shown only when the edited company is not the user's own.
     */
    private TextView acpmTipTv = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }
    private void initView(){
        setContentView(R.layout.activity_company_pwd_modify);
        setTopBarView(true,null,"修改密码",null,null);
        acpmTipTv = (TextView) findViewById(R.id.acpm_tip_tv);
        acpmOldPasswordEt = (EditText) findViewById(R.id.acpm_old_password_et);
        acpmOldPasswordLy = findViewById(R.id.acpm_old_password_ly);
        acpmPasswordEt = (EditText) findViewById(R.id.acpm_password_et);
        acpmRepeatPasswordEt = (EditText) findViewById(R.id.acpm_repeat_password_et);
        adpmOkBtn = (Button) findViewById(R.id.adpm_ok_btn);
        adpmOkBtn.setOnClickListener(this);
    }
    private void initData(){
        Intent data = getIntent();
        if (data!=null){
            mCompanyId = data.getIntExtra("company_id",0);
        }
        // Same comparison as in submit. The two must stay in step, or a hidden old-password field
        // would still be required.
        if (mCompanyId == getGUser().company_id){
            acpmTipTv.setVisibility(View.GONE);
        }else{
            acpmOldPasswordLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.adpm_ok_btn:{
                submit();
                break;
            }
        }
    }

    /**
     * Steps run in order: optional old password, then check of the new one, then URL format. Any
     * failed check shows a toast and returns before the progress dialog appears, so nothing is
     * sent.
     */
    private void submit(){
        String urlStr  = NetUrl.URL_UPDATE_PASSWORD;
        String oldPassWord = "";
        if (mCompanyId == getGUser().company_id){
            oldPassWord = acpmOldPasswordEt.getText().toString().trim();
            if (TextUtils.isEmpty(oldPassWord)){
                Toast.makeText(this,"原密码不能为空",Toast.LENGTH_SHORT).show();
                return;
            }
            oldPassWord = MD5Utils.getMD5String(oldPassWord.getBytes());
            // Appended before String.format runs, so it becomes part of the format string. The hex
            // digest holds no percent sign, so formatting leaves it intact.
            urlStr = urlStr + "&old_password=" + oldPassWord ;
        }
        String passWord = acpmPasswordEt.getText().toString().trim();
        if (TextUtils.isEmpty(passWord)){
            Toast.makeText(this,"新的密码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String repeatPassWord = acpmRepeatPasswordEt.getText().toString().trim();
        // Both fields are trimmed before comparing, so "abc " and "abc" count as equal.
        if (!passWord.equals(repeatPassWord)){
            Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
            return;
        }
        passWord = MD5Utils.getMD5String(passWord.getBytes());
        // Company id and the hashed new password fill the two placeholders of the base URL, in
        // that order.
        urlStr = String.format(urlStr,String.valueOf(mCompanyId),passWord);
        showDefProgressDialog(R.string.tip_submit_data);
        requestString(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first, so it closes whatever the reply holds.
                dismissDefProgressDialog();
                GResponse base = null;
                try {
                    Gson gson = new Gson();
                    base = gson.fromJson(response, GResponse.class);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // A body Gson cannot parse leaves base null and falls to the generic server error
                // message.
                if(base==null){
                    showToast(getString(R.string.server_data_error));
                }else if (base.msgCode == 407){
                    showToast(base.message);
                    finish();
                }else{
                    showToast(base.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDefProgressDialog();
                showToast(error.getMessage());
            }
        });
    }


}
