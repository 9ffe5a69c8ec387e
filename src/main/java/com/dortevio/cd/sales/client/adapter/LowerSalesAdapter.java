/*
 * Lists subordinate users with their sales, each row having swipe-out buttons to view that user's
 * sales or drill into their own subordinates. generateView inflates a row and wires the buttons.
 * fillValues binds the data, shades rows by flag and stores the current position under the
 * R.id.delete tag. The click handlers read that tag to find their PeopleCount. showType switches
 * rows between the sales amount and the count, and the chosen category and type are forwarded to
 * every launched screen.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeson.swipe.SimpleSwipeListener;
import com.jeson.swipe.SwipeLayout;
import com.jeson.swipe.adapters.BaseSwipeAdapter;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.CurSalesActivity;
import com.dortevio.cd.sales.client.activity.LowerSalesActivity;
import com.dortevio.cd.sales.client.entity.PeopleCount;
import com.dortevio.cd.sales.client.generalutils.ToastManager;
import com.dortevio.cd.sales.client.tu.androidcharts.RoundProgressBar;

/**
 * 下级销量统计adapter
 */
public class LowerSalesAdapter extends BaseSwipeAdapter<PeopleCount> {

	private Context mContext;
	private DataList viewHolder;

	private String choosedCategory;
	private String choosedType;
	/**
	 * Created only by the context-taking constructors; the drill-down button relies on it for its
	 * messages.
	 */
	ToastManager toastManager;
	private int showType = 0;

	/**
	 * Leaves the context and toast manager unset, while generateView needs the context to inflate.
	 */
	public LowerSalesAdapter() {

	}

	public LowerSalesAdapter(Context mContext, String choosedCategory, String choosedType) {
		this.mContext = mContext;
		toastManager = ToastManager.getInstance(mContext);
		this.choosedCategory = choosedCategory;
		this.choosedType = choosedType;
	}

	public LowerSalesAdapter(Context mContext, String choosedCategory, String choosedType, int showType) {
		this.mContext = mContext;
		toastManager = ToastManager.getInstance(mContext);
		this.choosedCategory = choosedCategory;
		this.choosedType = choosedType;
		this.showType = showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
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
		final View itemView = v;
		// Opens the sales screen for this one user: not admin, area id 0 and level 0, with the
		// user id passed as a string.
		v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position comes from the tag fillValues writes on each bind, not from the
				// position this view was generated for.
				final int myposition = (Integer) itemView.getTag(R.id.delete);
				swipeLayout.close();

				String useridString = "" + getItem(myposition).getUserid();
				String userName = "未知";

				// A null username is sent as "未知"; the initial value and this branch give the same
				// text.
				if (getItem(myposition).getUsername() == null) {
					userName = "未知";
				} else {
					userName = getItem(myposition).getUsername();
				}

				CurSalesActivity.launch(mContext, false, useridString, 0L, 0, userName, choosedCategory, choosedType);
			}
		});

		// The layout's lock button is relabelled and given the subordinate icon, so both sales
		// adapters can share one row layout.
		final TextView btnshowLower = (TextView) v.findViewById(R.id.lock);
		btnshowLower.setText("下 级");
		btnshowLower.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.lowersales), null, null);
		btnshowLower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int myposition = (Integer) itemView.getTag(R.id.delete);
				String useridString = "" + getItem(myposition).getUserid();
				long flag = getItem(myposition).getFlag();
				// The role check runs first, so a role 4 user always gets the no-subordinates
				// message, even when the flag is 0.
				if (getItem(myposition).getRoleid() == 4) {
					toastManager.show("导购员没有下级");
				} else if (flag == 0) {
					toastManager.show("不能查看历史下级的下级人员");
				} else {
					String userName = "未知";

					if (getItem(myposition).getUsername() == null) {
						userName = "未知";
					} else {
						userName = getItem(myposition).getUsername();
					}
					LowerSalesActivity.launch(mContext, false, useridString, userName, choosedCategory, choosedType);
				}
				// Closes the swipe in every branch, after any toast or launch.
				swipeLayout.close();
			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		viewHolder = new DataList();
		viewHolder.tvNameLeft = (TextView) convertView.findViewById(R.id.tvshowNameleft);
		viewHolder.tvNameCenter = (TextView) convertView.findViewById(R.id.tvshowNamecenter);
		viewHolder.tvShowCount = (TextView) convertView.findViewById(R.id.tvshowallCount);
		viewHolder.homeArcStatic = (RoundProgressBar) convertView.findViewById(R.id.myRoundProgressBar);
		viewHolder.tvMoneySymbol = (TextView) convertView.findViewById(R.id.tvMoneySymbol);
		convertView.setTag(R.id.delete, position);
		PeopleCount allProject = getItem(position);
		if (allProject != null) {

			// Flag 0 rows turn grey (220, 220, 220) and the rest transparent; both branches are
			// set because the row view may have shown another user before.
			if (allProject.getFlag() == 0)
				convertView.setBackgroundColor(Color.rgb(220, 220, 220));
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);

			viewHolder.tvNameLeft.setText(allProject.getUsername() == null ? "" : allProject.getUsername());
			// The centre text holds the remark with null shown as empty, whereas the area list
			// hides this view.
			viewHolder.tvNameCenter.setText(allProject.getRemark() == null ? "" : allProject.getRemark());
			if (showType == 0) {
				viewHolder.tvShowCount.setText("" + allProject.getTotalSales().intValue());
				// The percent string must parse as a float, or the bind throws.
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
