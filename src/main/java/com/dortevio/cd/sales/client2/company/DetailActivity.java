package com.dortevio.cd.sales.client2.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GCompanyDetailResponse;
import com.dortevio.cd.sales.client2.gson.response.GResponse;
import com.dortevio.cd.sales.client2.utils.NetUrl;

/**
 * 客户公司详情
 * Shows one company and leads to its task, network assignment, direct networks, superior change,
 * password reset and forced cancellation screens.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_TASK = 1;
    private static final int REQUEST_CODE_SUPERIOR = 2;
    private static final int REQUEST_CODE_REPEAL = 3;

    private int mCompanyId = 0;
    private String mCompanyName;
    private GCompanyDetailResponse.GData mDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCompanyId = intent.getIntExtra("company_id", 0);
        mCompanyName = intent.getStringExtra("company_name");
        initView();
        requestData();
    }

    private void initView() {
        setContentView(R.layout.activity_company_detail);
        setTopBarView(true, null, mCompanyName, null, null);
        ((TextView) findViewById(R.id.acd_name_tv)).setText(mCompanyName);
        int[] btnIds = {R.id.acd_task_btn, R.id.acd_market_btn, R.id.acd_branch_btn,
                R.id.acd_superior_btn, R.id.acd_password_btn, R.id.acd_repeal_btn};
        for (int id : btnIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The user's own company is set up by its superior, so only its networks and password
        // are offered here.
        if (mCompanyId == getGUser().company_id) {
            findViewById(R.id.acd_task_btn).setVisibility(View.GONE);
            findViewById(R.id.acd_market_btn).setVisibility(View.GONE);
            findViewById(R.id.acd_superior_btn).setVisibility(View.GONE);
            findViewById(R.id.acd_repeal_btn).setVisibility(View.GONE);
        }
    }

    private void requestData() {
        String url = String.format(NetUrl.URL_GET_COMPANY_DETAIL, mCompanyId);
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                GCompanyDetailResponse base = null;
                try {
                    base = new Gson().fromJson(response, GCompanyDetailResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (base == null) {
                    showToast(getString(R.string.server_data_error));
                } else if (base.msgCode == 302 && base.data != null) {
                    showDetail(base.data);
                } else {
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

    private void showDetail(GCompanyDetailResponse.GData data) {
        mDetail = data;
        mCompanyName = data.company_name;
        setTopTitle(data.company_name);
        setText(R.id.acd_name_tv, data.company_name);
        setText(R.id.acd_superior_tv, "直属上级：" + text(data.pname));
        setText(R.id.acd_scope_tv, "经营范围：" + text(data.business_scope));
        setText(R.id.acd_leader_tv, "负责人：" + text(data.leader_name));
        setText(R.id.acd_phone_tv, "电话：" + text(data.cellphone) + " " + text(data.telephone));
        setText(R.id.acd_area_tv, "地址：" + text(data.province_name) + text(data.city_name)
                + text(data.district_name) + text(data.address));
        setText(R.id.acd_task_tv, "年度任务：" + data.company_task + "  智慧教育任务：" + data.company_dzsb_task);
        setText(R.id.acd_net_tv, "网点数量：" + data.net_count);
    }

    private void setText(int id, String str) {
        ((TextView) findViewById(id)).setText(str);
    }

    private String text(String str) {
        return str == null ? "" : str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acd_task_btn: {
                Intent intent = new Intent(getBContext(), TaskActivity.class);
                intent.putExtra("company_id", mCompanyId);
                intent.putExtra("pid", mDetail == null ? 0 : mDetail.pid);
                startActivityForResult(intent, REQUEST_CODE_TASK);
                break;
            }
            case R.id.acd_market_btn: {
                Intent intent = new Intent(getBContext(), MarketActivity.class);
                intent.putExtra("company_id", mCompanyId);
                startActivity(intent);
                break;
            }
            case R.id.acd_branch_btn: {
                Intent intent = new Intent(getBContext(), BranchActivity.class);
                intent.putExtra("company_id", mCompanyId);
                intent.putExtra("company_name", mCompanyName);
                startActivity(intent);
                break;
            }
            case R.id.acd_superior_btn: {
                Intent intent = new Intent(getBContext(), SuperiorActivity.class);
                intent.putExtra("company_id", mCompanyId);
                intent.putExtra("company_name", mCompanyName);
                if (mDetail != null) {
                    intent.putExtra("pname", mDetail.pname);
                    intent.putExtra("business_scope", mDetail.business_scope);
                }
                startActivityForResult(intent, REQUEST_CODE_SUPERIOR);
                break;
            }
            case R.id.acd_password_btn: {
                Intent intent = new Intent(getBContext(), PasswordModifyActivity.class);
                intent.putExtra("company_id", mCompanyId);
                startActivity(intent);
                break;
            }
            case R.id.acd_repeal_btn: {
                Intent intent = new Intent(getBContext(), RepealActivity.class);
                intent.putExtra("pid", mDetail == null ? 0 : mDetail.pid);
                intent.putExtra("company_id", mCompanyId);
                startActivityForResult(intent, REQUEST_CODE_REPEAL);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TASK:
                if (data != null && data.getBooleanExtra("needFresh", false)) {
                    requestData();
                }
                break;
            case REQUEST_CODE_SUPERIOR:
                if (data != null) {
                    updateSuperior(data.getIntExtra("superior_company_id", 0));
                }
                break;
            case REQUEST_CODE_REPEAL:
                // The company no longer exists, so there is nothing left to show.
                finish();
                break;
        }
    }

    /**
     * Moves the company under the chosen superior company.
     */
    private void updateSuperior(int superiorCompanyId) {
        String url = String.format(NetUrl.URL_UPDATE_COMPANY_INFO, mCompanyId, superiorCompanyId);
        showDefProgressDialog(R.string.tip_submit_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                GResponse base = null;
                try {
                    base = new Gson().fromJson(response, GResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (base == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    showToast(base.message);
                    if (base.msgCode == 407) {
                        requestData();
                    }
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
