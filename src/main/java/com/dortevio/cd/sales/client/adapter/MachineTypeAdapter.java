/*
 * Lists MachineType items as single-text rows showing the category name. A row is inflated only
 * when no recycled view is offered; otherwise the cached TextView is read back from the view's
 * tag.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.MachineType;

public class MachineTypeAdapter extends SetBaseAdapter<MachineType>{
	private Context context;
	private DataList viewHolder;
	public MachineTypeAdapter(Context context){
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpater_list_machine, null);
			viewHolder = new DataList();
			viewHolder.MachineName = (TextView) convertView.findViewById(R.id.tvmachineName);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (DataList) convertView.getTag();
		}
		final MachineType allProject = getItem(position);
		if(allProject != null){
			// A null category name shows the fixed placeholder, while a null item leaves the
			// recycled row's previous text in place.
			viewHolder.MachineName.setText(allProject.getP_category_name() == null?"未知" :allProject.getP_category_name());
		}
		return convertView;
	}
	private static class DataList {
		TextView MachineName;
	}
}
