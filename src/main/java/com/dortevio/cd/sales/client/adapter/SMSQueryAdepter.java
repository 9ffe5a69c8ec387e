/*
 * Renders SMSCodeEntity records as rows of six labelled text fields: phone number, subsystem,
 * module, code, send time and expiry. On first use a row is inflated, and its six TextViews are
 * looked up once and stored in a holder attached as the view's tag, so later calls on recycled
 * rows skip the lookups. Each field is a fixed prefix followed by the entity value, or the
 * placeholder when that value is null.
 */
package com.dortevio.cd.sales.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.manage.entity.net.SMSCodeEntity;

public class SMSQueryAdepter extends SetBaseAdapter<SMSCodeEntity>{
	private Context context;
	private DataList viewHolder;
	public SMSQueryAdepter(Context context){
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpater_list_sms, null);
			viewHolder = new DataList();
			
			viewHolder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tvphonenumshow);
			viewHolder.tvSonSystemName = (TextView) convertView.findViewById(R.id.tvsystemSonname);
			viewHolder.tvdemoName = (TextView) convertView.findViewById(R.id.tvdemonameshow);
			viewHolder.tvCheckCode = (TextView) convertView.findViewById(R.id.tvcodeGetforUers);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tvSendTime);
			viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tvendTime);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (DataList) convertView.getTag();
		}
		final SMSCodeEntity allProject = getItem(position);
		// Every field is rewritten on each call because a recycled row still carries the previous
		// record's text; a null item skips this and keeps that stale text.
		if(allProject != null){
			viewHolder.tvPhoneNum.setText("手机号码:"+(allProject.getMobileNumber() == null?"未知" :allProject.getMobileNumber()));
			viewHolder.tvSonSystemName.setText("子系统:"+(allProject.getSystem() == null?"未知" :allProject.getSystem()));
			viewHolder.tvdemoName.setText("模块名称:"+(allProject.getModule() == null?"未知" :allProject.getModule()));
			viewHolder.tvCheckCode.setText("验证码:"+(allProject.getCode() == null?"未知" :allProject.getCode()));
			viewHolder.tvSendTime.setText("发送时间："+(allProject.getCreateTimeDate()== null?"未知" :allProject.getCreateTimeDate()));
			viewHolder.tvEndTime.setText("有效期:"+(allProject.getExpireTimeDate()== null?"未知" :allProject.getExpireTimeDate()));
		}
		return convertView;
	}
	private static class DataList {
		TextView tvPhoneNum;
		TextView tvSonSystemName;
		TextView tvdemoName;
		TextView tvCheckCode;
		TextView tvSendTime;
		TextView tvEndTime;
	}
}
