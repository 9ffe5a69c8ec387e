/*
 * Shows the companies and network points directly under one company and lets the user force-cancel
 * that company. initData reads "pid" and "company_id" from the intent and loads the list once.
 * Companies and network points arrive in separate arrays and share one adapter of plain Objects,
 * which draws each entry by its runtime type. A tip banner at the top slides away the first time
 * the tip or the list is touched. The cancel button asks for confirmation in a dialog, then sends
 * the cancel request; on message code 321 it returns RESULT_OK to the caller and closes.
 */
package com.dortevio.cd.sales.client2.company;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GCompanyListResponse;
import com.dortevio.cd.sales.client2.gson.response.GResponse;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.ArrayList;
import java.util.List;

public class RepealActivity extends BaseActivity {
    /**
     * Parent id sent as "pid" with the cancel request.
     */
    private int mPid = 0;
    /**
     * Company being shown and cancelled; also used as the parent id for the list request.
     */
    private int mCompanyId = 0;
    private ListView acrList = null;
    private CompanyAdapter mAdapter = null;
    private View acrTipTv = null;
    /**
     * Set when the slide-out starts, so repeated touches do not start a second animation.
     */
    private boolean doingAnimation = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView(){
        setContentView(R.layout.activity_company_repeal);
        setTopBarView(true,null,"直属客户、网点",null,null);
        acrTipTv = findViewById(R.id.acr_tip_tv);
        acrTipTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTipTv();
                // Returning true consumes the touch on the banner.
                return true;
            }
        });
        acrList = (ListView)findViewById(R.id.acr_list);
        mAdapter = new CompanyAdapter(getBContext(), new ArrayList<Object>());
        acrList.setAdapter(mAdapter);
        acrList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTipTv();
                // Returning false lets the list still scroll and take clicks while the banner
                // hides.
                return false;
            }
        });

        findViewById(R.id.acr_repeal_btn).setOnClickListener(mOkClickListener);
    }

    private void initData(){
        Intent data = getIntent();
        if (data!=null){
            mPid = data.getIntExtra("pid",0);
            mCompanyId = data.getIntExtra("company_id",0);
        }
        // Flag "0" and no keyword, so the request carries no key_word parameter.
        requestData(String.valueOf(mCompanyId),"0",null);
    }

    /**
     * Returns early when the banner is already gone or is animating, so only the first touch has
     * an effect.
     */
    private synchronized void hideTipTv(){
        if (acrTipTv.getVisibility() == View.GONE){
            return;
        }
        if (doingAnimation){
            return;
        }
        doingAnimation = true;
        // Animates the top padding from 0 to minus the banner's height. For example, a 120px
        // banner goes to -120, which pushes its content up out of view before it is removed.
        ValueAnimator anim = ValueAnimator.ofInt(0,-acrTipTv.getHeight());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int)animation.getAnimatedValue();
                acrTipTv.setPadding(acrTipTv.getPaddingLeft(),animatedValue,acrTipTv.getPaddingRight(),acrTipTv.getPaddingBottom());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The banner becomes GONE only at the end, so the list below keeps its place until
                // the slide finishes and then moves up.
                acrTipTv.setVisibility(View.GONE);
            }
        });
        anim.setDuration(500);
        anim.start();
    }
    private View.OnClickListener mOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation is asked first because the cancel also removes the company's direct
            // customers, points, guides and sales staff.
            final DefDialog dialog = new DefDialog(getBContext(),"强制注销该公司，会同时注销掉它直属的客户、网点、导购、业务员。\n您确定要强制注销吗？",false);
            // The request starts from the confirm button, and the dialog is dismissed right after
            // cancelCompany has sent it.
            dialog.setRightBtn("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCompany();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };
    /**
     * Parameters are appended directly to the base URL. For example, pid 5 and company 12 give
     * "...pid=5&company_ids=12&cancel_mark=1".
     */
    private void cancelCompany(){
        String urlStr  = NetUrl.URL_CANCEL_COMPANY;
        urlStr = urlStr + "pid=" + mPid;
        urlStr = urlStr + "&company_ids=" + mCompanyId;
        urlStr = urlStr + "&cancel_mark=1";
        showDefProgressDialog(R.string.tip_submit_data);
        requestString(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                GResponse base = null;
                try {
                    Gson gson = new Gson();
                    base = gson.fromJson(response, GResponse.class);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                if(base==null){
                    showToast(getString(R.string.server_data_error));
                }else if (base.msgCode == 321){
                    showToast(base.message);
                    // RESULT_OK lets the launching activity see from its result that the cancel
                    // succeeded.
                    setResult(RESULT_OK);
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

    /**
     * Fills the two placeholders of the company URL with the parent company id and the flag, in
     * that order. It adds key_word only when a keyword is given.
     */
    private void requestData(String pCompanyId,String flag,String keyWord){
        String urlStr  = NetUrl.URL_GET_COMPANY;
        urlStr = String.format(urlStr,pCompanyId,flag);
        if (!TextUtils.isEmpty(keyWord)) {
            urlStr = urlStr + "&key_word=" + keyWord;
        }
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                GCompanyListResponse base = null;
                try {
                    Gson gson = new Gson();
                    base = gson.fromJson(response, GCompanyListResponse.class);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                if(base==null){
                    showToast(getString(R.string.server_data_error));
                }else if (base.msgCode == 302){
                    ArrayList<GCompanyListResponse.GCompany> companyList = base.data.companyList;
                    // Empty or missing arrays are skipped. Items are appended to what the adapter
                    // already holds rather than replacing it.
                    if (companyList != null && companyList.size()>0) {
                        mAdapter.addAll(companyList);
                    }
                    ArrayList<GCompanyListResponse.GNetwork> networkList = base.data.networkList;
                    if (networkList != null && networkList.size()>0) {
                        mAdapter.addAll(networkList);
                    }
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

    /**
     * Holds a mixed list of company and network entries. Resource id 0 is passed because getView
     * inflates its rows itself.
     */
    class CompanyAdapter extends ArrayAdapter<Object> {
        public CompanyAdapter(Context context, List<Object> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled row is given; ViewHolder.get is called for each
                // child on every bind.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_repeal, null);
            }
            ImageView iv = ViewHolder.get(convertView,R.id.ir_point_iv);

            TextView acrNameTv = ViewHolder.get(convertView, R.id.ir_name_tv);
            TextView acrLeaderTv = ViewHolder.get(convertView, R.id.ir_leader_tv);
            TextView acrCommentTv = ViewHolder.get(convertView, R.id.ir_comment_tv);
            Object obj = getItem(position);
            // Each branch sets the marker state and all three texts, so a recycled row shows none
            // of its previous item's data. A selected marker marks a company and an unselected one
            // marks a network point.
            if (obj instanceof GCompanyListResponse.GCompany) {
                iv.setSelected(true);
                GCompanyListResponse.GCompany t = (GCompanyListResponse.GCompany) obj;
                acrNameTv.setText(t.company_name);
                acrLeaderTv.setText(t.leader_name);
                acrCommentTv.setText(t.business_scope);
            }else if (obj instanceof GCompanyListResponse.GNetwork){
                iv.setSelected(false);
                GCompanyListResponse.GNetwork t = (GCompanyListResponse.GNetwork) obj;
                acrNameTv.setText(t.network_name);
                acrLeaderTv.setText(t.net_leader_name);
                // For network points the third line shows the address instead of the business
                // scope.
                acrCommentTv.setText(t.address);
            }
            return convertView;
        }
    }

}
