/*
 * Lists the direct branch outlets of one company, whose id and name arrive in the launching
 * intent. initData reads the intent and issues one request. Its listeners fill or clear the
 * ArrayAdapter behind the ListView. The list's empty view shows a no-data text only after a reply
 * or an error has arrived. BranchAdapter turns each network entry into a row showing its name,
 * leader and address.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BranchActivity extends BaseActivity {

    private ListView acbList;
    private TextView acbEmptyTv;

    private BranchAdapter mAdapter;

    /**
     * Stays 0 when the activity is started without an intent.
     */
    private long mParentCompanyId;
    private String mParentCompanyName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_company_branch);

        setTopBarView(true, null, "直属网点", null , null);

        acbList = (ListView) findViewById(R.id.acb_list);
        mAdapter = new BranchAdapter(getBaseContext(), new ArrayList<GCompanyListResponse.GNetwork>());
        acbList.setAdapter(mAdapter);

        acbEmptyTv = (TextView) findViewById(R.id.acb_empty_v);
        acbList.setEmptyView(acbEmptyTv);
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null)
        {
            mParentCompanyId = intent.getIntExtra("company_id", 0);
            mParentCompanyName = intent.getStringExtra("company_name");
        }

        // The flag "2" is passed unchanged into the URL template, and no keyword is sent from
        // here.
        requestData(String.valueOf(mParentCompanyId), "2", null);
    }

    /**
     * Builds the URL by filling the NetUrl template with the company id and the flag, in that
     * order. For example, id 15 and flag 2 are substituted as "15" and "2". A non-empty keyword
     * such as abc then adds &key_word=abc to the end.
     */
    private void requestData(String pCompanyId, final String flag, String keyWord) {
        String url = NetUrl.URL_GET_COMPANY;
        url = String.format(url, pCompanyId, flag);
        if(!TextUtils.isEmpty(keyWord))
        {
            url += ("&key_word="+keyWord);
        }

        showDefProgressDialog(R.string.tip_loading_data);
        // The empty view is blanked while loading, so the no-data text does not appear before an
        // answer arrives.
        acbEmptyTv.setText("");

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                acbEmptyTv.setText(R.string.no_data);
                dismissDefProgressDialog();
                // A parse failure is caught and leaves the response null, which is then reported
                // as a server data error.
                GCompanyListResponse gCompanyListResponse = null;
                try {
                    Gson gson = new Gson();
                    gCompanyListResponse = gson.fromJson(s, GCompanyListResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if(gCompanyListResponse == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    // Only msgCode 302 replaces the list. Any other code shows the server's
                    // message and keeps the current rows.
                    if(gCompanyListResponse.msgCode == 302) {
                        // Turning auto-notify off lets clear and addAll update the list with a
                        // single notifyDataSetChanged. A missing or empty network list leaves the
                        // adapter empty.
                        mAdapter.setNotifyOnChange(false);
                        mAdapter.clear();
                        ArrayList<GCompanyListResponse.GNetwork> networkList = gCompanyListResponse.data.networkList;
                        if(networkList != null && networkList.size() > 0) {
                            mAdapter.addAll(networkList);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(gCompanyListResponse.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                acbEmptyTv.setText(R.string.no_data);
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
                // On a network error the list is cleared, so the empty view with its no-data text
                // is shown.
                mAdapter.clear();
            }
        });
    }

    class BranchAdapter extends ArrayAdapter<GCompanyListResponse.GNetwork> {

        public BranchAdapter(Context context, List<GCompanyListResponse.GNetwork> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. The children of a reused
            // row are looked up through ViewHolder.get.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_branch, null);
            }

            GCompanyListResponse.GNetwork branch = getItem(position);

            ImageView pointIv = ViewHolder.get(convertView, R.id.ib_point_iv);
            pointIv.setSelected(true);

            TextView nameTv = ViewHolder.get(convertView, R.id.ib_name_tv);
            nameTv.setText(branch.network_name);

            TextView leaderTv = ViewHolder.get(convertView, R.id.ib_leader_tv);
            leaderTv.setText(branch.net_leader_name);

            TextView posTv = ViewHolder.get(convertView, R.id.ib_pos_tv);
            posTv.setText(branch.address);

            return convertView;
        }
    }

}
