/*
 * Shows the sales items and their summed count for the managed user over a chosen date range. Each
 * date field starts from a date kept in SystemUtils.searStartTime or searEndTime, or from today.
 * The fragment then posts an HTTPPUT_SalesTotal request, whose reply onEventRunEnd turns into
 * saleTotal, and updateMachineData binds that list to a GridView and shows the sum. Tapping a date
 * field or its icon opens a picker dialog. Confirming checks the range, stores the date in the
 * shared SystemUtils fields and queries again. An MSG_SearSaleTotal event with messageFlag set
 * reloads those shared dates and queries again.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageSalesActivity;
import com.dortevio.cd.sales.client.adapter.MachineAdapter;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.HttpSalesItem;
import com.dortevio.cd.sales.client.manage.entity.net.SalesItem;
import com.dortevio.cd.sales.client.view.SelectBirthday;
import com.dortevio.cd.sales.client.widget.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class manageSalesTotal extends SaleBaseFragment implements EventManager.OnEventListener {

    private static final String TAG = "manageSalesTotal";

    private TextView current_account;
    private TextView current_name;
    private TextView produce_total;
    private EditText start_time;
    private EditText end_time;
    private ImageView bt_start_time;
    private ImageView bt_end_time;
    private Button bt_back;
    /**
     * Picker shown in the open dialog; the positive button reads the chosen date from it.
     */
    private SelectBirthday birth = null;
    /**
     * Latest sales items from the server; updateMachineData binds this list to the grid and sums
     * its counts.
     */
    private List<SalesItem> saleTotal = new ArrayList<SalesItem>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.managesales, container, false);
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the super call so the base class's onActivityCreated already sees this
        // index.
        index = 0;
        super.onActivityCreated(savedInstanceState);
        // Registered so that MSG_SearSaleTotal events reach onEventRunEnd.
        AndroidEventManager.getInstance().addEventListener(EventCode.MSG_SearSaleTotal, this, false);
        start_time = (EditText) mainFramActivity.findViewById(R.id.start_time);
        end_time = (EditText) mainFramActivity.findViewById(R.id.end_time);
        bt_start_time = (ImageView) mainFramActivity.findViewById(R.id.bt_start_time);
        bt_end_time = (ImageView) mainFramActivity.findViewById(R.id.bt_end_time);
        start_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        bt_start_time.setOnClickListener(this);
        bt_end_time.setOnClickListener(this);
        current_account = (TextView) mainFramActivity.findViewById(R.id.current_account);
        current_name = (TextView) mainFramActivity.findViewById(R.id.current_name);
        produce_total = (TextView) mainFramActivity.findViewById(R.id.produce_total_text);
        mainFramActivity.findViewById(R.id.title_total).setVisibility(View.GONE);
        Calendar cal = Calendar.getInstance();
        // Adding 0 days leaves today. Each field gets today in yyyy-MM-dd format unless
        // SystemUtils already holds a date for it.
        cal.add(Calendar.DATE, 0);
        if (SystemUtils.searStartTime == null) {
            start_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
        } else {
            start_time.setText(SystemUtils.searStartTime);
        }
        if (SystemUtils.searEndTime == null) {
            end_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
        } else {
            end_time.setText(SystemUtils.searEndTime);
        }
        if( mainFramActivity.manageinfo != null){
            current_account.setText(mainFramActivity.manageinfo.getTrue_name());
            current_name.setText(mainFramActivity.manageinfo.getUserName());
            // The query is sent only when manageinfo exists; the empty-string concatenation turns
            // each field's text into a String.
            updateUserSalesTotals(String.valueOf(mainFramActivity.manageinfo.getUserid()),""+start_time.getText(),""+end_time.getText());
        }
        produce_total.setText("");
    }

    private void updateMachineData() {
        GridView myGrid = (GridView) mainFramActivity.findViewById(R.id.myGrid);
        myGrid.setAdapter(new MachineAdapter(mainFramActivity,saleTotal));   
        myGrid.setVerticalScrollBarEnabled(false);   //取消滚动条
        // The total shown is the sum of getCounts over the current list.
        produce_total.setText(String.valueOf(getProductTotal(saleTotal))); 
    }

    

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both date fields and both icons open the same dialog; the view id decides which field it
        // edits.
        switch (v.getId()) {
            case R.id.bt_start_time:
            case R.id.bt_end_time:
            case R.id.end_time:
            case R.id.start_time:
                showAlertDialog(v);
                break;
        }
    }
    
    /**
     * Show CustomDialog
     */
    public void showAlertDialog(View view) {
        final int clickid = view.getId();
        CustomDialog.Builder builder = new CustomDialog.Builder(mainFramActivity);
        builder.setTitle(R.string.manage_datetime_title);
        builder.initDialog(R.layout.dialog_normal_layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间;
                try {
                    // Picked dates parse to midnight. A start date must not be after the end date,
                    // and an end date must not be before the start or after the present moment. So
                    // today's date passes as the end date, because its midnight is earlier than
                    // now, while tomorrow's is rejected.
                    String strData = birth.getStrDate();
                    String startStrData = start_time.getText().toString();
                    String endStrData = end_time.getText().toString();
                    if (clickid == R.id.bt_start_time || clickid == R.id.start_time) {
                        if(df.parse(strData).getTime()>df.parse(endStrData).getTime()){
                            mainFramActivity.toastManager.show("不能在结束时间之后.");
                            return;
                        }
                        
                        start_time.setText(strData);
                        SystemUtils.searStartTime = birth.getStrDate();
                    } else {
                        if (df.parse(strData).getTime() < df.parse(startStrData).getTime()) {
                            mainFramActivity.toastManager.show("结束时间不能早于开始时间.");
                            return;
                        } 
                        if (df.parse(strData).getTime() > curDate.getTime()) {
                            mainFramActivity.toastManager.show("不能选择当前日期之后的时间.");
                            return;
                        }
                        end_time.setText(strData);
                        SystemUtils.searEndTime = birth.getStrDate();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (mainFramActivity.manageinfo != null) {
                    updateUserSalesTotals(String.valueOf(mainFramActivity.manageinfo.getUserid()),""+start_time.getText(),""+end_time.getText());
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The picker is seeded with the current text of the field being edited and is attached
        // only when the builder has a dialog.
        if(builder.getDialog()!=null){
            if (clickid == R.id.bt_start_time || clickid == R.id.start_time) {
                birth = new SelectBirthday(builder.getDialog().getContext(), start_time.getText().toString());     
            }else{
                birth = new SelectBirthday(builder.getDialog().getContext(), end_time.getText().toString());
            }
            builder.setObjectView(birth);
        }
        builder.create().show();

    }
    
    /**
     * Adds up getCounts over the list; an empty list gives 0.
     */
    private long getProductTotal(List<SalesItem> salesList){
        int productTotal = 0;
        for(SalesItem s : salesList){
            productTotal += s.getCounts();
        }
        return productTotal;
    }
    /**
     * Registers for HTTPPUT_SalesTotal before posting, so the reply reaches onEventRunEnd; userid,
     * start and end are concatenated into the query without encoding.
     */
    private void updateUserSalesTotals(String userid, String startTime, String endTime) {
        AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesTotal, this, true);
        AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_SalesTotal, 0,
                NETurl.URL_SalesCollect+"userid="+userid+ "&start="+startTime+"&end="+endTime);
    }
    
    @Override
    public void onEventRunEnd(final Event event) {
        super.onEventRunEnd(event); 
        // Non-null data replaces saleTotal and redraws. Otherwise code 314 triggers re-login, and
        // any other code clears the grid and shows a total of 0. A failed request or a body that
        // does not parse changes nothing.
        if(event.getEventCode() == EventCode.HTTPPUT_SalesTotal){
            HttpGetEvent myEvent = (HttpGetEvent) event;
            if(myEvent.isOk() && myEvent.getStrHttpResult()!=null){
                HttpSalesItem myEntity = SystemUtils.jsonToObject(myEvent.getStrHttpResult(),
                        HttpSalesItem.class);
                System.out.println(myEntity);
                if (myEntity == null)
                    return;
                if( myEntity.getData() != null){
                    saleTotal = myEntity.getData();
                    updateMachineData();
                }else{
                    if (myEntity.getMsgCode() == 314) {
                        mainFramActivity.toastManager.show(R.string.server_bussess_and_begin);
                        AndroidEventManager.getInstance().postEvent(new CallbackEvent(
                                EventCode.MSG__Re_Login), 0);
                        return;
                    }
                    saleTotal.clear();
                    updateMachineData();
                }
            }else{
                return;
            }
        }else if(eventCode == EventCode.MSG_SearSaleTotal){
            // Runs only while the activity's messageFlag is set. It reloads the dates shared
            // through SystemUtils and re-queries, then clears the flag so one setting causes one
            // refresh.
            if(mainFramActivity.messageFlag){
                if (SystemUtils.searStartTime != null) {
                    start_time.setText(SystemUtils.searStartTime);
                }
                if (SystemUtils.searEndTime != null) {
                    end_time.setText(SystemUtils.searEndTime);
                }
                updateUserSalesTotals(String.valueOf(mainFramActivity.manageinfo.getUserid()),""+start_time.getText(),""+end_time.getText());
                mainFramActivity.messageFlag = false;
            }
        }
    }
}
