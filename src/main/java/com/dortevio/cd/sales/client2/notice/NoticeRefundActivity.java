/*
 * Shows a refund notice: the Intent supplies the list position, the message id, the type id and
 * the header time, and getMessageDetail fetches the full record. The response is parsed with Gson
 * into GRefundNotice. On msgCode 302 the position is returned to the caller and setRefundData
 * copies each field of the record into its label. Any other code shows the server's message, and a
 * response that cannot be parsed shows the generic server error.
 */
package com.dortevio.cd.sales.client2.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GRefundNotice;
import com.dortevio.cd.sales.client2.utils.NetUrl;

public class NoticeRefundActivity extends BaseActivity {

    /**
     * Position in the caller's list, returned in the result Intent; -1 when the extra is absent.
     */
    private int mPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_refund);

        setTopBarView(true, null, "退货通知", null, null);

        initView();
        getMessageDetail();
    }

    private void initView() {
        Intent intent = getIntent();

        mPos = intent.getIntExtra("pos", -1);

        String createTime = intent.getStringExtra("create_time");
        // The header time is set only when it is present and free of the text "null"; otherwise
        // the layout's own text stays. Only the first 19 characters are shown, so the value must
        // be at least that long.
        if(!TextUtils.isEmpty(createTime) && !createTime.contains("null")) {
            ((TextView) findViewById(R.id.anr_notice_time))
                    .setText(createTime.substring(0, 19));
        }
    }

    private void getMessageDetail() {

        Intent intent = getIntent();
        // The extras are read again here; missing values default to -1 and go into the URL as
        // "-1".
        int type_id = intent.getIntExtra("type_id", -1);
        long messageID = intent.getLongExtra("message_id", -1);

        String url = String.format(NetUrl.URL_GET_MESSAGE_CONTENT, String.valueOf(messageID), String.valueOf(type_id));

        showDefProgressDialog(R.string.tip_loading_data);

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes on every outcome.
                dismissDefProgressDialog();
                Gson gson = new Gson();
                GRefundNotice data;
                try {
                    // Malformed JSON throws JsonParseException and is then handled like a null
                    // result.
                    data = gson.fromJson(response, GRefundNotice.class);
                } catch (JsonParseException e) {
                    data = null;
                }

                if(data != null){
                    // Only msgCode 302 counts as success; the result is set before the views are
                    // filled.
                    if(data.msgCode == 302){
                        Intent intent = new Intent();
                        intent.putExtra("pos", mPos);
                        setResult(RESULT_OK, intent);
                        setRefundData(data.data);
                    }else{
                        // Responses with any other code show the message field of the same parsed
                        // object.
                        showToast(data.message);
                    }
                }else {
                    showToast(R.string.server_error);
                }
            }
        }, new Response.ErrorListener() {
            // Network failures show Volley's error message and leave the result unset.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDefProgressDialog();
                showToast(error.getMessage());
            }
        });
    }

    private void setRefundData(GRefundNotice.RefundData refundData) {

        // A 302 response with no data object leaves every label untouched.
        if(refundData != null) {

            // Each field is shown only when it is non-empty and not exactly the string "null";
            // unlike the header check, a value that merely contains "null" is still shown. Fields
            // that are skipped keep the layout's default text.
            if(!TextUtils.isEmpty(refundData.productname) && !refundData.productname.equals("null")) {
                ((TextView) findViewById(R.id.anr_machine_model_tv)).setText(refundData.productname);
            }
            if(!TextUtils.isEmpty(refundData.sn) && !refundData.sn.equals("null")) {
                ((TextView) findViewById(R.id.anr_machine_sn_tv)).setText(refundData.sn);
            }
            // The sale date, like the header time, keeps only its first 19 characters, so a
            // non-empty value must be at least that long.
            if(!TextUtils.isEmpty(refundData.create_time) && !refundData.create_time.equals("null")) {
                ((TextView) findViewById(R.id.anr_sale_date_tv)).setText(refundData.create_time.substring(0, 19));
            }
            if(!TextUtils.isEmpty(refundData.networkname) && !refundData.networkname.equals("null")) {
                ((TextView) findViewById(R.id.anr_sale_netword_tv)).setText(refundData.networkname);
            }
            if(!TextUtils.isEmpty(refundData.true_name) && !refundData.true_name.equals("null")) {
                ((TextView) findViewById(R.id.anr_guider_name_tv)).setText(refundData.true_name);
            }
            if(!TextUtils.isEmpty(refundData.cellphone) && !refundData.cellphone.equals("null")) {
                ((TextView) findViewById(R.id.anr_guider_phone_tv)).setText(refundData.cellphone);
            }
            if(!TextUtils.isEmpty(refundData.customer_name) && !refundData.customer_name.equals("null")) {
                ((TextView) findViewById(R.id.anr_customer_name_tv)).setText(refundData.customer_name);
            }
            if(!TextUtils.isEmpty(refundData.customer_telephone) && !refundData.customer_telephone.equals("null")) {
                ((TextView) findViewById(R.id.anr_customer_phone_tv)).setText(refundData.customer_telephone);
            }
            if(!TextUtils.isEmpty(refundData.gradename) && !refundData.gradename.equals("null")) {
                ((TextView) findViewById(R.id.anr_grade_tv)).setText(refundData.gradename);
            }
            if(!TextUtils.isEmpty(refundData.customer_address) && !refundData.customer_address.equals("null")) {
                ((TextView) findViewById(R.id.anr_address_tv)).setText(refundData.customer_address);
            }
            if(!TextUtils.isEmpty(refundData.rgusername) && !refundData.rgusername.equals("null")) {
                ((TextView) findViewById(R.id.anr_user_name)).setText(refundData.rgusername);
            }
            if(!TextUtils.isEmpty(refundData.rgcellphone) && !refundData.rgcellphone.equals("null")) {
                ((TextView) findViewById(R.id.anr_user_phone)).setText(refundData.rgcellphone);
            }
            if(!TextUtils.isEmpty(refundData.rgnetworkname) && !refundData.rgnetworkname.equals("null")) {
                ((TextView) findViewById(R.id.anr_network_name)).setText(refundData.rgnetworkname);
            }
            if(!TextUtils.isEmpty(refundData.rgareaname) && !refundData.rgareaname.equals("null")) {
                ((TextView) findViewById(R.id.anr_area_tv)).setText(refundData.rgareaname);
            }
            if(!TextUtils.isEmpty(refundData.rgreason) && !refundData.rgreason.equals("null")) {
                ((TextView) findViewById(R.id.anr_refound_reason)).setText(refundData.rgreason);
            }
        }
    }
}
