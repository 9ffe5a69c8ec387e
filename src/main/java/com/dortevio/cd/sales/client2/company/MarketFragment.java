/*
 * Shows one level of business areas for a company and tracks which rows the user ticked. On each
 * load, the ids of rows the server flags as assigned (flag 1) seed mSelectedAreaIds; tapping a
 * row's select icon then adds or removes its id. getSelectedIds and getReIds compare that set with
 * the flags to report what was added and what was removed. Row clicks and touches go to the
 * MarketFragmentListener set by the host, which decides whether to drill deeper. Data is reloaded
 * whenever the fragment becomes visible again.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseFragment;
import com.dortevio.cd.sales.client2.gson.response.GBusinessAreaResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends BaseFragment {
    private MarketFragmentListener mListener;
    private int mAreaId;
    private int mLevel;
    private int mCompanyId;
    private int mBaseCompanyId;

    private ListView fmList;
    private TextView fmEmptytV;
    private MarketAdapter mAdapter;

    /**
     * Ids currently ticked in the list. Each successful load resets this set to the
     * server-assigned rows, which drops any unsaved ticks.
     */
    private ArrayList<Integer> mSelectedAreaIds = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Debug.log();

        // Reloads on being shown again, for example after the level above is popped. On hiding, it
        // calls clearRequest from BaseFragment.
        if (!hidden) {
            refresh();
        } else {
            clearRequest();
        }
    }

    public void refresh() {
        requestData(String.valueOf(mBaseCompanyId),
                String.valueOf(mCompanyId),
                String.valueOf(mAreaId),
                String.valueOf(mLevel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initListener() {
        fmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GBusinessAreaResponse.GBusinessArea data = mAdapter.getItem(position);
                if (mListener != null) {
                    mListener.onItemClick(data, mLevel);
                }
            }
        });
        fmList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mListener.onTouch();
                }
                // Returning false lets the list keep handling the touch for scrolling and item
                // clicks; the listener is only notified.
                return false;
            }
        });
    }

    private void initView(View view) {
        fmList = (ListView) view.findViewById(R.id.fm_list);
        mAdapter = new MarketAdapter(getActivity(), new ArrayList<GBusinessAreaResponse.GBusinessArea>());
        fmList.setAdapter(mAdapter);
        fmEmptytV = (TextView) view.findViewById(R.id.fm_empty_v);
        fmList.setEmptyView(fmEmptytV);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBaseCompanyId = bundle.getInt("base_company_id", 0);
            mCompanyId = bundle.getInt("company_id", 0);
            mAreaId = bundle.getInt("area_id", 0);
            // Missing arguments leave all ids and the level at 0, which is the root level.
            mLevel = bundle.getInt("area_level", 0);
        }

        requestData(String.valueOf(mBaseCompanyId),
                String.valueOf(mCompanyId),
                String.valueOf(mAreaId),
                String.valueOf(mLevel));
    }

    private void requestData(String base_company_id, String company_id, String area_id, String level) {
        String url = NetUrl.URL_GET_BUSINESS_AREA;
        url = String.format(url, base_company_id, company_id, area_id, level);

        // The blocking progress dialog appears only when the list is empty; a refresh of an
        // already filled list reloads without it.
        if (mAdapter.getCount() <= 0) {
            showProgressDialog(R.string.tip_loading_data);
        }
        // Blanks the empty-view text while loading so that "no data" is not shown before the
        // answer arrives.
        fmEmptytV.setText("");
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                fmEmptytV.setText(R.string.no_data);
                dismissProgressDialog();

                // Turns off per-change notifications so that clear and addAll cause a single
                // refresh at the explicit notifyDataSetChanged below.
                mAdapter.setNotifyOnChange(false);
                mAdapter.clear();
                // Cleared even if parsing fails or the code differs, in which case the list and
                // the selection both end up empty.
                mSelectedAreaIds.clear();
                GBusinessAreaResponse response = null;
                try {
                    response = new Gson().fromJson(s, GBusinessAreaResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    // Only on this code are rows shown, and the assigned ones (flag 1) are
                    // pre-ticked.
                    if (response.msgCode == 302) {
                        for (int i = 0; i < response.data.size(); i++) {
                            GBusinessAreaResponse.GBusinessArea gBusinessArea = response.data.get(i);
                            if (gBusinessArea.flag == 1) {
                                mSelectedAreaIds.add(gBusinessArea.area_id);
                            }
                        }
                        mAdapter.addAll(response.data);
                    } else {
                        showToast(response.message);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                fmEmptytV.setText(R.string.no_data);
                dismissProgressDialog();
                showToast(R.string.server_error);
                mAdapter.clear();
            }
        });
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Returns, comma-separated in list order, the ids that are ticked but not yet assigned (flag
     * 0). For rows 5 (flag 1), 7 (flag 0) and 9 (flag 1), after ticking 7 and un-ticking 9, it
     * returns "7". It returns an empty string if nothing was newly ticked.
     */
    public String getSelectedIds() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            GBusinessAreaResponse.GBusinessArea gBusinessArea = mAdapter.getItem(i);
            if (gBusinessArea.flag == 0 && mSelectedAreaIds.indexOf(gBusinessArea.area_id) != -1) {
                if (sb.length() <= 0) {
                    sb.append(gBusinessArea.area_id);
                } else {
                    sb.append(",");
                    sb.append(gBusinessArea.area_id);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Mirror of getSelectedIds that returns assigned rows (flag 1) the user un-ticked. In the
     * example above, it returns "9".
     */
    public String getReIds() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            GBusinessAreaResponse.GBusinessArea gBusinessArea = mAdapter.getItem(i);
            if (gBusinessArea.flag == 1 && mSelectedAreaIds.indexOf(gBusinessArea.area_id) == -1) {
                if (sb.length() <= 0) {
                    sb.append(gBusinessArea.area_id);
                } else {
                    sb.append(",");
                    sb.append(gBusinessArea.area_id);
                }
            }
        }
        return sb.toString();
    }

    public void setListener(MarketFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the hosting activity. onItemClick receives the clicked row and this
     * fragment's level, and onTouch fires on any touch of the list.
     */
    public static interface MarketFragmentListener {
        void onItemClick(GBusinessAreaResponse.GBusinessArea data, int curLevel);

        void onTouch();
    }

    class MarketAdapter extends ArrayAdapter<GBusinessAreaResponse.GBusinessArea> {

        public MarketAdapter(Context context, List<GBusinessAreaResponse.GBusinessArea> objects) {
            super(context, 0, objects);
        }

        @Override
        public boolean isEnabled(int position) {
            // At level 3 rows are disabled, so list item clicks never reach the listener; the
            // select icon keeps its own click handler and still works.
            if (mLevel == 3) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_market, null);
            }

            GBusinessAreaResponse.GBusinessArea data = getItem(position);

            View normalLy = ViewHolder.get(convertView, R.id.im_normal_ly);
            View netLy = ViewHolder.get(convertView, R.id.im_network_ly);
            // Levels below 3 show the area name and its normal and cancelled network counts with
            // unallocated figures. Level 3 rows switch to the second layout with area name,
            // company name and area text.
            if (mLevel != 3) {
                normalLy.setVisibility(View.VISIBLE);
                netLy.setVisibility(View.GONE);

                ImageView img = ViewHolder.get(convertView, R.id.im_point_iv);
                img.setSelected(true);

                TextView nameTv = ViewHolder.get(convertView, R.id.im_name_tv);
                nameTv.setText(data.area_name);

                TextView normalTv = ViewHolder.get(convertView, R.id.im_normal_tv);
                normalTv.setText(String.valueOf(data.normal_network_count));

                TextView unallocatedNormalTv = ViewHolder.get(convertView, R.id.im_normal_unallocated_tv);
                unallocatedNormalTv.setText(String.valueOf(data.unallocated_normal_network));

                TextView cancelTv = ViewHolder.get(convertView, R.id.im_cancel_tv);
                cancelTv.setText(String.valueOf(data.cancel_network_count));

                TextView unallocatedCancelTv = ViewHolder.get(convertView, R.id.im_cancel_unallocated_tv);
                unallocatedCancelTv.setText(String.valueOf(data.unallocated_cancel_network));

            } else {
                normalLy.setVisibility(View.GONE);
                netLy.setVisibility(View.VISIBLE);

                ImageView img = ViewHolder.get(convertView, R.id.im_point_iv2);
                img.setSelected(true);

                TextView netNameTv = ViewHolder.get(convertView, R.id.im_net_name_tv);
                netNameTv.setText(data.area_name);

                TextView comanyTv = ViewHolder.get(convertView, R.id.im_company_tv);
                comanyTv.setText(data.company_name);

                TextView posTv = ViewHolder.get(convertView, R.id.im_pos_tv);
                posTv.setText(data.area);
            }

            ImageView selectIv = ViewHolder.get(convertView, R.id.im_select_iv);
            // The tick state comes from the set rather than the recycled view, so a reused view
            // never keeps a previous row's tick.
            if (mSelectedAreaIds.contains(data.area_id)) {
                selectIv.setSelected(true);
            } else {
                selectIv.setSelected(false);
            }
            // The row's area id is stored on the icon because one shared click listener serves
            // every recycled row and needs to know which area was tapped.
            selectIv.setTag(data.area_id);
            selectIv.setOnClickListener(mSelectIvClickListener);

            return convertView;
        }

        private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int areaId = (int) v.getTag();
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    if (!mSelectedAreaIds.contains(areaId)) {
                        mSelectedAreaIds.add(areaId);
                    }
                } else {
                    if (mSelectedAreaIds.contains(areaId)) {
                        // The cast makes remove delete the matching value; an int argument would
                        // call remove(int index) instead.
                        mSelectedAreaIds.remove((Integer) areaId);
                    }
                }
            }
        };
    }
}
