/*
 * Home screen for company users: a one-row feature list whose row opens CompanyActivity, a top-bar
 * settings icon that opens SettingsActivity, and a back key that asks before broadcasting a
 * logout. onCreate binds the list and its click listener first, then builds the data and sets the
 * adapter. The listener reads mAdapter only when a row is tapped, so assigning it afterwards still
 * works.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.moudles.FeatureModule;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.ArrayList;

/**
 * 企业用户主界面
 */
public class MainActivity extends BaseActivity {
    private ListView mListView;
    private FeatureModelAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        iniData();
    }

    private void initView() {
        setContentView(R.layout.act_company_main);
        setTopBarView(false, null, getGUser().company_name, R.drawable.ic_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SettingsActivity.class);
            }
        });
        mListView = (ListView) findViewById(R.id.am_main_lv);
        initListener();
    }

    private void iniData() {
        ArrayList<FeatureModule> featureModules = new ArrayList<>();
        featureModules.add(new FeatureModule(R.drawable.ic_management, "客户公司管理",
                "建立、修改、注销客户公司账号", true, CompanyActivity.class));
        // Resource id -1 is never inflated, because getView is overridden and inflates
        // item_company_main itself.
        mAdapter = new FeatureModelAdapter(this,-1,featureModules);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each FeatureModule carries its target activity class, so a row opens whatever
                // cls it was built with.
                FeatureModule item = mAdapter.getItem(i);
                startActivity(item.cls);
            }
        });
    }


    /**
     * super is not called, so back never closes this screen directly; leaving always goes through
     * the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        logout();
    }

    private void logout() {
        final DefDialog dialog = new DefDialog(this, "确定要退出销售系统吗？", false);
        dialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This activity calls no finish() itself, so closing it depends on whatever
                // handles this broadcast action.
                MainActivity.this.sendBroadcast("com.client.logout");
            }
        });
        dialog.show();
    }


    class FeatureModelAdapter extends ArrayAdapter<FeatureModule> {
        public FeatureModelAdapter(Context context, int i, ArrayList arrayList) {
            super(context, i, arrayList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its icon, title and subtitle are
            // overwritten, so any new field shown in the row must be reset here as well.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_company_main, null);
            }
            FeatureModule model = getItem(position);
            ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.im_item_iv);
            icon.setImageResource(model.icon);
            TextView title = (TextView) ViewHolder.get(convertView, R.id.im_title_tv);
            title.setText(model.title);
            TextView description = (TextView) ViewHolder.get(convertView, R.id.im_sub_title_tv);
            description.setText(model.description);
            return convertView;
        }
    }
}
