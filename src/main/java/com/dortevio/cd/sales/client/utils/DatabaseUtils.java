/*
 * Static helpers that route chat-message storage requests through AndroidEventManager as
 * ChattingMSGEvent runs with code DB_CATTING_MSG. Each request carries one parameter object whose
 * constructor argument selects what is done.
 */
package com.dortevio.cd.sales.client.utils;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.entity.Complaint;
import com.dortevio.cd.sales.client.entity.Msg;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.dbevent.ChattingMSGEvent;
import com.dortevio.cd.sales.client.parampoolfordb.ChattingMsgParam;
import com.dortevio.cd.sales.client.parampoolfordb.DBComplaintParam;

import java.util.List;

public class DatabaseUtils {
	public static  void writeComplaintToDatabase(List<Complaint> complains){
		DBComplaintParam dbcomplainsdParam=new DBComplaintParam(0);
		dbcomplainsdParam.objects = complains;
	}
	
	public static  void writeCattingMessageToDatabase(Msg msg){
		ChattingMsgParam chattingMsgParam=new ChattingMsgParam(0);
		chattingMsgParam.object = msg;
		AndroidEventManager.getInstance().runEvent(new ChattingMSGEvent(EventCode.DB_CATTING_MSG), new Object[] { chattingMsgParam });
	}
	
	/**
	 * Returns whatever list the event left in chattingMsgParam.objects by the time runEvent
	 * returns, so it depends on the event filling that field before control comes back.
	 */
	public static  List<Msg> readMsgsFromDatabase(){
		ChattingMsgParam chattingMsgParam=new ChattingMsgParam(1);
		AndroidEventManager.getInstance().runEvent(new ChattingMSGEvent(EventCode.DB_CATTING_MSG), new Object[] { chattingMsgParam });
		return chattingMsgParam.objects;
	}

	public static  void deleteFromDatabase(){
		// Passes no message, only the selector value, to the same event.
		ChattingMsgParam chattingMsgParam=new ChattingMsgParam(2);
		AndroidEventManager.getInstance().runEvent(new ChattingMSGEvent(EventCode.DB_CATTING_MSG), new Object[] { chattingMsgParam });
	}
}
