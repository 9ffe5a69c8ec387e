/*
 * Builds the rows of a sales-record list showing date, model, packaging code, status and customer
 * name. Views are inflated once per recycled row and reached afterwards through a holder stored in
 * the tag. Each call reads the SaleaRecord for the position and writes all five fields,
 * substituting the placeholder for missing values.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.SaleaRecord;

public class SalesAdapter extends SetBaseAdapter<SaleaRecord> {
	private Context context;
	private Datalist data;

	public SalesAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		data = null;

		if (convertView == null) {
			data = new Datalist();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_salea_table, null);
			data.timeAndDate = (TextView) convertView.findViewById(R.id.tvshowDate);
			data.tvManchineType = (TextView) convertView.findViewById(R.id.tvmachinetype);
			data.tvManchineNumber = (TextView) convertView.findViewById(R.id.tvmachinenumber);
			data.tvManchinestatit = (TextView) convertView.findViewById(R.id.tvmanchineStait);
			data.tvUserName = (TextView) convertView.findViewById(R.id.tvusername);
			convertView.setTag(data);
		} else {
			data = (Datalist) convertView.getTag();
		}
		final SaleaRecord oneSales = getItem(position);
		String machinestitNameString = "未知";
		String username = "未知";
		// The last two characters are cut when the trimmed text is longer than two: a 12-character
		// value keeps 10, and the two-character placeholder is never cut. The cut itself is
		// measured on the untrimmed string.
		String timeAndDate = oneSales.getCreate_time() == null ? "未知" : oneSales.getCreate_time();
		if(timeAndDate.trim().length()>2){
			timeAndDate = timeAndDate.substring(0, timeAndDate.length()-2);
		}
		data.timeAndDate.setText(timeAndDate);
		data.tvManchineType.setText("机型:   " + (oneSales.getProduce_name() == null ? "未知" : oneSales.getProduce_name()));
		data.tvManchineNumber.setText("包装贴码:   " + (oneSales.getSn() == null ? "未知" : oneSales.getSn()));
		// Status codes 1, 2 and 3 each pick their own label; any other code leaves the
		// placeholder.
		if (oneSales.getStatus() == 1) {
			machinestitNameString = "已销售";
		}else if(oneSales.getStatus() == 2){
			machinestitNameString = "已退货";
		}else if(oneSales.getStatus() == 3){
			machinestitNameString = "已回厂";
		}
		data.tvManchinestatit.setText("状态:" + "   " + machinestitNameString);
		// Unlike the other fields, an empty customer name also falls back to the placeholder, not
		// only a null one.
		username = oneSales.getCustomer_name()== null || oneSales.getCustomer_name().isEmpty() ? "未知" : oneSales.getCustomer_name();
		data.tvUserName.setText("用户:   " +username );

		return convertView;
	}

	private static class Datalist {
		public TextView timeAndDate;
		public TextView tvManchineType;
		public TextView tvManchineNumber;
		public TextView tvManchinestatit;
		public TextView tvUserName;
	}
}
