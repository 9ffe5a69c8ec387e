/*
 * Lets the user pick one network administrative-region level from a list the caller passes in, and
 * returns that choice. initData reads the list and any earlier choice from the intent extras,
 * hands the list to the adapter, and shows a footer with the chosen level's name and annotation. A
 * row click stores the new choice, refreshes the footer and rebinds all rows, so only rows with
 * the matching id are highlighted. The commit button returns the choice as a Serializable extra
 * with RESULT_OK, and it will not finish while nothing is chosen.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.gson.sales.SalesTypeRep;
import com.dortevio.cd.sales.client2.views.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择网点行政区划等级分类
 */
public class NetworkRegionLevelSelectActivity extends com.dortevio.cd.sales.client2.base.BaseActivity {

    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private LinearLayout bottomInfoLy;
    private TextView salesNameTv,salesDesTv;
    /**
     * The adapter receives this same list instance in setData, so a clicked adapter position
     * indexes this list directly.
     */
    private List<SalesTypeRep.SaleType> saleTypeList=new ArrayList<>();
    /**
     * The current choice. Null hides the footer and blocks commit. The rows and the footer compare
     * it to list items by id rather than by reference.
     */
    private SalesTypeRep.SaleType selectSaleType;
    private Button commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sale_type);
        initView();
        initData();
    }


    private void initData() {
        // A missing selectSaleType extra yields null, which leaves the footer hidden until a row
        // is clicked.
        selectSaleType= (SalesTypeRep.SaleType) getIntent().getSerializableExtra("selectSaleType");
        saleTypeList= (List<SalesTypeRep.SaleType>) getIntent().getSerializableExtra("saleTypeList");
        myAdapter.setData(saleTypeList);
        // Runs after setData, so the search inside it covers the same list the rows show.
        isShowBottomLayout();
    }

    /**
     * Shows the chosen level's name and annotation, matched by id. If the annotation is null, the
     * description text is cleared.
     */
    private void isShowBottomLayout(){
        if(selectSaleType!=null){
            bottomInfoLy.setVisibility(View.VISIBLE);
            // The loop does not stop at the first match, so if ids repeat, the last matching
            // entry's name and annotation are the ones shown.
            for (SalesTypeRep.SaleType regionLevel:saleTypeList) {
                if(regionLevel.id==selectSaleType.id){
                    salesNameTv.setText(regionLevel.name);
                    if(regionLevel.annotation!=null){
                        salesDesTv.setText(regionLevel.annotation);
                    }else{
                        salesDesTv.setText("");
                    }
                }
            }
        }else{
            bottomInfoLy.setVisibility(View.GONE);
        }
    }

    private void initView() {

        setTopBarView(true, null, "网点行政区划等级分类选择", null, null);
        salesNameTv=findViewById(R.id.sale_type_name);
        salesDesTv=findViewById(R.id.sale_type_des);

        commitBtn=findViewById(R.id.commit_btn);
        // The activity itself is the click listener; onClick routes each click by view id.
        commitBtn.setOnClickListener(this);

        bottomInfoLy=findViewById(R.id.bottom_ly);
        recyclerView = findViewById(R.id.recyclerView);
        myAdapter = new MyAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myAdapter);

        // ItemClickSupport delivers the adapter position of the clicked row, which is used below
        // as an index into saleTypeList.
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Only the selected flag of views currently on screen is cleared here.
                        // onBindViewHolder sets the flag of each row again on the rebind.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            recyclerView.getChildAt(i).setSelected(false);
                        }
                        selectSaleType=saleTypeList.get(position);
                        isShowBottomLayout();
                        // Rebinding all rows applies the new selected state, including to rows off
                        // screen when they are next bound.
                        myAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_btn:
                // Commit without a choice only shows a prompt and keeps the screen open.
                if(selectSaleType==null){
                    showToast("请选择网点行政区划等级");
                    return;
                }
                Intent intent=new Intent();
                intent.putExtra("selectSaleType",selectSaleType);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * Starts empty, so getItemCount returns 0 before setData is called. setData replaces it
         * with the caller's list rather than copying it.
         */
        private List<SalesTypeRep.SaleType> saleTypeList=new ArrayList<>();

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = getLayoutInflater().inflate(R.layout.item_choice, viewGroup, false);
            return new MyViewHolder(v);
        }
        public void setData(List<SalesTypeRep.SaleType> saleList){
            this.saleTypeList=saleList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final SalesTypeRep.SaleType saleType = saleTypeList.get(position);
            holder.saleName.setText(saleType.name);
            // Marks the row as selected when its id equals the current selection, and unmarks it
            // otherwise.
            holder.itemView.setSelected(selectSaleType!=null&&saleType.id==selectSaleType.id);

        }

        @Override
        public int getItemCount() {
            return saleTypeList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

           private TextView saleName;

            public MyViewHolder(View itemView) {
                super(itemView);
                saleName=itemView.findViewById(R.id.ig_grade_name_tv);
            }
        }
    }

}
