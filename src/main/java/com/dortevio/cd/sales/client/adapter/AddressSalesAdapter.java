/*
 * Lists per-area sales rows, each with swipe-out buttons that either open the sales detail for
 * that area or open the next level of areas. generateView builds a row once and wires its two
 * buttons. fillValues binds the data on every bind and stores the row's current position under the
 * R.id.delete tag. The click handlers read that tag back to find their item. showType switches
 * every row between the sales amount and the sales count, and level decides which id is passed on
 * and whether a lower level exists.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeson.swipe.SimpleSwipeListener;
import com.jeson.swipe.SwipeLayout;
import com.jeson.swipe.adapters.BaseSwipeAdapter;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.AddressSalesActivity;
import com.dortevio.cd.sales.client.activity.CurSalesActivity;
import com.dortevio.cd.sales.client.entity.AreaCountList;
import com.dortevio.cd.sales.client.generalutils.ToastManager;
import com.dortevio.cd.sales.client.tu.androidcharts.RoundProgressBar;

/**
 * 地区销量统计列表（查看某个地区销量详情，或进入下级地区）
 */
public class AddressSalesAdapter extends BaseSwipeAdapter<AreaCountList> {

	private Context mContext;
	private DataList viewHolder;
	private boolean isAdmin; // 当前角色是否为管理员

	private String useridString; // 本次查看的用户
	/**
	 * Passed on unchanged to both launched activities; a value of 4 makes the detail button send
	 * the network id and makes the drill-down button show a toast instead of opening a lower
	 * level.
	 */
	private int level;
	private String choosedCategory;
	private String choosedType;
	private ToastManager toastManager;
	/**
	 * 0 shows total sales with the money symbol and the sales percent; any other value shows the
	 * plain total and percent with the symbol hidden.
	 */
	private int showType = 0;

	/**
	 * Leaves showType at its default of 0, so rows start in sales-amount mode.
	 */
	public AddressSalesAdapter(Context mContext, boolean isAdmin, String useridString, int level, String choosedCategory, String choosedType) {
		this.mContext = mContext;
		this.isAdmin = isAdmin;
		this.useridString = useridString;
		this.level = level;
		this.choosedCategory = choosedCategory;
		this.choosedType = choosedType;
		toastManager = ToastManager.getInstance(mContext);
	}

	public AddressSalesAdapter(Context mContext, boolean isAdmin, String useridString, int level, String choosedCategory, String choosedType, int showType) {
		this.mContext = mContext;
		this.isAdmin = isAdmin;
		this.useridString = useridString;
		this.level = level;
		this.choosedCategory = choosedCategory;
		this.choosedType = choosedType;
		toastManager = ToastManager.getInstance(mContext);
		this.showType = showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
		// Rebinds the visible rows so the switch between amount and count takes effect at once.
		notifyDataSetChanged();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.adpater_listview_item, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
			}
		});
		// Captured so the handlers can read the position tag that fillValues rewrites on each
		// bind, rather than relying on the position this view was first generated for.
		final View itemView = v;
		v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int myposition = (Integer) itemView.getTag(R.id.delete);
				long areaid;
				// Level 4 rows are keyed by network id; every other level uses the area id.
				if (level == 4) {
					areaid = getItem(myposition).getNetworkid();
				} else {
					areaid = getItem(myposition).getAreaid();
				}
				String myname;
				// A null area name is sent as an empty string, so the launched screen never gets
				// null.
				if (getItem(myposition).getAreaname() == null) {
					myname = "";
				} else {
					myname = getItem(myposition).getAreaname();
				}
				CurSalesActivity.launch(mContext, isAdmin, useridString, areaid, level, myname, choosedCategory, choosedType);
				swipeLayout.close();
			}
		});
		v.findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the same R.id.delete tag as the detail button, because that is the only
				// tag fillValues sets.
				final int myposition = (Integer) itemView.getTag(R.id.delete);
				if (level == 4) {
					toastManager.show("这里已是销售网点了，没有下级了");
				} else {
					long areaid = getItem(myposition).getAreaid();
					String myname;
					if (getItem(myposition).getAreaname() == null) {
						myname = "";
					} else {
						myname = getItem(myposition).getAreaname();
					}
					AddressSalesActivity.launch(mContext, isAdmin, useridString, areaid, level, myname, choosedCategory, choosedType);
				}
				// The swipe is closed in both branches, so the buttons hide even when only a toast
				// is shown.
				swipeLayout.close();
			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// A new holder is filled with findViewById on every bind; it is never stored on the view.
		viewHolder = new DataList();
		viewHolder.tvNameLeft = (TextView) convertView.findViewById(R.id.tvshowNameleft);
		viewHolder.tvNameCenter = (TextView) convertView.findViewById(R.id.tvshowNamecenter);
		viewHolder.tvShowCount = (TextView) convertView.findViewById(R.id.tvshowallCount);
		viewHolder.homeArcStatic = (RoundProgressBar) convertView.findViewById(R.id.myRoundProgressBar);
		viewHolder.tvMoneySymbol = (TextView) convertView.findViewById(R.id.tvMoneySymbol);
		// Stored before the null check, so the buttons of any bound row can find their position.
		convertView.setTag(R.id.delete, position);
		AreaCountList allProject = getItem(position);
		if (allProject != null) {
			viewHolder.tvNameLeft.setText(allProject.getAreaname() == null ? "" : allProject.getAreaname());
			viewHolder.tvNameCenter.setVisibility(View.GONE);
			if (showType == 0) {
				// intValue truncates toward zero, so a total of 1234.9 shows as "1234".
				viewHolder.tvShowCount.setText("" + allProject.getTotalSales().intValue());
				// The percent string must parse as a float; a null value throws
				// NullPointerException and non-numeric text throws NumberFormatException.
				viewHolder.homeArcStatic.setProgress(Float.parseFloat(allProject.getSalesPercent()));
				viewHolder.tvMoneySymbol.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvShowCount.setText("" + allProject.getTotal());
				viewHolder.homeArcStatic.setProgress(Float.parseFloat(allProject.getPercent()));
				viewHolder.tvMoneySymbol.setVisibility(View.GONE);
			}
		}
	}

	private static class DataList {
		TextView tvNameLeft;
		TextView tvNameCenter;
		TextView tvShowCount;
		TextView tvMoneySymbol;
		RoundProgressBar homeArcStatic;
	}

}
