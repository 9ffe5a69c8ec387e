/*
 * Browses a tree of client companies by stacking CompanyFragment instances. The root fragment has
 * no arguments, and each company tapped in a fragment pushes a new fragment for that company while
 * hiding the previous one. Back, from the hardware key or the top bar, pops and removes the top
 * fragment and shows the one below; when only the root remains, the activity finishes instead.
 * Scroll distances reported by the fragments slide the ArcMenu in or out. The menu either opens
 * the create screen or starts a search in the visible fragment.
 */
package com.dortevio.cd.sales.client2.company;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.base.BaseAnimationListener;
import com.dortevio.cd.sales.client2.gson.response.GCompanyListResponse;
import com.dortevio.cd.sales.client2.views.ArcMenu;
import com.dortevio.cd.sales.client2.views.DefDialog;

import java.util.Stack;

public class CompanyActivity extends BaseActivity {

    private ArcMenu acMenu;
    /**
     * Fragments in navigation order. The top one is the visible one and the target of search and
     * refresh.
     */
    private Stack<Fragment> mFragmentStack = new Stack<Fragment>();

    private CompanyFragment.CompanyFragmentListener mFragmentListener = new CompanyFragment.CompanyFragmentListener() {
        @Override
        public void onTouch() {
            acMenu.close();
        }

        @Override
        public void onTouchMove(float d) {
            // A distance above 50 shows the menu and one below -50 hides it. Values from -50 to
            // 50, such as 30, change nothing.
            if(d > 50) {
                showArcMenu();
            } else if(d < -50) {
                hideArcMenu();
            }
        }

        @Override
        public void onItemClick(Object o) {
            if(o instanceof GCompanyListResponse.GCompany) {
                GCompanyListResponse.GCompany company = (GCompanyListResponse.GCompany) o;
                createFragment(company);
            }
        }

        @Override
        public void onShow(String companyName) {
            setTopTitle(companyName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to this activity, the visible fragment is refreshed and its title restored.
        // With no fragments, the title falls back to the user's company name.
        if(mFragmentStack.size() > 0)
        {
            CompanyFragment companyFragment = (CompanyFragment) mFragmentStack.peek();
            setTopTitle(companyFragment.getParentCompanyName());
            companyFragment.refresh();
        } else {
            setTopTitle(getGUser().company_name);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_company);

        setTopBarView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        }, "客户公司", null, null);

        initView();
    }

    private void initView() {
        acMenu = (ArcMenu) findViewById(R.id.ac_menu);
    }

    /**
     * Hides the current top fragment, then adds the new fragment to the content frame and pushes
     * it, so only one fragment is visible at a time. A null company gives a fragment without
     * arguments, which is how the root is created.
     */
    private void createFragment(GCompanyListResponse.GCompany company) {
        hideCurFragment();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        CompanyFragment fragment = new CompanyFragment();
        if(company != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("company_id", company.company_id);
            bundle.putString("company_name", company.company_name);
            fragment.setArguments(bundle);
        }
        fragment.setListener(mFragmentListener);
        transaction.add(R.id.ac_fragment_content_fl, fragment);
        transaction.commit();

        mFragmentStack.push(fragment);
    }

    private void hideCurFragment() {
        if(mFragmentStack != null && mFragmentStack.size() > 0) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(mFragmentStack.peek());
            transaction.commit();
        }
    }


    /**
     * Asks for confirmation, then broadcasts the same action string that BaseService's receiver
     * stops on.
     */
    public void exit() {
        final DefDialog defDialog = new DefDialog(this, "确认要退出示例销售系统吗？", false);
        defDialog.setRightBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                sendBroadcast("com.client.logout");
            }
        });
        defDialog.show();
    }

    private void showTopFragment() {
        if(mFragmentStack.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.show(mFragmentStack.peek());
        transaction.commit();
    }

    private void initData() {
        createFragment(null);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // With one fragment left the activity finishes instead of popping, so back navigation
        // never empties the stack.
        if(mFragmentStack.size() == 1) {
            finish();
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment = mFragmentStack.pop();
            transaction.remove(fragment).commit();
            showTopFragment();
        }
    }

    private void initListeners() {
        acMenu.setMenuListener(new ArcMenu.ArcMenuListener() {
            @Override
            public void onMenuOpen() {

            }

            @Override
            public void onMenuClose() {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Item 0 opens CreateActivity for the logged-in user's company. Item 1 starts a
                // search in the fragment currently on top.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getBContext(), CreateActivity.class);
                        intent.putExtra("company_id", getGUser().company_id);
                        startActivity(intent);
                        break;
                    case 1:
                        CompanyFragment fragment = (CompanyFragment) mFragmentStack.peek();
                        fragment.search();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Guards both menu animations, so a show and a hide never run at the same time. Each
     * animation's end callback clears it.
     */
    private boolean doingAnimation = false;

    /**
     * The menu is set to GONE only when the slide-out animation ends, so it stays visible while it
     * slides away.
     */
    private synchronized void hideArcMenu() {
        if(acMenu.getVisibility() == View.GONE) {
            return;
        }

        if(doingAnimation) {
            return;
        }
        doingAnimation = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        acMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                acMenu.setVisibility(View.GONE);
                doingAnimation = false;
            }
        });
    }

    private synchronized void showArcMenu() {
        if(acMenu.getVisibility() == View.VISIBLE) {
            return;
        }

        if(doingAnimation) {
            return;
        }
        doingAnimation = true;
        // The menu is made visible before the animation starts, so the slide-in can be drawn.
        acMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        acMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }
}
