/*
 * Hosts two tabs, a stipple list and a create form, each built from an inflated indicator view and
 * a content view already in the layout. onCreate builds the tabs first, then reads the manager's
 * user id and name from the extras that launch puts in the bundle. Each tab change repaints the
 * indicator backgrounds and hides the soft keyboard. When the list tab is shown, it also posts a
 * list-refresh callback event. Fragments can register result listeners in a list indexed by
 * request code.
 */
package com.dortevio.cd.sales.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.listener.OnFragementActivityResult;
import com.dortevio.cd.sales.client.local.ManagerInfo;
import com.dortevio.cd.sales.client.manage.fragment.manageCreateStipple;
import com.dortevio.cd.sales.client.manage.fragment.manageStippleList;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

public class ManageStippleActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	private final static String TAG = "ManageStippleActivity";
	private TabHost tabhost;
	public Long adminUserId;
	public String adminName;
	/**账号列表查询返回数据*/
	public String accountList;
	/**
	 * Set to true each time the list tab is entered; nothing in this class clears it.
	 */
	public boolean messageFlag;

    
	/**
	 * Index of the tab highlighted by the last updateTab pass; it starts at 0, so the list tab,
	 * added first, opens first.
	 */
	public int firstTab = 0;

	/**当前fragment 绑定 onactivityresult方法*/
	private List<OnFragementActivityResult> onFragementActivityResults = new ArrayList<OnFragementActivityResult>(
			4);

	/**
	 * List.add(index, element) inserts and shifts later entries, so requestCode must be between 0
	 * and the current size, or an IndexOutOfBoundsException is thrown.
	 */
	public void addOnFragementActivityResult(
			OnFragementActivityResult onFragementActivityResult, int requestCode) {
		onFragementActivityResults.add(requestCode, onFragementActivityResult);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// Tabs are built before the change listener is attached, so the initial setCurrentTab in
		// initRightTab does not run onTabChanged and post a refresh.
		initRightTab();
		tabhost.setOnTabChangedListener(this);
		tabhost.getTabWidget().setDividerDrawable(null);
		Intent inten = getIntent();
		// getLong returns 0 when the key is missing, which is what onCreate gets when launch was
		// given something other than a ManagerInfo.
		if(inten != null){
			Bundle bundle =  inten.getExtras();
			adminUserId = bundle.getLong("userid");
			adminName = bundle.getString("username");
		}
	}
	
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	private void updateTab(final TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			// Exactly one child matches the current tab, so one indicator gets the clicked colour
			// and every other one the normal colour.
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundResource(R.color.account_bar_clk_clor);
				firstTab = i;
			} else {
				view.setBackgroundResource(R.color.account_bar_clor);
			}
		}
	}

	private View addTab(String strTag, int textResId, int viewId) {
		// TabHost.setup() must run before addTab when the host is not inside a TabActivity; here
		// it is called once per added tab.
		tabhost.setup();
		TabHost.TabSpec ts = tabhost.newTabSpec(strTag);
		View tabView = LayoutInflater.from(this).inflate(
				R.layout.manager_top_item, null);
		TextView tv = (TextView) tabView.findViewById(R.id.tab_text);
		tv.setText(textResId);
		// The tab content is a view already in the activity's layout, looked up by id, rather than
		// a newly created view.
		ts.setIndicator(tabView).setContent(viewId);
		tabhost.addTab(ts);
		return tabView;
	}

	private void initRightTab() {
		// The class names serve as tab tags; onTabChanged recognises the list tab by matching this
		// tag with endsWith.
		addTab(manageStippleList.class.getName(),
				R.string.manage_StippleList, R.id.manage_Stipple);
		
		addTab(manageCreateStipple.class.getName(),
				R.string.manage_CreateStipple, R.id.manage_CreateStipple);
		tabhost.setCurrentTab(firstTab);
		updateTab(tabhost);
	}

	  /**
     * 启动界面方法
     * @param context
     */
    public static void launch(Context context, Object object)
    {
        Intent intent = new Intent(context, ManageStippleActivity.class);
        Bundle bundle = new Bundle();
        // With a null or non-ManagerInfo argument the bundle stays empty, and onCreate then reads
        // 0 and null.
        if(object != null && object instanceof ManagerInfo){
        	bundle.putLong("userid", ((ManagerInfo)object).getUserid());
        	bundle.putString("username",((ManagerInfo)object).getUserName());
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    
    public void onClick(View v)
    {
        super.onClick(v);
    }
    
    public void onEventRunEnd(Event event)
    {
    	super.onEventRunEnd(event);
    }
    
    @Override
    protected void onInitAttribute(BaseAttribute ba)
    {
    	super.onInitAttribute(ba);
    	ba.setHasNavigationBar(false);
    }

	@Override
	public void onTabChanged(String tabId) {
		updateTab(tabhost);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any keyboard the previous tab left open, using the tab host's window token.
		imm.hideSoftInputFromWindow(tabhost.getApplicationWindowToken(), 0);
		// Only the list tab triggers a refresh: any progress dialog is dismissed, and an
		// MSG_StippleList callback event is posted with 200 and an empty argument array.
		if (tabId.endsWith(manageStippleList.class.getName())) {
			Log.v(TAG, "---------------onTabChanged---------");
			messageFlag = true;
			dismissProgressDialog();
			AndroidEventManager.getInstance().postEvent(
					new CallbackEvent(EventCode.MSG_StippleList), 200,
					new Object[] {});
		}
		
	}
}
