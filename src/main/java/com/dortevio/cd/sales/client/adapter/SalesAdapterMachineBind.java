/*
 * Lists MachineOne entries as rows with model, packaging code and a delete text view. Every delete
 * tap goes to the single listener passed to the constructor. Rows are recycled through a holder
 * kept in the view's tag.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.MachineOne;

public class SalesAdapterMachineBind extends SetBaseAdapter<MachineOne>{
	private Context context;
	private Datalist data;
	private View.OnClickListener click;
	public SalesAdapterMachineBind(Context context,View.OnClickListener click){
		this.context = context;
		this.click = click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		data = null;
		if(convertView == null) {
			data = new Datalist();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_machine_bind, null);
			data.tvManchineType = (TextView) convertView.findViewById(R.id.tvmachinetype);
			data.tvManchineNumber = (TextView) convertView.findViewById(R.id.tvmachinenuber);
			data.tvDelete = (TextView) convertView.findViewById(R.id.tvmachineclean);
			convertView.setTag(data);
		}else {
			data = (Datalist) convertView.getTag();
		}
		data.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		final MachineOne oneMachine = getItem(position);
		// The row position is stored in the delete view's tag so the shared listener can read
		// which entry was tapped. It is reset on every call because recycled rows move between
		// positions.
		data.tvDelete.setTag(position);
		data.tvDelete.setOnClickListener(click);
		data.tvManchineType.setText("机型:    "+(oneMachine.getMachine_name() == null ?"未知" : oneMachine.getMachine_name()));
		// A null machine name or code shows the placeholder instead.
		data.tvManchineNumber.setText("包装贴码:    "+(oneMachine.getSn() != null ? oneMachine.getSn():"未知"));
		return convertView;
	}
	private static class Datalist {
		public TextView tvManchineType,tvManchineNumber,tvDelete;
	}
}
