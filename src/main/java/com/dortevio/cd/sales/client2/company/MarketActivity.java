/*
 * Lets the user walk down a hierarchy of business areas, one MarketFragment per level, and submit
 * which areas to assign to or take back from a company. Each drill-down hides the current
 * fragment, adds a new one and pushes it on mFragmentStack. Back pops and removes the top fragment
 * and shows the one below, or closes the screen at the root. The confirm button reads the top
 * fragment's selection diff and sends it to the server. A tip view is slid out of sight by a
 * padding animation on the first touch.
 */
package com.dortevio.cd.sales.client2.company;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GBusinessAreaResponse;
import com.dortevio.cd.sales.client2.gson.response.GResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.Stack;

public class MarketActivity extends BaseActivity {
    /**
     * Target company id taken from the launching intent's "company_id" extra; it stays 0 when the
     * extra is missing.
     */
    private int mCompanyId;
    /**
     * Company of the logged-in user; it is sent as the base company on every request.
     */
    private int mBaseCompanyId;

    private View amTipTv;

    /**
     * Fragments in drill-down order; the last one pushed is the only visible one, and the confirm
     * button and back handling both act on it.
     */
    private Stack<Fragment> mFragmentStack = new Stack<Fragment>();

    private MarketFragment.MarketFragmentListener mFragmentListener = new MarketFragment.MarketFragmentListener() {
        @Override
        public void onItemClick(GBusinessAreaResponse.GBusinessArea data, int curLevel) {
            // Levels run from 0 at the root; a row clicked at level 3 opens nothing further, so at
            // most four fragments are ever stacked.
            if (curLevel >= 3) {
                showToast("已没有下一级");
            } else {
                createFragment(data.area_id, curLevel + 1);
            }
        }

        @Override
        public void onTouch() {
            hideTipTv();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_market);
        setTopBarView(true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack();
                    }
                },
                "网点分配",
                null, null);

        amTipTv = findViewById(R.id.am_tip_tv);
        amTipTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTipTv();
                return true;
            }
        });

        findViewById(R.id.am_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketFragment fragment = (MarketFragment) mFragmentStack.peek();
                Debug.log("fragment.getSelectedIds():" + fragment.getSelectedIds() + ",fragment.getReIds():" + fragment.getReIds());

                // Only submits when something changed: newly ticked areas, un-ticked previously
                // assigned ones, or both. Two empty strings mean no request.
                if (!TextUtils.isEmpty(fragment.getSelectedIds()) || !TextUtils.isEmpty(fragment.getReIds())) {
                    accreditBusinessArea(
                            String.valueOf(mBaseCompanyId),
                            String.valueOf(mCompanyId),
                            String.valueOf(fragment.getLevel()),
                            fragment.getSelectedIds(),
                            fragment.getReIds()
                    );
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCompanyId = intent.getIntExtra("company_id", 0);
        }
        mBaseCompanyId = getGUser().company_id;

        // The root level starts with area id 0 and level 0.
        createFragment(0, 0);
    }

    private void accreditBusinessArea(String baseCompanyId, String opCompanyId, String level, String areaId, String reAreaId) {
        String url = NetUrl.URL_ACCREDIT_BUSINESS_AREA;
        // The optional parameters are appended before String.format runs, so the whole string is
        // one format pattern. The appended ids are digits and commas, so they add no format
        // specifiers.
        if (!TextUtils.isEmpty(areaId)) {
            url += "&area_ids=" + areaId;
        }
        if (!TextUtils.isEmpty(reAreaId)) {
            url += "&re_network_ids=" + reAreaId;
        }
        // Fills the pattern's placeholders in order: base company, operated company, level.
        url = String.format(url, baseCompanyId, opCompanyId, level);
        showDefProgressDialog(R.string.tip_submit_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                GResponse gResponse = null;
                try {
                    gResponse = new Gson().fromJson(s, GResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (gResponse == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    // On this code a dialog offers two choices. The left button closes the
                    // activity. The right button reloads the top fragment so it shows the new
                    // assignment state.
                    if (gResponse.msgCode == 321) {
                        final DefDialog dialog = new DefDialog(getBContext(), "网点分配成功，是否继续分配其他网点？", false);
                        dialog.setLeftBtn("返回详情", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setRightBtn("继续分配", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MarketFragment fragment = (MarketFragment) mFragmentStack.peek();
                                fragment.refresh();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(gResponse.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    private void createFragment(int areaId, int nextLevel) {
        // Hides the current top before the new one is added, so only one level is visible at a
        // time.
        hideCurFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        MarketFragment fragment = new MarketFragment();
        fragment.setListener(mFragmentListener);
        Bundle bundle = new Bundle();
        bundle.putInt("base_company_id", mBaseCompanyId);
        bundle.putInt("company_id", mCompanyId);
        bundle.putInt("area_id", areaId);
        bundle.putInt("area_level", nextLevel);
        fragment.setArguments(bundle);
        ft.add(R.id.am_fragment_content_fl, fragment);

        ft.commit();
        // Pushed after commit so that the next hideCurFragment or peek targets this new fragment.
        mFragmentStack.add(fragment);
    }

    private void hideCurFragment() {
        if (mFragmentStack != null && mFragmentStack.size() > 0) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(mFragmentStack.peek());
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // The root fragment is never popped; backing out of it finishes the activity instead.
        if (mFragmentStack.size() == 1) {
            finish();
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment fg = mFragmentStack.pop();

            ft.remove(fg).commit();
            // Showing the revealed fragment triggers its onHiddenChanged(false), which reloads its
            // data.
            showTopFragment();
        }
    }

    private void showTopFragment() {
        if (mFragmentStack.isEmpty()) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.show(mFragmentStack.peek());
        ft.commit();
    }

    private boolean doingAnimation = false;

    // Slides the tip up by animating a negative top padding, then hides it.
    private synchronized void hideTipTv() {
        if (amTipTv.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }

        doingAnimation = true;
        ValueAnimator anim = ValueAnimator.ofObject(new YEvaluator(), 0f, (float) -amTipTv.getHeight());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                amTipTv.setPadding(
                        amTipTv.getPaddingLeft(),
                        (int) y,
                        amTipTv.getPaddingRight(),
                        amTipTv.getPaddingBottom());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                amTipTv.setVisibility(View.GONE);
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    private void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    private void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Linear float interpolator used for the tip animation. With a start of 0, an end of -120 and
     * a fraction of 0.25, it returns -30.
     */
    public class YEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            float startFloat = (float) startValue;
            float y = startFloat + fraction * ((float) endValue - startFloat);

            return y;
        }

    }
}
