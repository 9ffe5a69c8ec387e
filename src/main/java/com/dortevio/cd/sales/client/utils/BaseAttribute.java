/*
 * Sets up an Activity's screen from flags set beforehand. setContentView loads a layout whose
 * resource name is the activity's simple class name in lower case. It then fills a RelativeLayout
 * navigation bar found in that layout. The bar gets up to three inflated children: a centered
 * title, a left back button that calls onBackPressed, and right-aligned text. Each is added only
 * when its flag is true. Every setter must run before setContentView, because the bar is built
 * from the values held at that moment.
 */
package com.dortevio.cd.sales.client.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;

import java.util.Locale;

public class BaseAttribute {
	/** 当前操作的Activiy或Fragment **/
	private Activity activity;
	/** Activity是否拥有ContentView **/
	private boolean hasContentView;
	/** 是否为Fragment **/
	private boolean isFragment;
	/** 是否有导航栏 **/
	private boolean hasNavigationBar;

	/**
	 * Set by initNavigationBar, so getRelativeLayoutNavigationBar returns null until a bar has
	 * been built or when hasNavigationBar is false.
	 */
	private RelativeLayout relativeLayoutNavigationBar;

	/** 导航栏ID **/
	private int navigationBarId = R.id.navigation_bar;
	/** 导航栏的背景 **/
	private int navigationBarBackground;

	/**
	 * The middle title is on by default, unlike the back and right buttons, which need their flags
	 * set to true.
	 */
	private boolean hasTextViewInNavigationBarMiddle = true;/* 是否有导航栏中部文字 */
	private TextView textViewInNavigationBar;
	private int textViewInNavigationBarColor;
	/**
	 * Passed to setText(int) when the title is built, so it must name a string resource whenever
	 * the middle title is on.
	 */
	private int textViewInNavigationBarStringId;
	
	private boolean hasBackButton; /*是否有返回按钮*/
	
	private boolean hasRightButton;/*是否有其他按钮*/
	private TextView textViewInNavigationBarRight;
	private int textViewInNavigationBarRightColor = Color.WHITE;
	private int textViewInNavigationBarRightStringId;
	
	/** 后退按钮点击事件 **/
	private View.OnClickListener onBackBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.onBackPressed();
		}
	};

	public BaseAttribute(Activity activity) {
		this.activity = activity;
	}

	public void setHasContentView(boolean hasContentView) {
		this.hasContentView = hasContentView;
	}

	public void setFragment(boolean isFragment) {
		this.isFragment = isFragment;
	}

	public RelativeLayout getRelativeLayoutNavigationBar() {
		return relativeLayoutNavigationBar;
	}

	public void setHasNavigationBar(boolean hasNavigationBar) {
		this.hasNavigationBar = hasNavigationBar;
	}

	public void setNavigationBarId(int navigationBarId) {
		this.navigationBarId = navigationBarId;
	}

	public void setNavigationBarBackground(int navigationBarBackground) {
		this.navigationBarBackground = navigationBarBackground;
	}

	public TextView getTextViewInNavigationBar() {
		return textViewInNavigationBar;
	}

	public void setHasTextViewInNavigationBarMiddle(
			boolean hasTextViewInNavigationBarMiddle) {
		this.hasTextViewInNavigationBarMiddle = hasTextViewInNavigationBarMiddle;
	}

	public void setTextViewInNavigationBarColor(
			int textViewInNavigationBarColor) {
		this.textViewInNavigationBarColor = textViewInNavigationBarColor;
	}

	public void setTextViewInNavigationBarStringId(
			int textViewInNavigationBarStringId) {
		this.textViewInNavigationBarStringId = textViewInNavigationBarStringId;
	}

	public void setHasBackButton(boolean hasBackButton) {
		this.hasBackButton = hasBackButton;
	}
	
	public boolean hasRightButton() {
		return hasRightButton;
	}

	public void setHasRightButton(boolean hasRightButton) {
		this.hasRightButton = hasRightButton;
	}

	public void setTextViewInNavigationBarRightColor(int textViewInNavigationBarRightColor) {
		this.textViewInNavigationBarRightColor = textViewInNavigationBarRightColor;
	}
	
	public void setTextViewInNavigationBarRightStringId(
			int textViewInNavigationBarRightStringId) {
		this.textViewInNavigationBarRightStringId = textViewInNavigationBarRightStringId;
	}
	

	/**
	 * Two paths reach initNavigationBar. An activity with hasContentView loads its layout first. A
	 * fragment (hasContentView false, isFragment true) skips layout loading and builds the bar at
	 * once. With both flags false nothing happens.
	 */
	public void setContentView() {
		if (hasContentView) {
			String activityName = activity.getClass().getName();
			// For a class ending in .OrderListActivity, the text after the last dot is
			// OrderListActivity, lowercased to orderlistactivity, so a layout of that name is
			// looked up; class names with no dot are skipped.
			int nIndex = activityName.lastIndexOf(".");
			if (nIndex != -1) {
				String strResourceName = activityName.substring(nIndex + 1)
						.toLowerCase(Locale.getDefault());
				int nLayoutId = activity.getResources().getIdentifier(
						strResourceName, "layout", activity.getPackageName());
				// getIdentifier returns 0 when no layout has that name; then neither the content
				// view nor the bar is set.
				if (nLayoutId != 0) {
					activity.setContentView(nLayoutId);
					initNavigationBar();
				}
			}
		} else if (isFragment) {
			initNavigationBar();
		}
	}

	private void initNavigationBar() {
		if (hasNavigationBar) {
			// findViewById searches the activity's current view tree, so the bar must already be
			// attached; on the fragment path the fragment's view holding the bar must be in the
			// activity by this call.
			relativeLayoutNavigationBar = (RelativeLayout) activity
					.findViewById(navigationBarId);
			relativeLayoutNavigationBar
					.setBackgroundColor(navigationBarBackground);
			// Order matters within each block: the TextView is inflated first, then its text is
			// set and it is added, then its color is applied. The later steps read the field the
			// inflate step fills.
			if (hasTextViewInNavigationBarMiddle) {
				onCreateTextViewInNavigationBarMiddle();
				addTextForTextViewInNavigationBarMiddle(textViewInNavigationBarStringId);
				setTextViewInNavigationBarColor();
			}
			if (hasBackButton) {
				relativeLayoutNavigationBar.addView(onCreateBackButton(),onCreateBackButtonLayoutParams());
			}
			if (hasRightButton) {
				onCreateTextViewInNavigationBarRight();
				addTextForTextViewInNavigationBarRight(textViewInNavigationBarRightStringId);
				setTextViewInNavigationBarRightColor();
			}
		}
	}

	/**
	 * Expects onCreateTextViewInNavigationBarMiddle to have filled textViewInNavigationBar;
	 * CENTER_IN_PARENT params center it in the bar.
	 */
	private void addTextForTextViewInNavigationBarMiddle(int nResId) {
		textViewInNavigationBar.setText(nResId);
		relativeLayoutNavigationBar.addView(textViewInNavigationBar,
				onCreateTextViewInNavigationBarMiddleLayoutParams());
	}

	private void setTextViewInNavigationBarColor() {
		textViewInNavigationBar.setTextColor(textViewInNavigationBarColor);
	}

	/**
	 * Inflated with no parent, so the XML root's layout params are dropped, and the caller
	 * supplies RelativeLayout params when adding it.
	 */
	private void onCreateTextViewInNavigationBarMiddle() {
		textViewInNavigationBar = (TextView) LayoutInflater.from(activity)
				.inflate(R.layout.textview_navigation_bar, null);
	}

	/**
	 * WRAP_CONTENT width and MATCH_PARENT height keep the title as tall as the bar; the back
	 * button and right text use the same size with left or right alignment instead.
	 */
	private LayoutParams onCreateTextViewInNavigationBarMiddleLayoutParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}

	@SuppressLint("InflateParams")
	private View onCreateBackButton() {
		View viewBack = LayoutInflater.from(activity).inflate(
				R.layout.btn_navigation_bar_left_back, null);
		viewBack.setOnClickListener(onBackBtnClickListener);
		return viewBack;
	}
	
	private LayoutParams onCreateBackButtonLayoutParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return lp;
	}
	
	/**
	 * Prefixes the current title: with title Orders and str 3 the text becomes 3---Orders. Each
	 * call stacks another prefix, and it needs the middle title to have been created.
	 */
	public void addTextViewInNavigationBar(String str){
		textViewInNavigationBar.setText(str+"---"+textViewInNavigationBar.getText());
	}

	/**
	 * Same steps as the middle title, using the right text's resource id and ALIGN_PARENT_RIGHT
	 * params.
	 */
	private void addTextForTextViewInNavigationBarRight(int nResId) {
		textViewInNavigationBarRight.setText(nResId);
		relativeLayoutNavigationBar.addView(textViewInNavigationBarRight,
				onCreateTextViewInNavigationBarRightLayoutParams());
	}

	/**
	 * Uses textViewInNavigationBarRightColor, which defaults to white.
	 */
	private void setTextViewInNavigationBarRightColor() {
		textViewInNavigationBarRight.setTextColor(textViewInNavigationBarRightColor);
	}

	private void onCreateTextViewInNavigationBarRight() {
		textViewInNavigationBarRight = (TextView) LayoutInflater.from(activity).inflate(R.layout.textview_navigation_bar_right, null);
	}

	private LayoutParams onCreateTextViewInNavigationBarRightLayoutParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return lp;
	}
}
