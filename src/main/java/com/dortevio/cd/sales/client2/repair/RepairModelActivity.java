/*
 * Shows a picker of repairable models. It fetches a category list from the server and flattens it
 * into mModels: each category becomes a header row (showType 0) followed by its product rows
 * (showType 1), and every row carries the category's index mark. One mark map drives two features:
 * fast-bar taps jump to a section's header, and the scroll listener updates the pinned header's
 * title and pushes it up as the next section arrives. Tapping a product row opens
 * RepairPriceActivity with that product's id and name.
 */
package com.dortevio.cd.sales.client2.repair;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GModelList;
import com.dortevio.cd.sales.client2.moudles.Model;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 维修 机型   （选择机型）
 */
public class RepairModelActivity extends BaseActivity {

    /**
     * Flat row list that the adapter wraps directly, so requestModels clears and refills it in
     * place and then calls notifyDataSetChanged.
     */
    private ArrayList<Model> mModels = new ArrayList<>();
    private ModelAdapter mModelAdapter;

    /**
     * Maps each category mark to the position of its header row in mModels; initFastBar fills it,
     * and both the fast bar and the scroll listener read it.
     */
    private HashMap<String, Integer> mModelMarkMap = new HashMap<>();
    /**
     * Marks in the order their headers appear, one fast-bar label each.
     */
    private ArrayList<String> mModelMarks = new ArrayList<>();
    /**
     * Mark of the section shown in the pinned header, so the title is only rewritten when the
     * first visible row's mark changes.
     */
    private String mCurMark = "";

    /**
     * Pinned section header drawn over the top of the list.
     */
    private View mCurModelLayout;
    private TextView mCurModelNameTv;
    private ListView mListView;

    private LinearLayout mFastBarLayout;  // 快速索引栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first because the response handlers use mModelAdapter, mListView and
        // mFastBarLayout.
        initViews();
        initData();
    }

    private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            String mark = tv.getText().toString();
            // The label text is the mark itself, so the map gives that section's header position,
            // and setSelection scrolls that header to the top.
            int position = mModelMarkMap.get(mark);

            mListView.setSelection(position);
        }
    };

    private void initFastBar() {
        //  获取mark的字母位置
        for (int i = 0; i < mModels.size(); i++) {
            Model model = mModels.get(i);
            if (model.showType == 0) {
                String mark = model.mark;
                mModelMarks.add(mark);
                mModelMarkMap.put(mark, i);
            }
        }

        // Clears the labels from any previous build before adding new ones.
        mFastBarLayout.removeAllViews();

        for (int i = 0; i < mModelMarks.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_fast_bar, null);
            TextView markTv = (TextView) view.findViewById(R.id.ifb_tv);
            markTv.setText(mModelMarks.get(i));
            markTv.setOnClickListener(mFastBarClickListener);
            // Each label gets a zero size with weight 1, so the labels share the bar's space
            // evenly rather than sizing to their text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            layoutParams.weight = 1;
            mFastBarLayout.addView(view, layoutParams);
        }
    }

    private void initData() {
        requestModels();
    }

    private void requestModels() {
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.URL_GET_REPAIR_MODEL_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDefProgressDialog();
                mModels.clear();
                GModelList cInfo = parseData(response);
                // Only msgCode 302 counts as success; any other code shows the parsed server
                // message and the empty view.
                if (null != cInfo && cInfo.msgCode == 302) {
                    if (null != cInfo && null != cInfo.data && cInfo.data.size() > 0) {
                        for (GModelList.ModelData modelData : cInfo.data) {
                            // Each category adds its header and then one row per product, all
                            // tagged with cate_index; two categories with 2 and 3 products give 7
                            // rows, with headers at 0 and 3.
                            mModels.add(new Model(0, modelData.p_category_name, modelData.p_category_id).setMark(modelData.cate_index));
                            for (GModelList.ModelDetail modelDetail : modelData.productDetailList)
                                mModels.add(new Model(1, modelDetail.product_name, modelDetail.product_id).setMark(modelData.cate_index));
                        }
                        mModelAdapter.notifyDataSetChanged();
                        // Runs after the list is filled because it scans mModels for header rows.
                        initFastBar();
                    }
                } else {
                    if (null != cInfo) {
                        showToast(cInfo.message);
                    }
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
     * Maps the whole response body onto GModelList with Gson.
     */
    private GModelList parseData(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, GModelList.class);
    }

    private void initViews() {
        setContentView(R.layout.activity_repair_model);

        setTopBarView(true, null, "维修价格", null, null);

        mCurModelLayout = findViewById(R.id.arm_cur_model_view);
        mCurModelNameTv = (TextView) mCurModelLayout.findViewById(R.id.irmn_name_tv);
        View listLayout = findViewById(R.id.arm_ll_list);
        // The ListView sits inside the arm_ll_list container, so it is looked up there.
        mListView = (ListView) listLayout.findViewById(R.id.lv);
        mModelAdapter = new ModelAdapter(this, mModels);
        mListView.setAdapter(mModelAdapter);
        mListView.setOnScrollListener(mScrollListener);

        mFastBarLayout = (LinearLayout) findViewById(R.id.arm_fast_bar_layout);
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // With no rows the pinned header is hidden.
            if (totalItemCount > 0) {
                mCurModelLayout.setVisibility(View.VISIBLE);
                final Model model = mModels.get(firstVisibleItem);
                String mark = model.mark;
                // On a section change, the name comes from the section's header row, found through
                // mModelMarkMap.
                if (!mCurMark.equals(mark)) {
                    mCurMark = mark;
                    int p = mModelMarkMap.get(mCurMark);
                    Model m = mModels.get(p);
                    mCurModelNameTv.setText(m.name);
                }
                // The last row has no row below it, so the header stays in its resting place.
                if (firstVisibleItem + 1 >= mModels.size()) {
                    mCurModelLayout.setTranslationY(0);
                    return;
                }
                Model nextModel = mModels.get(firstVisibleItem + 1);
                String nextMark = nextModel.mark;
                // If the next row is in the same section, no push is needed.
                if (mCurMark.equals(nextMark)) {
                    mCurModelLayout.setTranslationY(0);
                } else {
                    // getView gives each row its position as its view id, so this finds the
                    // on-screen row below. When that header's top comes within the pinned view's
                    // height, the pinned view shifts up by the overlap: height 60 and nextTop 20
                    // give a translation of -40.
                    View view1 = mListView.findViewById(firstVisibleItem + 1);
                    int nextTop = view1.getTop();
                    if (nextTop <= mCurModelLayout.getHeight()) {
                        mCurModelLayout.setTranslationY(nextTop
                                - mCurModelLayout.getHeight());
                    } else {
                        mCurModelLayout.setTranslationY(0);
                    }
                }
            } else {
                mCurModelLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The product id comes from the tag that getView set on the mark TextView.
            String model_id = (String) v.findViewById(R.id.irm_mark_tv).getTag();
            String modelName = ((TextView) v.findViewById(R.id.irm_model_tv)).getText().toString().trim();

            Bundle bundle = new Bundle();
            bundle.putString("model_id", model_id);
            bundle.putString("model_name", modelName);
            // The keys model_id and model_name must match the keys RepairPriceActivity reads from
            // its extras.
            startActivity(RepairPriceActivity.class, bundle);
        }
    };

    /**
     * Installs the empty view on the first call only; later calls leave it unchanged.
     */
    private void setEmptyView(ListView listView) {
        if (listView.getEmptyView() == null) {
            TextView tvEmpty = (TextView) findViewById(R.id.lv_empty_view);
            tvEmpty.setText("无数据");
            listView.setEmptyView(tvEmpty);
        }
    }

    /**
     * Adapter over mModels that uses a different row layout for each showType.
     */
    class ModelAdapter extends ArrayAdapter<Model> {

        @Override
        public int getViewTypeCount() {
            // The two view types are showType 0 and 1, so recycled views are only reused for rows
            // of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).showType;
        }

        public ModelAdapter(Context context, List<Model> models) {
            // The resource id is -1 because getView inflates its own layouts and never uses
            // ArrayAdapter's inflation.
            super(context, -1, models);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Model model = getItem(position);
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_repair_model_name, null);
                }
                TextView tvName = (TextView) ViewHolder.get(convertView,
                        R.id.irmn_name_tv);
                // A blank name or the literal text "null" is shown as an empty string.
                if (TextUtils.isEmpty(model.name) || model.name.equals("null")) {
                    tvName.setText("");
                } else {
                    tvName.setText(model.name);
                }
            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_repair_model, null);
                }
                TextView tvMark = (TextView) ViewHolder.get(convertView,
                        R.id.irm_mark_tv);
                if (TextUtils.isEmpty(model.mark) || model.mark.equals("null")) {
                    tvMark.setText("");
                } else {
                    tvMark.setText(model.mark);
                }
                // Stores the product id for itemClickListener to read when the row is clicked.
                tvMark.setTag(model.id);
                TextView tvModel = (TextView) ViewHolder.get(convertView,
                        R.id.irm_model_tv);
                if (TextUtils.isEmpty(model.name) || model.name.equals("null")) {
                    tvModel.setText("");
                } else {
                    tvModel.setText(model.name);
                }
                // Only product rows get a click listener; headers open nothing.
                convertView.setOnClickListener(itemClickListener);
            }
            // The position id lets onScroll find this row through findViewById.
            convertView.setId(position);

            return convertView;
        }
    }
}
