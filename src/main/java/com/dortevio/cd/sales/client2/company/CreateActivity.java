/*
 * Collects a new client company's account, password, name, scope, region, address, leader contacts
 * and yearly task, checks them, and sends them as query parameters to the create-company URL. On
 * start it builds region lookups from the area JSON cached by Config, then fetches the list from
 * the server again; a successful fetch replaces the lookups and the cache. The region picker reads
 * those lookups and stores the chosen path in mCurLocation, which submit turns into a district id
 * through mCodeMap. A reply with msgCode 504 opens a dialog that can lead to MarketActivity for
 * the new company, and either choice closes this screen.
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
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.MD5Utils;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.AddrSelectDialog;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描    述：新建客户公司
 */
public class CreateActivity extends BaseActivity implements View.OnClickListener {
    private EditText accAccountEt;
    private EditText accPasswordEt;
    private EditText accPasswordRepeatEt;
    private EditText accNameEt;
    private EditText accBriefEt;
    private TextView accPosTv;
    private TextView accPosBtn;
    private EditText accPosDetailEt;
    private EditText accLeaderEt;
    private EditText accPhoneEt;
    private EditText accTelEt;
    private TextView accMarketTv;
    private TextView accMarketBtn;
    private EditText accTaskEt;
    private EditText accDzsbTaskEt;
    private Button accOkBtn;

    /**
     * Maps a name path to its areaid: the province name, province+city, or province+city+district
     * joined with no separator, so the names 'A', 'B', 'C' give the keys 'A', 'AB' and 'ABC'.
     */
    private Map<String, String> mCodeMap;
    private Map<String, String[]> mCityDataMap;
    /**
     * Keyed by the city name alone, so cities that share a name in different provinces share one
     * key, and the later one in the list replaces the earlier.
     */
    private Map<String, String[]> mDistrictMap;
    private List<String> mProvinceList;
    /**
     * The picked province, city and district at indices 0, 1 and 2, all null until the first pick;
     * submit joins them to form the mCodeMap key.
     */
    private String[] mCurLocation = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_company_create);
        setTopBarView(true, null, "新建客户公司", null, null);
        initView();
    }

    private void initView() {
        accAccountEt = findViewById(R.id.acc_account_et);
        accPasswordEt = findViewById(R.id.acc_password_et);
        accPasswordRepeatEt = findViewById(R.id.acc_password_repeat_et);
        accNameEt = findViewById(R.id.acc_name_et);
        accBriefEt = findViewById(R.id.acc_brief_et);
        accPosTv = findViewById(R.id.acc_pos_tv);
        accPosBtn = findViewById(R.id.acc_pos_btn);
        accPosDetailEt = findViewById(R.id.acc_pos_detail_et);
        accLeaderEt = findViewById(R.id.acc_leader_et);
        accPhoneEt = findViewById(R.id.acc_phone_et);
        accTelEt = findViewById(R.id.acc_tel_et);
        accMarketTv = findViewById(R.id.acc_market_tv);
        accMarketBtn = findViewById(R.id.acc_market_btn);
        accTaskEt = findViewById(R.id.acc_task_et);
        accDzsbTaskEt = findViewById(R.id.acc_dzsb_task_et);
        accOkBtn = findViewById(R.id.acc_ok_btn);

        accPosBtn.setOnClickListener(this);
        accMarketBtn.setOnClickListener(this);
        accOkBtn.setOnClickListener(this);
    }

    private void initData() {
        post(new Runnable() {
            @Override
            public void run() {
                checkAreaDataUpdate();
            }
        });
    }

    /**
     * Fills the lookups from the cache first so the picker can work before the network reply comes
     * back; a cache that cannot be parsed only prints a stack trace.
     */
    private void checkAreaDataUpdate() {
        String areaJSONStr = Config.getArea(this);
        try {
            JSONArray ja = new JSONArray(areaJSONStr);
            parseAddr(ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches call getArea, so a fresh download is requested on every start whether or
        // not the cache parsed.
        if (mProvinceList != null && mCityDataMap != null && mDistrictMap != null && mCodeMap != null) {
            getArea();
        } else {
            Debug.log("file not exit");
            getArea();
        }
    }

    private int compareDate(int year, int month, int day, int year2, int month2, int day2) {
        if (year > year2) {
            return 1;
        } else if (year < year2) {
            return -1;
        } else {
            if (month > month2) {
                return 1;
            } else if (month < month2) {
                return -1;
            } else {
                if (day > day2) {
                    return 1;
                } else if (day < day2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Rebuilds every lookup from a flat array of {areaid, areaname, father} rows that must be
     * ordered depth first: each province followed by its cities, and each city followed by its
     * districts. A row is a district if its father is the current city id, a city if its father is
     * the current province id, and otherwise it starts a new province. The name list for a parent
     * is stored only when the next sibling of that parent begins.
     */
    private void parseAddr(JSONArray ja) {
        try {
            mCityDataMap = new HashMap<>();
            mDistrictMap = new HashMap<>();
            mCodeMap = new HashMap<>();

            String[] depthID = new String[3];
            String[] depthName = new String[3];
            ArrayList<String> provinceData = new ArrayList<>();
            ArrayList<String> cityData = new ArrayList<>();
            ArrayList<String> districtData = new ArrayList<>();

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String areaid = jo.getString("areaid");
                String areaname = jo.getString("areaname");
                String father = jo.getString("father");

                // Example: with province 'A' (id 1) and city 'B' (id 2) current, a row named 'C'
                // with father 2 is a district and gets the key 'ABC'.
                if (father.equals(depthID[2])) { // 区县
                    districtData.add(areaname);
                    mCodeMap.put(depthName[1] + depthName[2] + areaname, areaid);
                } else if (father.equals(depthID[1])) {// 城市
                    // A new city means the previous city's districts are complete, so they are
                    // stored under its name before the list is reset. The first city of a province
                    // flushes the last city of the previous province here, because a province
                    // change does not flush districts.
                    mDistrictMap.put(depthName[2], districtData.toArray(new String[0]));
                    districtData.clear();
                    cityData.add(areaname);
                    mCodeMap.put(depthName[1] + areaname, areaid);
                    depthName[2] = areaname;
                    depthID[2] = areaid;
                } else {
                    // Before the first row depthName[1] is still null, so an empty array is stored
                    // under a null key, which HashMap accepts.
                    mCityDataMap.put(depthName[1], cityData.toArray(new String[0]));
                    cityData.clear();
                    provinceData.add(areaname);
                    mCodeMap.put(areaname, areaid);
                    depthName[1] = areaname;
                    depthID[1] = areaid;
                }
            }
            // The last city and the last province have no following sibling to trigger their
            // flush, so they are stored after the loop.
            mDistrictMap.put(depthName[2], districtData.toArray(new String[districtData.size()]));
            mCityDataMap.put(depthName[1], cityData.toArray(new String[cityData.size()]));
            mProvinceList = provinceData;
            // The cache and its timestamp are written only after the whole array has parsed. An
            // exception skips them but leaves the partly filled maps in place, and mProvinceList
            // keeps its previous value.
            Config.saveArea(this, ja.toString());
            Config.saveAreaUpdateTime(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a reply whose code is 309 is parsed. Other codes, or a body that cannot be parsed,
     * leave the current lookups untouched. A network error closes the progress dialog and toasts
     * the Volley message.
     */
    private void getArea() {
        Debug.log("file not exit");
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.URL_SELECT_AREA, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.getInt("code") == 309) {
                        parseAddr(jo.getJSONArray("resp"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    private void showAreaDialog() {
        if (mProvinceList == null || mCityDataMap == null || mDistrictMap == null) {
            showToast(R.string.server_error);
            return;
        }
        AddrSelectDialog dialog = new AddrSelectDialog(this, mProvinceList, mCityDataMap, mDistrictMap);
        dialog.show();
        dialog.setOnOkClickListener(new AddrSelectDialog.OnOkClickListener() {
            @Override
            public void onClick(String province, String city, String district) {
                // Picking the same path again returns early. The first pick is compared with the
                // stored nulls, which concatenate to 'nullnullnull'.
                if ((province + city + district).equals(mCurLocation[0] + mCurLocation[1] + mCurLocation[2])) {
                    return;
                }
                mCurLocation[0] = province;
                mCurLocation[1] = city;
                mCurLocation[2] = district;
                // Submit checks only that this text is non-empty; the ids it sends come from
                // mCurLocation.
                accPosTv.setText(mCurLocation[0] + "-" + mCurLocation[1] + "-" + mCurLocation[2]);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acc_pos_btn:
                showAreaDialog();
                break;
            case R.id.acc_ok_btn:
                submit();
                break;
        }
    }

    /**
     * Checks the fields in screen order and appends each one to the query string as it passes. The
     * first failing check shows its toast and returns, so no request is sent. Free-text values are
     * URL-encoded as UTF-8, while the account and cellphone go in unencoded after passing the
     * letter-digit and phone checks.
     */
    private void submit() {
        String url = NetUrl.URL_CREATE_COMPANY;
        // Appended directly after the base URL with no separator; every later parameter starts
        // with '&'.
        url += "pid=" + getGUser().company_id;

        String account = accAccountEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("(必填)请设置用户账号，字母+数字组合");
            return;
        }
        if (!Utils.isLetterNumber(account)) {
            showToast("用户账号只能是字母+数字组合");
            return;
        }
        url += "&username=" + account;

        String password = accPasswordEt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("(必填)请输入设置密码");
            return;
        }
        String passwordRepeat = accPasswordRepeatEt.getText().toString().trim();
        if (!password.equals(passwordRepeat)) {
            showToast("两次输入的密码不一致");
            return;
        }
        // Only the MD5 digest of the trimmed password is sent. It is computed after the repeat
        // check, so the two plain entries are compared first.
        password = MD5Utils.getMD5String(password.getBytes());
        url += "&password=" + password;

        String companyName = accNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(this, "(必填)公司工商注册名称", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            companyName = URLEncoder.encode(companyName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&company_name=" + companyName;

        String business_scope = accBriefEt.getText().toString().trim();
        if (TextUtils.isEmpty(business_scope)) {
            Toast.makeText(this, "(必填)公司市场范围简要说明", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            business_scope = URLEncoder.encode(business_scope, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&business_scope=" + business_scope;

        String pos = accPosTv.getText().toString().trim();
        if (TextUtils.isEmpty(pos)) {
            Toast.makeText(this, "(必填)省市区", Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds the same key that parseAddr gives district rows, e.g. 'A'+'B'+'C' gives 'ABC'. A
        // path missing from the map yields null, which is appended as the text 'null'.
        String districtId = mCodeMap.get(mCurLocation[0] + mCurLocation[1] + mCurLocation[2]);
        url += "&district_id=" + districtId;

        String posDetail = accPosDetailEt.getText().toString().trim();
        if (TextUtils.isEmpty(posDetail)) {
            Toast.makeText(this, "公司驻地详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            posDetail = URLEncoder.encode(posDetail, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&address=" + posDetail;

        String leaderName = accLeaderEt.getText().toString().trim();
        if (TextUtils.isEmpty(leaderName)) {
            Toast.makeText(this, "(必填)企业负责人", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            leaderName = URLEncoder.encode(leaderName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&leader_name=" + leaderName;

        String phone = accPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "(必填)负责人移动电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isCellPhone(phone)) {
            Toast.makeText(this, "请输入正确的移动电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        url += "&cellphone=" + phone;

        // Optional: when it is blank, the telephone parameter is left out entirely.
        String leaderTel = accTelEt.getText().toString().trim();
        if (!TextUtils.isEmpty(leaderTel)) {
            try {
                leaderTel = URLEncoder.encode(leaderTel, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&telephone=" + leaderTel;
        }

        String companyTask = accTaskEt.getText().toString().trim();
        if (TextUtils.isEmpty(companyTask)) {
            Toast.makeText(this, "（必填）年度计划任务额", Toast.LENGTH_SHORT).show();
            return;
        }
        url += "&company_task=" + companyTask;

        // Optional like the telephone, and appended without URL encoding, the same as
        // company_task.
        String companyDzsbTask = accDzsbTaskEt.getText().toString().trim();
        if (!TextUtils.isEmpty(companyDzsbTask)) {
            url += "&company_dzsb_task=" + companyDzsbTask;
        }

        showDefProgressDialog(R.string.tip_submit_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                GResponse gResponse = null;
                try {
                    gResponse = new Gson().fromJson(s, GResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body Gson cannot parse, or an empty body, leaves gResponse null and shows the
                // data-error toast.
                if (gResponse == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    // Only msgCode 504 offers network-point assignment, passing gResponse.field as
                    // the new company's id. Any other code just toasts the server message and
                    // leaves the form open.
                    if (gResponse.msgCode == 504) {
                        showToast(gResponse.message);
                        showMarketDialog(gResponse.field);
                    } else {
                        showToast(gResponse.message);
                    }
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

    private void showMarketDialog(final String field) {
        String msg = "是否需要给该公司分配已经存在的网点？如果分配网点到该公司，则该网点之前的销售记录、之后的销售成绩均属于该公司。" +
                "并且获得该网点的完全管理权限。";
        final DefDialog dialog = new DefDialog(getBContext(), msg, false);
        dialog.setLeftBtn("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setRightBtn("去分配", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBContext(), MarketActivity.class);
                // field must be a decimal integer string, because Integer.valueOf parses it and
                // throws otherwise.
                intent.putExtra("company_id", Integer.valueOf(field));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
