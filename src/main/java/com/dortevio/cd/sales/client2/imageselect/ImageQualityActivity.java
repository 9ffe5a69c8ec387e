/*
 * Lets the user pick one of three image qualities, coded 1, 2 or 3, and returns that choice to the
 * caller. The incoming imageQuality extra preselects an option. Each tap toggles that option and
 * clears the other two, so at most one is ever selected. Leaving by the top-bar left button or by
 * back runs onBack. It maps the selection to a code and a name and sets RESULT_OK, or shows a
 * toast if nothing is selected.
 */
package com.dortevio.cd.sales.client2.imageselect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;

public class ImageQualityActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mZhengchangIv, mGaoqingIv, mYuantuIv;
    private int mImageQuality = 1;
    private String qualityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_quality);
        initViews();
    }

    private void initViews() {
        setTopBarView(true, this, "画质", null, null);
        mZhengchangIv = (ImageView) findViewById(R.id.select_normal);
        mGaoqingIv = (ImageView) findViewById(R.id.select_gaoqing);
        mYuantuIv = (ImageView) findViewById(R.id.select_origin);
        mZhengchangIv.setOnClickListener(this);
        mGaoqingIv.setOnClickListener(this);
        mYuantuIv.setOnClickListener(this);
        // If the extra is missing, it becomes 0, so no option starts selected.
        mImageQuality = getIntent().getIntExtra("imageQuality", 0);
        if (mImageQuality == 1) {
            mZhengchangIv.setSelected(true);
        }
        if (mImageQuality == 2) {
            mGaoqingIv.setSelected(true);
        }
        if (mImageQuality == 3) {
            mYuantuIv.setSelected(true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btb_top_left_btn:
                onBack();
                break;
            case R.id.select_normal:
                // Tapping the option that is already selected clears it, which can leave nothing
                // selected.
                mZhengchangIv.setSelected(!mZhengchangIv.isSelected());
                mGaoqingIv.setSelected(false);
                mYuantuIv.setSelected(false);
                break;
            case R.id.select_gaoqing:
                mGaoqingIv.setSelected(!mGaoqingIv.isSelected());
                mZhengchangIv.setSelected(false);
                mYuantuIv.setSelected(false);
                break;
            case R.id.select_origin:
                mYuantuIv.setSelected(!mYuantuIv.isSelected());
                mGaoqingIv.setSelected(false);
                mZhengchangIv.setSelected(false);
                break;
        }

    }

    private void onBack() {
        if (mZhengchangIv.isSelected()) {
            mImageQuality = 1;
            qualityName = "正常";
        } else if (mGaoqingIv.isSelected()) {
            mImageQuality = 2;
            qualityName = "高清";
        } else if (mYuantuIv.isSelected()) {
            mImageQuality = 3;
            qualityName = "原图";
        } else {
            mImageQuality = 0;
            qualityName = "";
        }
        // A code of 0 means no option is selected. The user is asked to choose, and no result is
        // set.
        if (mImageQuality == 0) {
            showToast("请选择图片画质");
            return;
        }
        Intent backIntent = new Intent();
        backIntent.putExtra("imageQuality", mImageQuality);
        backIntent.putExtra("qualityName", qualityName);
        setResult(RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // onBack runs first, so the result is already set when the superclass handles the back
        // press.
        onBack();
        super.onBackPressed();
    }
}
