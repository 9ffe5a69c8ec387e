/*
 * Main screen activity that combines a TabHost with a side panel opened and closed from the
 * navigation bar's right button. Views are injected by annotation in onCreate before the tab host
 * is set up. On every tab change, updateTab paints the current tab's indicator green and the
 * others white. Opening or closing the panel starts a Scroller and posts runnableMove, which moves
 * the main view's margins until the scroll ends. A click view shown while the panel is open closes
 * it when tapped.
 */
package com.dortevio.cd.sales.client.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TabHost;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.listener.OnFragementActivityResult;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面 Activity
 */
public class MainFramActivity extends BaseActivity implements TabHost.OnTabChangeListener{
	/**
	 * Index of the tab last painted as current; updateTab overwrites it on each pass.
	 */
	public Integer firstTab = 0;
	@ViewInject(android.R.id.tabhost)
	private TabHost tabHost;

	@ViewInject(R.id.vMainClick)
	public View viewMainClick;
	@ViewInject(R.id.vMain)
	private View viewMain;
	@ViewInject(R.id.vMore)
	protected View viewMore;
	/**
	 * True while the panel is shown; the right button and the click view both act on it.
	 */
	public boolean isOpen;

	private Scroller scroller;
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run before tabHost and the other views are used below, or those fields
		// stay null.
		ViewUtils.inject(this);
		tabHost.setOnTabChangedListener(this);
		initRightTab();

		scroller = new Scroller(this);
		handler = new Handler();
		// The activity handles the click itself; onClick dispatches on clickedViewId from the base
		// class.
		viewMainClick.setOnClickListener(this);
	}

	//fragement activity 处理结果
	private List<OnFragementActivityResult> onFragementActivityResults = new ArrayList<OnFragementActivityResult>(
			6);

	/**
	 * Inserts at the given position, so an index beyond the current size throws
	 * IndexOutOfBoundsException, and callers have to add entries in order from 0.
	 */
	public void addOnFragementActivityResult(
			OnFragementActivityResult onFragementActivityResult, int index) {
		onFragementActivityResults.add(index, onFragementActivityResult);
	}


	private void initRightTab() {

		tabHost.setup();
		tabHost.setCurrentTab(firstTab);
		updateTab(tabHost);
	}


	/**
	 * Builds a tab whose indicator is an inflated layout with the given image selector and text,
	 * and whose content is an existing view id, then returns the indicator view.
	 */
	private View addTab(String strTag,
							   int imageSelectorResId,
							   int textResId,
							   int viewId){
		tabHost.setup();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(strTag);
		View view = LayoutInflater.from(this).inflate(R.layout.manager_right_tab_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_image);
		iv.setImageResource(imageSelectorResId);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(textResId);
		tabSpec.setIndicator( view).setContent(viewId);
		tabHost.addTab(tabSpec);

		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(clickedViewId){
			case R.id.vMainClick:
				if(isOpen){
					closeMoer();
				}
				break;
		}
	}

	@Override
	public void onEventRunEnd(Event ev) {
		super.onEventRunEnd(ev);

	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.setHasBackButton(false);
		ba.setHasRightButton(true);
		ba.setTextViewInNavigationBarRightStringId(R.string.get_more);
		ba.setTextViewInNavigationBarStringId(R.string.app_name);
	}


	
	public static void launch(Activity activity) {

		Intent intent = new Intent(activity, MainFramActivity.class);
		activity.startActivity(intent);
	}

	private void updateTab(final TabHost tabHost) {

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			View view = tabHost.getTabWidget().getChildAt(i);

			// The current tab index is compared with each child index, so the indicator order must
			// match the tab order.
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundColor(Color.GREEN);
				firstTab = i;
			} else {
				view.setBackgroundColor(Color.WHITE);

			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {

		updateTab(tabHost);
	}

	private int viewMoreWidth;


	protected void closeMoer() {
		// The panel is hidden at once while the main view slides back.
		viewMore.setVisibility(View.GONE);
		// Moves x from -viewMoreWidth back to 0 over 200 ms, the reverse of openMore.
		scroller.startScroll(-viewMoreWidth, 0, viewMoreWidth, 0, 200);
		handler.post(runnableMove);
		isOpen = false;
		viewMainClick.setVisibility(View.GONE);
	}

	private void openMore() {
		// The width is measured only on the first open. If the panel has not been laid out yet and
		// reports 0, a fallback of 120 is used.
		if (viewMoreWidth == 0) {
			viewMoreWidth = viewMore.getWidth();

			((TextView)findViewById(R.id.tvManagerName)).setText("12345");
			if (viewMoreWidth == 0) {
				viewMoreWidth = 120;
			}
		}
		viewMore.setVisibility(View.VISIBLE);
		// Example: with a width of 200, x goes from 0 to -200, so runnableMove ends with
		// leftMargin -200 and rightMargin 200, shifting the main view left by the panel width.
		scroller.startScroll(0, 0, -viewMoreWidth, 0, 200);
		handler.post(runnableMove);
		isOpen = true;
		viewMainClick.setVisibility(View.VISIBLE);
	}

	private Runnable runnableMove = new Runnable() {

		@Override
		public void run() {
			// computeScrollOffset returns false once the 200 ms scroll has finished, which stops
			// the loop in which each pass posts itself again.
			if (scroller.computeScrollOffset()) {
				int x = scroller.getCurrX();
				RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) viewMain
						.getLayoutParams();
				slp.leftMargin = x;
				// Setting the opposite margins keeps the main view's width unchanged while it
				// moves.
				slp.rightMargin = -x;
				Log.e("--x--", "" + x);
				viewMain.setLayoutParams(slp);
				handler.post(this);
			}

		}
	};

	
	@Override
	protected void onNavigationBarRightButtonClicked() {
		// The same button opens and closes the panel, depending on isOpen.
		if (isOpen) {
			closeMoer();
		} else {
			openMore();
		}

	}

}
