/*
 * Lets the user walk a company hierarchy one level at a time and choose a new direct superior for
 * the company id given in the starting intent. Each level is a SuperiorFragment kept on
 * mFragmentStack and tagged by its stack index. Tapping a company row pushes a deeper level and
 * hides the current one. Back removes the top level and reveals the one beneath it, or finishes on
 * the last level. Choosing a company with a row's detail button opens SuperiorAffirmActivity with
 * this activity's own extras plus the chosen company, and a confirmed result is passed back
 * unchanged to this activity's caller.
 */
package com.dortevio.cd.sales.client2.company;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GCompanyListResponse;
import com.dortevio.cd.sales.client2.utils.Debug;

import java.util.Stack;

/**
 * 变更直属公司Activity
 */
public class SuperiorActivity extends BaseActivity{

    /**
     * Request code for SuperiorAffirmActivity. onActivityResult forwards a result only when it
     * carries this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_PID = 2;

    /**Fragment tag prefix, followed by the level's position in mFragmentStack*/
    private static final String LEVEL_TAG = "superior_level_";

    /**当前公司Id,传递给Fragment进行取变更公司列表*/
    private int mDesCompanyId;

    /**fragment管理栈*/
    private Stack<Fragment> mFragmentStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        // initData has to run after initViews, because createFragment adds the first level into
        // R.id.as_fragment_content_fl, which exists only after setContentView.
        initData();
    }


    private void initViews(){
        setContentView(R.layout.activity_superior);

        setTopBarView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        }, "变更直属公司", null, null);
    }

    /**
     * 创建新的Fragment
     * @param item item中如果包含公司ID，给fragment传入companyId
     */
    private void createFragment(GCompanyListResponse.GCompany item){
        // Runs before the push below, so the level being covered is hidden rather than the new
        // one. On an empty stack it does nothing.
        hideCurFragment();

        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SuperiorFragment mCompanyFragment = new SuperiorFragment();
        Bundle args = new Bundle();
        args.putInt("des_company_id",mDesCompanyId);
        if(item!=null) {
            args.putInt("company_id", item.company_id);
            args.putString("company_name",item.company_name);
        }
        mCompanyFragment.setArguments(args);
        mCompanyFragment.setListener(mFragmentListener);
        // The tag uses the stack size before the push, so the first level is superior_level_0 and
        // the second is superior_level_1. initData relies on these contiguous indexes to rebuild
        // the stack.
        ft.add(R.id.as_fragment_content_fl, mCompanyFragment, LEVEL_TAG + mFragmentStack.size());
        ft.commit();
        mFragmentStack.push(mCompanyFragment);
    }

    private void hideCurFragment(){
        if(mFragmentStack!=null && mFragmentStack.size()>0) {
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(mFragmentStack.peek());
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack(){
        // With only the root level left there is nothing to reveal, so the activity closes instead
        // of leaving an empty container.
        if(mFragmentStack.size()==1) {
            finish();
        }else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // After this pop, the next level created reuses the index of the removed one, which
            // keeps the tags contiguous.
            Fragment pop = mFragmentStack.pop();
            ft.remove(pop).commit();
            showTopFragment();
        }
    }

    private void showTopFragment(){
        if(mFragmentStack.isEmpty())return;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.show(mFragmentStack.peek());
        ft.commit();
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent!=null) {
            mDesCompanyId = intent.getIntExtra("company_id",0);
            Debug.log("mDesCompanyId："+mDesCompanyId);
        }
        // Levels restored by the FragmentManager after recreation are put back on the stack.
        Fragment restored;
        // Example with two saved levels: the loop finds superior_level_0 and superior_level_1 and
        // pushes each, then looks up superior_level_2, gets null, which fails instanceof, and
        // stops. The listener is set again because the restored fragments are new instances.
        while((restored = getFragmentManager().findFragmentByTag(LEVEL_TAG + mFragmentStack.size())) instanceof SuperiorFragment) {
            ((SuperiorFragment) restored).setListener(mFragmentListener);
            mFragmentStack.push(restored);
        }
        if(mFragmentStack.isEmpty()) {
            createFragment(null);
        }
    }

    private void initListeners(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log("requestCode:"+requestCode+",resultCode:"+resultCode);
        // A cancel in the confirm screen arrives as RESULT_CANCELED and is ignored, so the user
        // stays in the list to pick again.
        if(resultCode==RESULT_OK && requestCode==REQUEST_CODE_PID){
            setResult(RESULT_OK,data);
            finish();
        }
    }

    private SuperiorFragment.SuperiorFragmentListener mFragmentListener = new SuperiorFragment.SuperiorFragmentListener() {
        @Override
        public void onItemClick(Object o) {
            // A row tap drills down: the new level is created with the tapped company's id and
            // name as its arguments.
            if(o instanceof GCompanyListResponse.GCompany){
                GCompanyListResponse.GCompany item = (GCompanyListResponse.GCompany) o;
                createFragment(item);
            }
        }

        @Override
        public void onItemSelected(Object o) {
            if(o instanceof GCompanyListResponse.GCompany){
                GCompanyListResponse.GCompany item = (GCompanyListResponse.GCompany) o;
                Intent intentOld = getIntent();
                Intent intent = new Intent(getBContext(),SuperiorAffirmActivity.class);

                // The company being changed is described by this activity's own starting extras,
                // and the candidate superior by the selected item.
                intent.putExtra("company_id",intentOld.getIntExtra("company_id",0));
                intent.putExtra("company_name",intentOld.getStringExtra("company_name"));
                intent.putExtra("pname",intentOld.getStringExtra("pname"));
                intent.putExtra("business_scope",intentOld.getStringExtra("business_scope"));

                intent.putExtra("superior_company_id",item.company_id);
                intent.putExtra("superior_company_name",item.company_name);
                intent.putExtra("superior_leader_name",item.leader_name);
                intent.putExtra("superior_business_scope",item.business_scope);
                startActivityForResult(intent, REQUEST_CODE_PID);
            }
        }
    };
}
