/*
 * Binds product sales rows with a name, a total and a round progress bar, reusing views through a
 * tag holder. Rows alternate background colours, and showType switches between the sales amount
 * and the plain count.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.ProductRate;
import com.dortevio.cd.sales.client.tu.androidcharts.RoundProgressBar;

/**
 * 
 * Title: 机器销量
 * 
 */
public class CurSalesAdapter extends SetBaseAdapter<ProductRate> {

	private Context mContext;
	private DataList viewHolder;
	private View.OnClickListener clickListener;
	private int showType = 0;

	public CurSalesAdapter() {

	}

	/**
	 * The context is used to inflate rows; the no-argument constructor leaves it unset.
	 */
	public CurSalesAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Unlike the other sales adapters, this does not call notifyDataSetChanged, so rows change
	 * mode only when they are next bound.
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			viewHolder = new DataList();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adpater_list_selas_machine, null);
			viewHolder.tvNameLeft = (TextView) convertView.findViewById(R.id.tvshowNameleft);
			viewHolder.tvNameCenter = (TextView) convertView.findViewById(R.id.tvshowNamecenter);
			viewHolder.tvShowCount = (TextView) convertView.findViewById(R.id.tvshowallCount);
			viewHolder.tvMoneySymbol = (TextView) convertView.findViewById(R.id.tvMoneySymbol);
			viewHolder.homeArcStatic = (RoundProgressBar) convertView.findViewById(R.id.myRoundProgressBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DataList) convertView.getTag();
		}
		// Set on every bind because a recycled view keeps the colour of whatever row it showed
		// before.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.C50f4f4e9);
		} else {
			convertView.setBackgroundResource(R.color.C14fafafa);
		}
		ProductRate allProject = getItem(position);
		if (allProject != null) {
			viewHolder.tvNameLeft.setText(allProject.getProductname() == null ? "" : allProject.getProductname());
			viewHolder.tvNameCenter.setVisibility(View.GONE);
			// 0 shows total sales truncated to an int with the money symbol; any other value shows
			// the total and percent without the symbol.
			if (showType == 0) {
				viewHolder.tvShowCount.setText("" + allProject.getTotalSales().intValue());
				// The percent string must parse as a float, or Float.parseFloat throws.
				viewHolder.homeArcStatic.setProgress(Float.parseFloat(allProject.getSalesPercent()));
				viewHolder.tvMoneySymbol.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvShowCount.setText("" + allProject.getTotal());
				viewHolder.homeArcStatic.setProgress(Float.parseFloat(allProject.getPercent()));
				viewHolder.tvMoneySymbol.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * The holder is created once per inflated view and kept in its tag.
	 */
	private static class DataList {
		TextView tvNameLeft;
		TextView tvNameCenter;
		TextView tvShowCount;
		TextView tvMoneySymbol;
		RoundProgressBar homeArcStatic;
	}

}
