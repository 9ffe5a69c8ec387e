/*
 * Shows a list of sale types supplied by the caller and returns the one the user picks. The caller
 * passes "saleTypeList" and may pass a preselected "selectSaleType" as serializable extras.
 * Tapping a row sets selectSaleType, refreshes the bottom panel, and rebinds the rows so only the
 * row with the matching id is marked. Commit returns the choice under "selectSaleType" with
 * RESULT_OK. initView has to run before initData, because initData uses the adapter and views that
 * initView creates.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;
import com.dortevio.cd.sales.client2.views.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售类型选择页面
 *
 */
public class SelectSaleTypeActivity extends BaseActivity {

    private Button commitBtn;
    private RecyclerView recyclerView;
    private TextView salesNameTv, salesDesTv;
    /**
     * Replaced in initData by the caller's list. The adapter then holds the same instance, so a
     * click position indexes both.
     */
    private List<SalesTypeRep.SaleType> saleTypeList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * The current choice. null hides the bottom panel and blocks commit.
     */
    private SalesTypeRep.SaleType selectSaleType;
    private LinearLayout bottomInfoLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sale_type);
        initView();
        initData();

    }

    private void initData() {
        selectSaleType = (SalesTypeRep.SaleType) getIntent().getSerializableExtra("selectSaleType");
        saleTypeList = (List<SalesTypeRep.SaleType>) getIntent().getSerializableExtra("saleTypeList");
        myAdapter.setData(saleTypeList);
        isShowBottomLayout();
    }

    /**
     * The name comes straight from the selected object, while the description is looked up in the
     * list.
     */
    private void isShowBottomLayout() {
        if (selectSaleType != null) {
            bottomInfoLy.setVisibility(View.VISIBLE);
            salesNameTv.setText(selectSaleType.name);
            // The old description is cleared first, so text from an earlier selection cannot
            // remain when the new match has no annotation.
            salesDesTv.setText("");
            for (SalesTypeRep.SaleType st: saleTypeList) {
                // Types are matched by id, and the description comes from the list entry. If
                // several match, the last one wins. If no match has an annotation, the
                // description is blank.
                if (st.id == selectSaleType.id && st.annotation != null) {
                    salesDesTv.setText(st.annotation);
                }
            }
        }else{
            bottomInfoLy.setVisibility(View.GONE);
        }
    }

    private void initView() {
        setTopBarView(true, null, "销售类目选择", null, null);
        salesNameTv = (TextView) findViewById(R.id.sale_type_name);
        salesDesTv = (TextView) findViewById(R.id.sale_type_des);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
        bottomInfoLy = (LinearLayout) findViewById(R.id.bottom_ly);
        recyclerView = (RecyclerView) findViewById(com.luck.picture.lib.R.id.recyclerView);
        myAdapter = new MyAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // This clears the selected state on the visible rows only. notifyDataSetChanged
                // then rebinds every row, and onBindViewHolder marks the new choice.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    recyclerView.getChildAt(i).setSelected(false);
                }

                selectSaleType = saleTypeList.get(position);
                isShowBottomLayout();
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                // Commit needs a choice; otherwise the user is prompted and the screen stays open.
                if (selectSaleType == null) {
                    showToast("请选择销售类目");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("selectSaleType", selectSaleType);
                // The chosen object goes back to the caller as an extra, and the screen closes.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * Empty until setData, so the list shows no rows before initData runs.
         */
        private List<SalesTypeRep.SaleType> saleTypeList = new ArrayList<>();

        @NonNull
        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_choice, parent, false);
            return new MyViewHolder(v);
        }

        public void setData(List<SalesTypeRep.SaleType> saleList) {
            // The caller's list is kept by reference, not copied, so the activity and the adapter
            // see the same entries.
            this.saleTypeList = saleList;
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            SalesTypeRep.SaleType saleType = saleTypeList.get(position);
            holder.saleName.setText(saleType.name);

            final boolean isChecked = saleType.isChecked;
            // Binding sets or clears the selected state, matched by id.
            holder.itemView.setSelected(selectSaleType != null && saleType.id == selectSaleType.id);
        }

        @Override
        public int getItemCount() {
            return saleTypeList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView saleName;

            public MyViewHolder(View itemView) {
                super(itemView);
                saleName = itemView.findViewById(R.id.ig_grade_name_tv);
            }
        }
    }
}
