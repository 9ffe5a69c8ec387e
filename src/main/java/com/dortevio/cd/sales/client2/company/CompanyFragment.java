/*
 * Shows a searchable list of the companies and networks under one parent company, loaded from the
 * server with Volley and parsed with Gson. initData takes the company id and name from the
 * fragment arguments, or from the logged-in user when none is given, reports the name to the
 * listener and loads the list. requestData builds the query URL and shows a progress dialog, then
 * refills the mixed-type CompanyAdapter from the response. Row clicks, detail-button clicks,
 * touches and visibility changes are passed to the CompanyFragmentListener or open DetailActivity.
 * The listener must be set before onCreateView, or the first onShow call is lost.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class CompanyFragment extends BaseFragment {
    private EditText fcSearchEt;
    private ListView fcList;
    private TextView fcEmptyV;
    private String mCompanyName;
    /**
     * Zero means no company was passed in; initData then replaces it with the user's own company.
     */
    private int mCompanyId = 0;

    private CompanyAdapter mAdapter;

    private CompanyFragmentListener mListener;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Debug.log();

        // Becoming visible again reloads the list without a keyword and re-announces the title;
        // hiding hands off to the base class's clearRequest.
        if(!hidden) {
            refresh();

            if(mListener != null) {
                mListener.onShow(mCompanyName);
            }
        } else {
            clearRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_company, null);
        // The order matters: initView creates the views and adapter that initListener wires up and
        // that initData's request writes into.
        initView(v);
        initListener();
        initData();
        return v;
    }

    private void initListener(){
        fcSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false leaves the action
                // unconsumed.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = fcSearchEt.getText().toString().trim();
                    try {
                        // The keyword is URL-encoded before it is appended to the query string; if
                        // encoding fails, the raw trimmed text is used.
                        keyword = URLEncoder.encode(keyword, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // An empty keyword reloads the company shown now, like refresh. A non-empty
                    // one searches under the user's own company_id instead. For example, a user of
                    // company 5 viewing company 17 who searches "abc" queries company 5.
                    if(TextUtils.isEmpty(keyword)) {
                        requestData(String.valueOf(mCompanyId), String.valueOf(1), keyword);
                    } else {
                        requestData(String.valueOf(getGUser().company_id), String.valueOf(1), keyword);
                    }

                    fcSearchEt.clearFocus();
                    hideInputMethod();
                }
                return false;
            }
        });

        // The list and its empty view share one touch listener, so drags are reported whether or
        // not rows are shown.
        fcEmptyV.setOnTouchListener(mTouchListener);
        fcList.setOnTouchListener(mTouchListener);

        fcList.setOnItemClickListener(mItemClickListener);
    }

    private void initView(View view) {
        fcSearchEt = (EditText) view.findViewById(R.id.fc_search_et);
        fcList = (ListView) view.findViewById(R.id.fc_list);
        mAdapter = new CompanyAdapter(getActivity(), new ArrayList<Object>());
        fcList.setAdapter(mAdapter);
        fcEmptyV = (TextView) view.findViewById(R.id.fc_empty_v);
        fcList.setEmptyView(fcEmptyV);
    }

    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            // A missing key yields 0, which triggers the fallback below.
            mCompanyId = data.getInt("company_id", 0);
            mCompanyName = data.getString("company_name");
        }

        if(mCompanyId == 0) {
            mCompanyId = getGUser().company_id;
            mCompanyName = getGUser().company_name;
        }

        // This reaches the listener only if setListener ran before onCreateView.
        if(mListener != null) {
            mListener.onShow(mCompanyName);
        }

        requestData(String.valueOf(mCompanyId), String.valueOf(1), null);
    }

    public String getParentCompanyName() {
        return mCompanyName;
    }

    public void search() {
        fcSearchEt.requestFocus();
        showInputMethod(fcSearchEt);
    }

    /**
     * Any search keyword is dropped, so this always shows the full list for mCompanyId with status
     * 1.
     */
    public void refresh() {
        requestData(String.valueOf(mCompanyId), String.valueOf(1), null);
    }

    private void requestData(String companyId, final String status, String keyword) {
        String url = NetUrl.URL_GET_COMPANY;
        // The URL template is filled with the company id first and the status second.
        url = String.format(url, companyId, status);

        // The keyword is joined with '&' after the formatted parameters. A null or empty keyword
        // adds nothing.
        if(!TextUtils.isEmpty(keyword)) {
            url = url + "&key_word=" + keyword;
        }

        showProgressDialog(R.string.tip_loading_data);
        // The empty-view text is blanked while loading so "no data" does not flash before the
        // answer arrives. Both callbacks set it back.
        fcEmptyV.setText("");
        requestString(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        fcEmptyV.setText(R.string.no_data);
                        dismissProgressDialog();

                        GCompanyListResponse response = null;
                        try {
                            // Any parse failure leaves response null, which leads to the
                            // server_data_error toast and keeps the old rows.
                            response = new Gson().fromJson(s, GCompanyListResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (response != null) {
                            // Auto-notify is turned off so that clear and addAll do not each
                            // redraw the list. The single notifyDataSetChanged below redraws once.
                            mAdapter.setNotifyOnChange(false);
                            mAdapter.clear();

                            // 302 is the server's success code
                            if (response.msgCode == 302) {
                                // Companies are added before networks, so company rows always come
                                // first in the list.
                                ArrayList<GCompanyListResponse.GCompany> companyList = response.data.companyList;
                                if(companyList != null && companyList.size() > 0) {
                                    mAdapter.addAll(companyList);
                                }

                                ArrayList<GCompanyListResponse.GNetwork> networkList = response.data.networkList;
                                if(networkList != null && networkList.size() > 0) {
                                    mAdapter.addAll(networkList);
                                }
                            } else {
                                // A failure code leaves the list cleared and shows the server's
                                // own message.
                                showToast(response.message);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.server_data_error));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        fcEmptyV.setText(R.string.no_data);
                        dismissProgressDialog();
                        showToast(getString(R.string.server_error));
                        // On a network error the list is emptied, so the empty view shows "no
                        // data".
                        mAdapter.clear();
                    }
                }

        );
    }

    /**
     * Holds GCompany and GNetwork objects side by side. The resource id passed to the superclass
     * is 0 because getView inflates item_company itself.
     */
    class CompanyAdapter extends ArrayAdapter<Object> {
        public CompanyAdapter(Context context, List<Object> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call to overwrite the
            // old row's data.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_company, null);
            }

            Object obj = getItem(position);

            View item_root = ViewHolder.get(view, R.id.ic_root_layout);
            ImageView flag_iv = ViewHolder.get(view, R.id.ic_point_iv);
            TextView company_tv = ViewHolder.get(view, R.id.ic_name_tv);
            TextView leader_tv = ViewHolder.get(view, R.id.ic_leader_tv);
            TextView comment_tv = ViewHolder.get(view, R.id.ic_comment_tv);
            View detail_btn = ViewHolder.get(view, R.id.ic_detail_btn);

            flag_iv.setSelected(true);
            if(obj instanceof GCompanyListResponse.GCompany) {
                // Company rows stay enabled and network rows are disabled. This matches the click
                // handlers, which act only on companies.
                item_root.setEnabled(true);
                GCompanyListResponse.GCompany company = (GCompanyListResponse.GCompany) obj;
                company_tv.setText(company.company_name);
                leader_tv.setText(company.leader_name);
                comment_tv.setText(company.business_scope);
            } else if(obj instanceof GCompanyListResponse.GNetwork) {
                item_root.setEnabled(false);
                GCompanyListResponse.GNetwork network = (GCompanyListResponse.GNetwork) obj;
                company_tv.setText(network.network_name);
                leader_tv.setText(network.net_leader_name);
                comment_tv.setText(network.address);
            }

            // The row position is stored on the button so mItemDetailClickListener can look up the
            // item.
            detail_btn.setTag(position);
            detail_btn.setOnClickListener(mItemDetailClickListener);
            return view;
        }
    }

    /**
     * The raw Y of the last ACTION_DOWN. Move events report the distance from it.
     */
    private float downY;
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every touch event is reported first, whatever its action.
            if(mListener != null) {
                mListener.onTouch();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currY = event.getRawY();

                    // A positive value means the finger moved down. For example, down at 400 and
                    // move at 460 gives 60.
                    float detaY = currY - downY;
                    if(mListener != null) {
                        mListener.onTouchMove(detaY);
                    }
                    break;
            }
            // Returning false lets the list keep scrolling and handling clicks normally.
            return false;
        }
    };

    private View.OnClickListener mItemDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer)view.getTag();
            Debug.log("position:" + position);
            Object object = mAdapter.getItem(position);
            if(object instanceof GCompanyListResponse.GCompany) {
                GCompanyListResponse.GCompany company = (GCompanyListResponse.GCompany) object;
                // Passes the company under the same keys that initData reads from its arguments.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("company_id", company.company_id);
                intent.putExtra("company_name", company.company_name);
                startActivity(intent);
            } else if(object instanceof GCompanyListResponse.GNetwork) {

            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Debug.log("position:" + position);
            Object object = mAdapter.getItem(position);
            // Only company rows are forwarded to the listener. Network rows are ignored.
            if(object instanceof GCompanyListResponse.GCompany) {
                if(mListener != null) {
                    mListener.onItemClick(object);
                }
            }
        }
    };

    public void setListener(CompanyFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks for the host: onShow with the parent company name, onItemClick with the clicked
     * GCompany, and onTouch and onTouchMove with the vertical drag distance.
     */
    public interface CompanyFragmentListener {
        public void onShow(String parCompanyName);
        public void onItemClick(Object obj);
        public void onTouch();
        public void onTouchMove(float detaY);
    }
}
