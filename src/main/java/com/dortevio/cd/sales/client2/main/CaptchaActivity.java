/*
 * Looks up the verification codes recorded for a phone number and lists them. search validates the
 * typed number, clears the list and requests NetUrl.URL_GET_CODES formatted with it. The response
 * handler checks msgCode and, on 309, passes the data array to paraData, which turns each object
 * into a CaptchaCode and adds it to the adapter. CaptchaAdapter then binds each entry's six
 * strings to a row, blanking fields that are empty or the text null.
 */
package com.dortevio.cd.sales.client2.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证码
 */
public class CaptchaActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditText;
    private ListView mCaptchaListView;
    /**
     * Holds the rows of the current search; emptied before each request and again by paraData if
     * an entry can't be read.
     */
    private CaptchaAdapter mCaptchaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);

        setTopBarView(true, null, "验证码查询", null, null);

        initView();
        initData();
    }

    private void initView() {

        // The resource id is never used, because getView is overridden and inflates item_captcha
        // itself, so -1 is passed.
        mCaptchaAdapter = new CaptchaAdapter(this, -1);
        mCaptchaListView = (ListView) findViewById(R.id.ac_captcha_lv);
        mCaptchaListView.setAdapter(mCaptchaAdapter);

        mEditText = (EditText) findViewById(R.id.ac_search_et);
        findViewById(R.id.ac_search_iv).setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ac_search_iv:
                search();
                break;
        }
    }

    private void search() {
        String phone = mEditText.getText().toString().trim();
        // The number is trimmed first, so input of only spaces counts as empty; otherwise
        // Utils.isCellPhone decides whether the request is sent.
        if (phone.isEmpty()) {
            showToast("请输入接收验证码的手机号码");
            return;
        } else if (!Utils.isCellPhone(phone)) {
            showToast("请输入正确的手机号码");
            return;
        }
        String url = String.format(NetUrl.URL_GET_CODES, phone);

        showDefProgressDialog("正在查询");
        // Clearing before the request removes the previous results while the new query runs, and
        // it stays empty if the query fails.
        mCaptchaAdapter.clear();
        requestString(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing so the dialog goes away whether the JSON reads cleanly or
                // throws into the catch below.
                dismissDefProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int msgCode = jsonObject.getInt("msgCode");
                    // Only 309 reads the data array; 225 shows a no-records toast; any other code
                    // shows the server's message field. A missing msgCode throws and ends in the
                    // generic failure toast.
                    if (msgCode == 309) {
                        // The input is cleared only when results arrive, so a failed search leaves
                        // the number for another try.
                        mEditText.setText("");
                        JSONArray data = jsonObject.getJSONArray("data");
                        paraData(data);
                        mCaptchaAdapter.notifyDataSetChanged();
                    } else if (msgCode == 225) {
                        showToast("无发送记录");
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("查询失败");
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

    /**
     * Each field is read in its own try, so a missing or malformed field stays "" while the rest
     * of the entry still fills. If an element itself isn't an object, the outer catch empties the
     * adapter and stops. With three elements where the second isn't an object, the first row is
     * added, then removed, and the list ends empty.
     */
    private void paraData(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            String code = "";
            String createTime = "";
            String expireTime = "";
            String mobileNumber = "";
            String system = "";
            String module = "";
            try {
                JSONObject jsonObject = data.getJSONObject(i);
                try {
                    code = jsonObject.getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The time is parsed as milliseconds since the epoch and formatted in the
                    // device's time zone; "0" gives "1970-01-01 08:00:00" on a UTC+8 device.
                    // Non-numeric text throws and leaves createTime as "".
                    String stringTime = jsonObject.getString("createTime");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d2 = new Date(Long.parseLong(stringTime));
                    createTime = sdf2.format(d2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Same conversion as createTime; a failure leaves expireTime as "" and the row
                    // shows it blank.
                    String stringTime = jsonObject.getString("expireTime");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d2 = new Date(Long.parseLong(stringTime));
                    expireTime = sdf2.format(d2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mobileNumber = jsonObject.getString("mobileNumber");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    system = jsonObject.getString("system");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    module = jsonObject.getString("module");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Built even when every field failed, in which case the row shows six blank
                // fields.
                CaptchaCode captchaCode = new CaptchaCode(code, createTime, expireTime, mobileNumber, system, module);
                mCaptchaAdapter.add(captchaCode);
            } catch (Exception e) {
                e.printStackTrace();
                mCaptchaAdapter.clear();
                break;
            }

        }
    }

    /**
     * Holds one entry's fields as display-ready strings; both times are already formatted by
     * paraData.
     */
    private class CaptchaCode {
        public CaptchaCode(String code, String createTime, String expireTime, String mobileNumber, String system, String module) {
            this.code = code;
            this.createTime = createTime;
            this.expireTime = expireTime;
            this.mobileNumber = mobileNumber;
            this.system = system;
            this.module = module;
        }

        String code;
        String createTime;
        String expireTime;
        String mobileNumber;
        String system;
        String module;
    }

    class CaptchaAdapter extends ArrayAdapter<CaptchaCode> {

        public CaptchaAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every field below must be set, including to "",
            // or it would still show the previous row's text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_captcha, null);
            }
            CaptchaCode captchaCode = getItem(position);

            // getString on a JSON null yields the text "null", so that text is treated like an
            // empty value and shown as a blank; the other five fields follow the same rule.
            if (TextUtils.isEmpty(captchaCode.module) || captchaCode.module.equals("null")) {
                TextView comment = ViewHolder.get(convertView, R.id.ic_module_tv);
                comment.setText("");
            } else {
                TextView comment = (TextView) ViewHolder.get(convertView, R.id.ic_module_tv);
                comment.setText(captchaCode.module);
            }
            if (TextUtils.isEmpty(captchaCode.code) || captchaCode.code.equals("null")) {
                TextView nikeName = (TextView) ViewHolder.get(convertView, R.id.ic_code_tv);
                nikeName.setText("");
            } else {
                TextView nikeName = (TextView) ViewHolder.get(convertView, R.id.ic_code_tv);
                nikeName.setText(captchaCode.code);
            }
            if (TextUtils.isEmpty(captchaCode.system) || captchaCode.system.equals("null")) {
                TextView nikeName = ViewHolder.get(convertView, R.id.ic_system_tv);
                nikeName.setText("");
            } else {
                TextView nikeName = ViewHolder.get(convertView, R.id.ic_system_tv);
                nikeName.setText(captchaCode.system);
            }
            if (TextUtils.isEmpty(captchaCode.createTime) || captchaCode.createTime.equals("null")) {
                TextView nikeName = (TextView) ViewHolder.get(convertView, R.id.ic_create_time_tv);
                nikeName.setText("");
            } else {
                TextView time = (TextView) ViewHolder.get(convertView, R.id.ic_create_time_tv);
                time.setText(captchaCode.createTime);
            }
            if (TextUtils.isEmpty(captchaCode.mobileNumber) || captchaCode.mobileNumber.equals("null")) {
                TextView nikeName = (TextView) ViewHolder.get(convertView, R.id.ic_mobile_number_tv);
                nikeName.setText("");
            } else {
                TextView time = (TextView) ViewHolder.get(convertView, R.id.ic_mobile_number_tv);
                time.setText(captchaCode.mobileNumber);
            }
            if (TextUtils.isEmpty(captchaCode.expireTime) || captchaCode.expireTime.equals("null")) {
                TextView category = (TextView) ViewHolder.get(convertView, R.id.ic_expired_time_tv);
                category.setText("");
            } else {
                TextView time = (TextView) ViewHolder.get(convertView, R.id.ic_expired_time_tv);
                time.setText(captchaCode.expireTime);
            }
            return convertView;
        }
    }
}
