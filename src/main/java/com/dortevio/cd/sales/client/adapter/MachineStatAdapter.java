/*
 * Shows each ProductType as a one-line row whose background marks the current item. Rows are
 * recycled through a holder kept in the view's tag. Items come by position from SetBaseAdapter's
 * getItem, and a row for a null item is returned without being refilled.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.ProductType;

public class MachineStatAdapter extends SetBaseAdapter<ProductType>{
	private Context context;
	private DataList viewHolder;
	public MachineStatAdapter(Context context){
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_list_right, null);
			viewHolder = new DataList();
			viewHolder.MachineName = (TextView) convertView.findViewById(R.id.tvmachineName);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (DataList) convertView.getTag();
		}
		final ProductType allProject = getItem(position);
		// A recycled row is repainted on every call, so both background branches are needed;
		// without the white branch a reused row would keep the previous item's highlight.
		if(allProject != null){
			if(allProject.isCur()){
				convertView.setBackgroundColor(Color.rgb(243, 121, 39));
			}else{
				convertView.setBackgroundColor(Color.WHITE);
			}
			viewHolder.MachineName.setText(allProject.getProduct_name() == null?"未知" :allProject.getProduct_name());
		}
		return convertView;
	}
	private static class DataList {
		TextView MachineName;
	}
}
