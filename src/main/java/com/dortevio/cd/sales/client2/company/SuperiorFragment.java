/*
 * Shows one level of the superior-company picker: a list fetched from NetUrl.URL_GET_COMPANY for a
 * company id, with a keyword search box above it. The list mixes selectable company rows with
 * disabled network rows. onCreateView reads the arguments, falls back to the logged-in user's
 * company when no company id was given, and loads the list. Every load, searches included, goes
 * through requestData, which replaces the adapter contents on a 302 reply. Taps reach the hosting
 * activity through SuperiorFragmentListener: a row tap as onItemClick, a detail-button tap as
 * onItemSelected, and each only for company items.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseFragment;
import com.dortevio.cd.sales.client2.gson.response.GCompanyListResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SuperiorFragment extends BaseFragment{


    private EditText fcSearchEt;
    private ListView fcList;
    private TextView fcEmptyV;

    private CompanyAdapter mAdapter;
    /**
     * 0 means no company was passed for this level, and initData then substitutes the user's own
     * company.
     */
    private int mCompanyId = 0;
    private String mCompanyName;

    /**
     * Company id the activity passes as des_company_id. It is always sent as mark_company, because
     * its decimal string is never empty (0 becomes "0").
     */
    private int mDesCompanyId;



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Debug.log();
        // This level is hidden when the activity pushes a deeper level on top of it, and
        // BaseFragment's clearRequest is called at that point.
        if(hidden) clearRequest();
    }

    public interface SuperiorFragmentListener{
        void onItemClick(Object o);
        void onItemSelected(Object o);
    }

    /**
     * Set by the activity on creation and again after recreation. The null checks below drop taps
     * made while it is unset.
     */
    private SuperiorFragmentListener mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, null);
        initView(view);
        initListener();
        initData();

        return view;
    }

    private void initListener(){
        fcSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a load. Returning false leaves the event
                // unconsumed for the editor's default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){

                    String keyword = fcSearchEt.getText().toString().trim();

                    try {
                        // Encoding happens before the emptiness test, so for example "a b" is sent
                        // as "a+b". If encoding throws, the trimmed raw text is kept.
                        keyword = URLEncoder.encode(keyword,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // An empty box reloads this level's own company. A non-empty keyword searches
                    // from the user's own company rather than from this level.
                    if(TextUtils.isEmpty(keyword)){
                        requestData(String.valueOf(mCompanyId),"1",keyword, String.valueOf(mDesCompanyId));
                    }else {
                        requestData(String.valueOf(getGUser().company_id),"1",keyword, String.valueOf(mDesCompanyId));
                    }

                    fcSearchEt.clearFocus();
                    hideInputMethod();
                }
                return false;
            }
        });
        fcList.setOnItemClickListener(mItemClickListener);
    }

    private void initView(View view){
        fcSearchEt = (EditText) view.findViewById(R.id.fc_search_et);
        fcList = (ListView) view.findViewById(R.id.fc_list);
        mAdapter = new CompanyAdapter(getActivity(),new ArrayList<Object>());
        fcList.setAdapter(mAdapter);

        fcEmptyV = (TextView) view.findViewById(R.id.fc_empty_v);
        fcList.setEmptyView(fcEmptyV);
    }

    private void initData(){
        Bundle args = getArguments();
        if(args!=null){
            mDesCompanyId = args.getInt("des_company_id",0);
            mCompanyId = args.getInt("company_id",0);
            mCompanyName = args.getString("company_name");
        }
        // Also covers a level created for an item whose company_id is 0, which then lists the
        // user's own company.
        if(mCompanyId==0) {
            mCompanyId = getGUser().company_id;
            mCompanyName = getGUser().company_name;
        }
        // The null keyword adds no key_word parameter. The flag is "1" in every call made here.
        requestData(String.valueOf(mCompanyId),"1",null, String.valueOf(mDesCompanyId));

    }

    public void setListener(SuperiorFragmentListener listener) {
        this.mListener = listener;
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Debug.log("position:"+position);
            Object item = mAdapter.getItem(position);
            // Network items are skipped, so only company rows drill down.
            if(item instanceof GCompanyListResponse.GCompany){
                if(mListener!=null)mListener.onItemClick(item);
            }
        }
    };


    private View.OnClickListener mItemDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position stored by getView on every bind, so a recycled detail
            // button reports the row it currently shows.
            int position = (int) v.getTag();
            Debug.log("position:"+position);
            Object item = mAdapter.getItem(position);
            if(item instanceof GCompanyListResponse.GCompany){
                if(mListener!=null)mListener.onItemSelected(item);
            }
        }
    };

    private void requestData(String pCompanyId,String flag, String keyword,String markCompany){
        String url = NetUrl.URL_GET_COMPANY;
        // The format string takes the parent company id and the flag. The optional parameters are
        // then appended with "&".
        url = String.format(url,pCompanyId,flag);
        if(!TextUtils.isEmpty(keyword)){
            url +="&key_word="+keyword;
        }
        if(!TextUtils.isEmpty(markCompany)){
            url +="&mark_company="+markCompany;
        }
        showProgressDialog(R.string.tip_loading_data);
        fcEmptyV.setText("");//消除无数据内容
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                fcEmptyV.setText(R.string.no_data);//得到数据后，设置内容
                dismissProgressDialog();
                GCompanyListResponse dataBean = null;
                try {
                    // Any parse failure leaves dataBean null, which is reported as a server data
                    // error and keeps the previous rows.
                    dataBean = new Gson().fromJson(response,GCompanyListResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(dataBean == null){
                    showToast(getString(R.string.server_data_error));
                }else {
                    // 302 is treated as success. The list is cleared only here, so a reply with
                    // any other code shows its message and keeps the old rows. Companies are added
                    // before networks, so they appear first.
                    if(dataBean.msgCode== 302){
                        mAdapter.clear();

                        ArrayList<GCompanyListResponse.GCompany> companyList = dataBean.data.companyList;
                        if(companyList!=null && companyList.size()>0){
                            mAdapter.addAll(companyList);
                        }
                        ArrayList<GCompanyListResponse.GNetwork> networkList = dataBean.data.networkList;
                        if(networkList!=null && networkList.size()>0){
                            mAdapter.addAll(networkList);
                        }

                    }else {
                        showToast(dataBean.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fcEmptyV.setText(R.string.no_data);
                dismissProgressDialog();
                showToast(getString(R.string.server_error));
                // A network error empties the list, so the empty view with no_data is shown.
                mAdapter.clear();
            }
        });
    }


    class CompanyAdapter extends ArrayAdapter<Object>{

        public CompanyAdapter(Context context, List<Object> objects) {
            // getView is overridden and inflates item_superior itself, so the layout id 0 passed
            // to the base class is not used for rows.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_superior,null);
            }

            Object item = getItem(position);

            View rootV = ViewHolder.get(convertView,R.id.ic_root_layout);
            ImageView pointIv = ViewHolder.get(convertView,R.id.ic_point_iv);
            TextView nameTv = ViewHolder.get(convertView,R.id.ic_name_tv);
            TextView leaderTv = ViewHolder.get(convertView,R.id.ic_leader_tv);
            TextView commentTv = ViewHolder.get(convertView,R.id.ic_comment_tv);
            View detailBtn = ViewHolder.get(convertView,R.id.ic_detail_btn);
            // The marker is put in the selected state for every row type.
            pointIv.setSelected(true);

            if(item instanceof GCompanyListResponse.GCompany){
                rootV.setEnabled(true);
                GCompanyListResponse.GCompany company = (GCompanyListResponse.GCompany) item;
                nameTv.setText(company.company_name);
                leaderTv.setText(company.leader_name);
                commentTv.setText(company.business_scope);
            }else if(item instanceof GCompanyListResponse.GNetwork){
                // Network rows are shown disabled.
                rootV.setEnabled(false);
                GCompanyListResponse.GNetwork network = (GCompanyListResponse.GNetwork) item;
                nameTv.setText(network.network_name);
                leaderTv.setText(network.net_leader_name);
                commentTv.setText(network.address);
            }

            // The tag is set again on every bind because convertView may have been used for
            // another position.
            detailBtn.setTag(position);
            detailBtn.setOnClickListener(mItemDetailClickListener);

            return convertView;
        }
    }
}
