/*
 * Shows the entry menu for the five-six-point features as an icon grid. Each tile opens the screen
 * whose Intent was built for it. onCreate sets the layout, then attaches the adapter, then the
 * click listener, because each step needs the grid view found in the step before. A page view on
 * load and each tile tap are recorded through RecordActionUtils under the same page name.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatix.record.RecordActionUtils;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.RecordingActivity;
import com.dortevio.cd.sales.client.entity.fivesixpoint.FiveSixModule;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;

public class FiveSixMainActivity extends BaseActivity {

    private FeatureModelAdapter mAdapter;
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        iniData();
        initListener();

        // Records that this page was shown, using the page name that tile clicks also use.
        RecordActionUtils.onEventPageExpose(getBContext(),"五六点教育");

    }

    private void initViews() {
        setContentView(R.layout.five_activity_main);

        setTopBarView(true, null, "五六点", null, null);

        mGridView = (GridView) findViewById(R.id.five_main_gridview);
    }

    private void iniData() {
        // Each module holds an icon, a title and a ready-made Intent. The order in which modules
        // are added is the order of the tiles in the grid.
        ArrayList<FiveSixModule> Modules = new ArrayList<FiveSixModule>();
        Modules.add(new FiveSixModule(R.drawable.fivesix_network_manage, "五六点网点管理", "", true, new Intent(this, FiveNetworkActivity.class)));
        Modules.add(new FiveSixModule(R.drawable.fivesix_account_manage, "五六点账号管理", "", true, new Intent(this, FiveAccountActivity.class)));
        Modules.add(new FiveSixModule(R.drawable.fivesix_sales_scan, "五六点补录产品条码", "", true, new Intent(this, RecordingActivity.class)));
        Modules.add(new FiveSixModule(R.drawable.fivesix_sales_statistis, "五六点销售统计报表", "", true, new Intent(this, FiveSalesManageActivity.class)));

        // The -1 resource is never used for inflation, because getView inflates its own tile
        // layout.
        mAdapter = new FeatureModelAdapter(this, -1, Modules);
        mGridView.setAdapter(mAdapter);
    }

    private void initListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps straight to the module added at that index in iniData.
                FiveSixModule item = mAdapter.getItem(position);

                // Logs the tap with the module's title before the target screen is opened.
                RecordActionUtils.onEventButtonClick(getBContext(), "五六点教育", item.title, "");

                // Each tap starts a fresh launch of the same prebuilt Intent.
                startActivity(item.intent);
            }
        });
    }

    class FeatureModelAdapter extends ArrayAdapter<FiveSixModule> {
        public FeatureModelAdapter(Context context, int resource, ArrayList arrayList) {
            super(context, resource, arrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.five_item_main, null);
            }

            FiveSixModule model = getItem(position);
            ImageView icon = ViewHolder.get(convertView, R.id.im_item_iv);
            icon.setImageResource(model.icon);
            TextView tv = ViewHolder.get(convertView, R.id.im_sub_title_tv);
            tv.setText(model.title);
            // The title text is set but its view is hidden, so each tile shows only its icon.
            tv.setVisibility(View.GONE);
            return convertView;
        }
    }
}
