/*
 * Shows repair part prices for one product. It reads model_name and model_id from the launching
 * Intent's extras, requests that product's price list, and adds one map per part, keyed name and
 * price, to a SimpleAdapter. An empty array, a parse failure or a network error shows the empty
 * view.
 */
package com.dortevio.cd.sales.client2.repair;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.NetUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修  价格
 */
public class RepairPriceActivity extends BaseActivity {

    private ListView mListView;
    private List<Map<String, Object>> mPriceList;
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_price);
        // If the extras are missing, the exception is caught and the generic title is used
        // instead.
        try {
            String modelName = getIntent().getExtras().getString("model_name", "");
            if (!TextUtils.isEmpty(modelName)) {
                setTopBarView(true, null, modelName + "-维修价格", null, null);
            }

        } catch (Exception e) {
            setTopBarView(true, null, "维修价格", null, null);
        }


        mPriceList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.apr_repair_detail_lv);
        // The keys "name" and "price" bind, in order, to the part name and price TextViews.
        mAdapter = new SimpleAdapter(this, mPriceList, R.layout.item_repair_detail, new String[]{"name",
                "price"}, new int[]{R.id.ird_repair_name_tv, R.id.ird_repair_price_tv});
        mListView.setAdapter(mAdapter);
        getPriceList();
    }

    private void getPriceList() {
        showDefProgressDialog(R.string.tip_loading_data);
        Bundle extras = getIntent().getExtras();
        String model_id = extras.getString("model_id");
        // The format fills in the model id and then the current time in milliseconds, so each
        // request URL differs.
        String url = String.format(NetUrl.URL_GET_REPAIR_PRICE, model_id, String.valueOf(System
                .currentTimeMillis()));
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                try {
                    // The body must be a top-level JSON array whose elements have productPartsName
                    // and price; otherwise an exception goes to the catch, which shows the empty
                    // view.
                    JSONArray repairList = new JSONArray(response);
                    if (repairList.length() > 0) {
                        JSONObject repair;
                        Map<String, Object> map;
                        for (int i = 0; i < repairList.length(); i++) {
                            repair = repairList.getJSONObject(i);
                            map = new HashMap<>();
                            map.put("name", repair.getString("productPartsName"));
                            // A price of "120" is shown as ￥120元.
                            map.put("price", "￥" + repair.getString("price") + "元");
                            mPriceList.add(map);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setEmptyView(mListView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setEmptyView(mListView);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDefProgressDialog();
                showToast(error.getMessage());
                setEmptyView(mListView);
            }
        });
    }

    /**
     * Installs the empty view on the first call only.
     */
    private void setEmptyView(ListView listView) {
        if (listView.getEmptyView() == null) {
            TextView tvEmpty = (TextView) findViewById(R.id.lv_empty_view);
            tvEmpty.setText("无数据");
            listView.setEmptyView(tvEmpty);
        }
    }
}
