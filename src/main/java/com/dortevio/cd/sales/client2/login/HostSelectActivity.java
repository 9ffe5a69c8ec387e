/*
 * Settings screen that picks one of two server entries from a popup list and toggles a log
 * checkbox. The chosen index is kept in mSelectedHostIndex while the screen is open. Nothing is
 * written until OK is pressed: then the index goes to NetUrl, both values are stored through
 * Config, and the screen closes. Leaving any other way discards the changes.
 */
package com.dortevio.cd.sales.client2.login;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.Config;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.TextPopupWindow;

import java.util.ArrayList;

public class HostSelectActivity extends BaseActivity {
    private View mHostSelectLayout;
    private TextPopupWindow mHostSelectPopup;
    private TextView mHostSelectTV;
    private CheckBox mBLogCB;

    private int mSelectedHostIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the popup is built, because the popup uses it as the position of the
        // initially selected and displayed entry.
        mSelectedHostIndex = Config.getServiceIndex(this);
        setContentView(R.layout.activity_host_select);

        mHostSelectLayout = findViewById(R.id.ahs_select_host_layout);
        mHostSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHostPopupWindow();
            }
        });

        mHostSelectTV = (TextView) findViewById(R.id.ahs_select_host_tv);

        // Must come after mHostSelectTV is found, since building the popup sets that label's text.
        createHostPopupWindow();

        mBLogCB = (CheckBox)findViewById(R.id.ahs_b_log_cb);
        mBLogCB.setChecked(Config.getBLog(this));

        findViewById(R.id.ahs_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is applied to NetUrl and also saved with the checkbox state; both
                // happen only here.
                NetUrl.setServiceIndex(mSelectedHostIndex);
                Config.saveServiceIndex(HostSelectActivity.this, mSelectedHostIndex);
                Config.saveBLog(HostSelectActivity.this, mBLogCB.isChecked());
                finish();
            }
        });
    }

    private void createHostPopupWindow() {
        mHostSelectPopup = new TextPopupWindow(this);

        // The list order defines the indices: 0 is the first entry, 1 the second.
        ArrayList<String> texts = new ArrayList<String>();
        texts.add("正式服务器");
        texts.add("dev服务器");

        mHostSelectPopup.setTexts( texts);
        mHostSelectPopup.setSelection(mSelectedHostIndex);

        mHostSelectTV.setText(mHostSelectPopup.getItem(mSelectedHostIndex));
        mHostSelectPopup.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String item) {
                // Picking the entry that is already selected changes nothing.
                if(mSelectedHostIndex == position){
                    return;
                }
                mSelectedHostIndex = position;
                mHostSelectTV.setText(item);
            }
        });
    }

    private void openHostPopupWindow() {
        // Rebuilds the popup if it is absent before showing it anchored to the select layout.
        if(mHostSelectPopup == null){
            createHostPopupWindow();
        }
        mHostSelectPopup.show(mHostSelectLayout);
    }
}
