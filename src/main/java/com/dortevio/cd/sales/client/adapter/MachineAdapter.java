/*
 * Shows one row per SalesItem with its product name and count, reusing views through a tag holder.
 * Long names are drawn smaller, and the original size is restored for short names.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.manage.entity.net.SalesItem;

import java.util.List;

/**
 * 
 * Title: 机器销量
 * 
 */
public class MachineAdapter extends BaseAdapter {

	private Context mContext;
	private List<SalesItem> datas;
	private Datalist datalist;

	public MachineAdapter(Context context, List<SalesItem> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The list passed in must not be null; it is read directly on every call.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the SalesItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		datalist = null;
		if (convertView == null) {
			datalist = new Datalist();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.machine_item, null);
			datalist.tv_ProduceCount = (TextView) convertView.findViewById(R.id.total1);
			datalist.tv_ProduceName = (TextView) convertView.findViewById(R.id.produce1);
			// Captured once in pixels when the view is created, so it is the layout's own size and
			// not a shrunk one.
			datalist.defaultNameSizePx = datalist.tv_ProduceName.getTextSize();
			convertView.setTag(datalist);
		} else {
			datalist = (Datalist) convertView.getTag();
		}

		String produceName = datas.get(position).getProduce_name();
		datalist.tv_ProduceCount.setText(String.valueOf(datas.get(position).getCounts()));
		datalist.tv_ProduceName.setText(produceName);
		// Measured on the text just set: an 11-character name drops to 12sp, while a later
		// 5-character name in the same recycled view returns to the stored pixel size.
		if (datalist.tv_ProduceName.length() > 10) {
			datalist.tv_ProduceName.setTextSize(12);
		} else {
			datalist.tv_ProduceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, datalist.defaultNameSizePx);
		}
		return convertView;
	}

	private static class Datalist {
		public TextView tv_ProduceCount;
		public TextView tv_ProduceName;
		public float defaultNameSizePx;
	}

}
