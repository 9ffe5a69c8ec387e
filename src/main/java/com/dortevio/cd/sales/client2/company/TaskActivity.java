/*
 * Lets the user edit a company's yearly task split into ordered phases, each with an amount and an
 * end date. Phases are loaded from the server for the company id and the selected task type, and
 * shown in a list whose footer adds an empty phase and whose long press deletes one. Row edits
 * write straight into the phase objects held by the adapter, and the total is recomputed after
 * each change. Submit checks the phases, joins them into comma lists, and sends them with a start
 * date of January 1 of the current year. A successful save returns needFresh to the caller.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.response.GPhaseTaskResponse;
import com.dortevio.cd.sales.client2.gson.response.GResponse;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.TextPopupWindow;
import com.dortevio.cd.sales.client2.views.TimeSelectDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskActivity extends BaseActivity {
    /**
     * The index of each entry is the task type flag sent to the server, so popup positions and
     * flags must stay in the same order.
     */
    private  final ArrayList<String> TASK_TYPE_SLOTS=new ArrayList<>(Arrays.asList("传统渠道任务","智慧教育任务"));
    private TextPopupWindow mTaskTypePopupWindow;
    private TextView TaskTypeTv;
    private LinearLayout mTaskTypeLayout;
    /**
     * Index into TASK_TYPE_SLOTS, appended as the flag parameter to both the load and save URLs;
     * it starts at 0, so the first load uses the first type.
     */
    private int mTaskType=0;
    private TextView atTaskTv;
    private ListView atLv;
    private PhaseTaskAdapter mAdapter;
    private int mCompanyId;
    /**
     * Copied into every phase created from the list footer.
     */
    private int mPId;
    /**
     * Becomes true only after a successful save and is handed back to the caller in the result
     * intent.
     */
    private boolean needFresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because the callbacks of requestData use mAdapter and atTaskTv,
        // which initView creates.
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_task);
        setTopBarView(true, this, "修改年度任务", "确定", this);
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both ids fall back to 0 when the extras are absent, and the request is still made
            // with them.
            mCompanyId = intent.getIntExtra("company_id", 0);
            mPId=intent.getIntExtra("pid",0);
        }
        requestData();
    }

    private void initView() {
        atTaskTv = (TextView) findViewById(R.id.at_task_tv);
        TaskTypeTv = (TextView) findViewById(R.id.task_type);
        mTaskTypeLayout=(LinearLayout)findViewById(R.id.task_type_layout);
        mTaskTypeLayout.setOnClickListener(this);
        findViewById(R.id.at_ok_btn).setOnClickListener(this);
        atLv = (ListView) findViewById(R.id.at_lv);
        atLv.setFooterDividersEnabled(true);
        View footerView= LayoutInflater.from(getBContext()).inflate(R.layout.lv_phase_task_footer,null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new phase starts with amount 0 and empty dates, so submit rejects it until the
                // user enters a positive amount and picks an end date.
                GPhaseTaskResponse.GPhaseTask gPhaseTask=new GPhaseTaskResponse.GPhaseTask();
                gPhaseTask.id=mCompanyId;
                gPhaseTask.pid=mPId;
                gPhaseTask.task=0;
                gPhaseTask.from_date="";
                gPhaseTask.to_date="";
                mAdapter.add(gPhaseTask);
            }
        });
        // The footer is added before setAdapter because older Android versions accept ListView
        // footers only before an adapter is set.
        atLv.addFooterView(footerView);
        mAdapter = new PhaseTaskAdapter(getBContext(), new ArrayList<GPhaseTaskResponse.GPhaseTask>());
        atLv.setAdapter(mAdapter);
        atLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //删除阶段
                final DefDialog dialog=new DefDialog(getBContext(),"你是否要删除该阶段任务设定？",false);
                dialog.setRightBtn(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is looked up by position only when deletion is confirmed;
                        // removing it shifts later rows up, and their labels renumber on the next
                        // redraw.
                        GPhaseTaskResponse.GPhaseTask gPhaseTask=mAdapter.getItem(position);
                        mAdapter.remove(gPhaseTask);
                        updateTotalTask();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The bottom OK button and the top-right button both submit, and the top-left button
        // leaves through onBack; super.onClick still runs for every id.
        switch (v.getId()) {
            case R.id.btb_top_left_btn:
                onBack();
                break;
            case R.id.at_ok_btn:
                submit();
                break;
            case R.id.btb_top_right_btn:
                submit();
                break;
            case R.id.task_type_layout:
                // Tapping toggles the layout's selected state, and the popup opens only when the
                // state turns on, so a second tap just clears it.
                v.setSelected(!v.isSelected());
                if (v.isSelected())
                    showTaskTypePopupWindows();
                break;
            default:
        }
        super.onClick(v);
    }

    private void onBack(){
        // The result code is always RESULT_OK; the caller decides from needFresh whether to
        // reload.
        Intent data=new Intent();
        data.putExtra("needFresh",needFresh);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }
    /**
     * Created lazily on first open; a chosen row index goes to setSelectTypeSlot.
     */
    private void initTimeSlotPopupWindow(){
        mTaskTypePopupWindow=new TextPopupWindow(this,TASK_TYPE_SLOTS);
        mTaskTypePopupWindow.setItemListener(new TextPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int which, String item) {
                setSelectTypeSlot(which);
            }
        });
    }
    /**
     * Switching type discards unsaved edits by clearing the rows and the total, then reloads:
     * choosing index 1 shows the second label and requests with flag=1.
     */
    private void setSelectTypeSlot(int which){
        mTaskType=which;
        TaskTypeTv.setText(TASK_TYPE_SLOTS.get(which));
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        atTaskTv.setText("");
        requestData();
    }
    private void showTaskTypePopupWindows() {
        if (mTaskTypePopupWindow == null) {
            initTimeSlotPopupWindow();
        }
        // The current type is highlighted before the popup is shown under TaskTypeTv at offsets 0
        // and 2.
        mTaskTypePopupWindow.setSelection(mTaskType);
        mTaskTypePopupWindow.show(TaskTypeTv, 0, 2);
    }

    private void requestData() {
        String url = NetUrl.URL_COM_PHASE_TASK;
        // The template is filled with the company id, and the flag is appended with '&', so it
        // extends the query string the template produces.
        url = String.format(url, mCompanyId);
        url+="&flag="+mTaskType;
        showDefProgressDialog(R.string.tip_loading_data);
        requestString(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed on both the success and the error
                        // paths.
                        dismissDefProgressDialog();
                        GPhaseTaskResponse gPhaseTaskResponse = null;
                        try {
                            Gson gson = new Gson();
                            // A JSON parse failure leaves the response null, which is reported as
                            // a server data error.
                            gPhaseTaskResponse = gson.fromJson(response, GPhaseTaskResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (gPhaseTaskResponse == null) {
                            showToast(getString(R.string.server_data_error));
                        } else {
                            // Code 302 means success for this load: the returned phases replace
                            // the rows and the total is recomputed; any other code only shows the
                            // server message and keeps the current rows.
                            if (gPhaseTaskResponse.msgCode == 302) {
                                mAdapter.clear();
                                mAdapter.addAll(gPhaseTaskResponse.data);
                                updateTotalTask();
                            } else {
                                showToast(gPhaseTaskResponse.message);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDefProgressDialog();
                        showToast(error.getMessage());
                    }
                }
        );
    }

    private void submit() {
        //检测最后一个截止日期必须是12-31
        if(mAdapter.getCount()>0) {
            GPhaseTaskResponse.GPhaseTask lastTaskTask=mAdapter.getItem(mAdapter.getCount()-1);
            final int curYear=Calendar.getInstance().get(Calendar.YEAR);
            // For current year Y this builds the text Y-12-31, and it is compared as text with the
            // last end date, which the date picker writes in the same zero-padded form.
            String dataUnitStr=String.format(Locale.getDefault(), "%4d-%02d-%02d", curYear, 12, 31);

            if(!dataUnitStr.equals(lastTaskTask.to_date)){
                showToast("最后一个阶段的截止日期必须是"+dataUnitStr);
                return;
            }
            //数据判断，任务必须大于0，截止日期必须晚于上一个截止日期
            StringBuffer endDataSb=new StringBuffer();
            StringBuffer taskSb=new StringBuffer();
            StringBuffer pidSb=new StringBuffer();
            String preEndDate="";
            // Each phase must have an amount above 0, a non-empty end date and an end date after
            // the previous one; the first failure shows a toast and aborts the whole submit.
            for(int pos=0;pos<mAdapter.getCount();pos++) {
                GPhaseTaskResponse.GPhaseTask gPhaseTask=mAdapter.getItem(pos);
                if(gPhaseTask.task<=0){
                    showToast("每阶段任务额必须大于0，请调整后再点击确定");
                    return;
                }
                if(TextUtils.isEmpty(gPhaseTask.to_date)){
                    showToast("每阶段任务截止时间必须不为空，请调整后再点击确定");
                   return;
                }
                // The first phase is appended without a comma and later ones with a leading comma,
                // so three phases give "a,b,c" in each buffer, kept parallel by index.
                if(pos==0){
                    endDataSb.append(gPhaseTask.to_date);
                    taskSb.append(gPhaseTask.task);
                    pidSb.append(gPhaseTask.pid);
                }else{
                    // Only a result of exactly -1 passes, meaning the previous date is strictly
                    // earlier; equal dates give 0 and unparseable dates give 1, and both are
                    // rejected.
                    if(compareDate(preEndDate, gPhaseTask.to_date)!=-1){
                        showToast("每阶段任务截止时间必须晚于上一阶段任务截止时间，请调整后再点击确定");
                        return;
                    }else {
                        endDataSb.append(",").append(gPhaseTask.to_date);
                        taskSb.append(",").append(gPhaseTask.task);
                        pidSb.append(",").append(gPhaseTask.pid);
                    }
                }
                preEndDate=gPhaseTask.to_date;
            }
            //开始日期为当年1月1日
            final int curYear1=Calendar.getInstance().get(Calendar.YEAR);
            // The server gets one start date, January 1 of the current year; the phase boundaries
            // come from the end dates.
            String dataUnitStr1= String.format(Locale.getDefault(), "%4d-%02d-%02d", curYear1, 1, 1);
            String url = NetUrl.URL_COM_PHASE_TASK_MODIFY;
            // The format arguments fill the template in order: company id, start date, end dates,
            // amounts, pids.
            url= String.format(url, mCompanyId, dataUnitStr1, endDataSb.toString(), taskSb.toString(), pidSb.toString());
            url+="&flag="+mTaskType;
            showDefProgressDialog(R.string.tip_submit_data);
            requestString(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissDefProgressDialog();
                            GResponse gResponse = null;
                            try {
                                Gson gson = new Gson();
                                gResponse = gson.fromJson(response, GResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (gResponse == null) {
                                showToast(getString(R.string.server_data_error));
                            } else {
                                // Code 301 means the save succeeded: needFresh is set and the
                                // screen closes through onBack, so the caller sees the flag.
                                if(gResponse.msgCode==301){
                                    showToast(gResponse.message);
                                    needFresh=true;
                                    onBack();
                                } else {
                                    showToast(gResponse.message);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissDefProgressDialog();
                            showToast(error.getMessage());
                        }
                    }
            );
        }else{
            showToast("至少存在一个阶段任务");
            return;
        }

    }

    /**
     * 比较两个日期
     *
     * @param sourceDate
     * @param destDate
     * @return >0 前者在后者之后 <0 前者在后者之前 ==0 则相等
     */
    private  int compareDate(String sourceDate, String destDate) {
        // The pattern matches the yyyy-MM-dd text written by the date picker callback.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date dt1 = df.parse(sourceDate);
            Date dt2 = df.parse(destDate);
            return dt1.compareTo(dt2);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns 1, which the caller treats as "not earlier" and rejects.
            return 1;
        }
    }

    /*
     汇总各阶段任务额
     */
    private void updateTotalTask() {
        // The sum is a long since each amount may have up to ten digits.
        long totalTask = 0;
        for (int pos = 0; pos < mAdapter.getCount(); pos++) {
            GPhaseTaskResponse.GPhaseTask gPhaseTask = mAdapter.getItem(pos);
            totalTask += gPhaseTask.task;
        }
        // Runs after a load, after a deletion and after every edit of an amount field.
        atTaskTv.setText(String.valueOf(totalTask));
    }
    /*
    适配器实现
     */

    class PhaseTaskAdapter extends ArrayAdapter<GPhaseTaskResponse.GPhaseTask> {
        public PhaseTaskAdapter(Context context, List<GPhaseTaskResponse.GPhaseTask> objects) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_phase_task, null);
            }
            final GPhaseTaskResponse.GPhaseTask gPhaseTask = getItem(position);
            final EditText taskEt = (EditText) ViewHolder.get(convertView, R.id.ipt_task_et);
            // Rows are recycled, so the previous watcher is kept in the EditText's tag and removed
            // before setText; otherwise setting this item's text would write it into the phase the
            // row showed before.
            TextWatcher lastWatcher= (TextWatcher) taskEt.getTag();
            taskEt.removeTextChangedListener(lastWatcher);
            taskEt.setText(String.valueOf(gPhaseTask.task));
            TextWatcher watcher=new XTextWatcher(taskEt,gPhaseTask);
            taskEt.addTextChangedListener(watcher);
            taskEt.setTag(watcher);
            TextView tipTv = (TextView) ViewHolder.get(convertView, R.id.ipt_tip_tv);
            // Labels count from 1, so the row at position 0 reads as phase 1.
            tipTv.setText(String.format(Locale.getDefault(), "阶段任务额%d", position + 1));
            TextView endDateText = (TextView) ViewHolder.get(convertView, R.id.ipt_end_date_tv);
            endDateText.setText(gPhaseTask.to_date);
            TextView endDateTv = (TextView) ViewHolder.get(convertView, R.id.ipt_end_date_btn);
            // The row position is stored in the button's tag so one shared listener can find its
            // phase.
            endDateTv.setTag(position);
            endDateTv.setOnClickListener(mEndDateClickListener);
            return convertView;
        }

        /**
         * Bound to one EditText and one phase, it parses the typed amount into that phase and
         * refreshes the total.
         */
        class  XTextWatcher implements TextWatcher{
            EditText editText;
            GPhaseTaskResponse.GPhaseTask gPhaseTask;
            XTextWatcher(EditText editText,GPhaseTaskResponse.GPhaseTask gPhaseTask){
                this.editText=editText;
                this.gPhaseTask=gPhaseTask;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Debug.log(s.toString());
                String str=s.toString();
                if(!TextUtils.isEmpty(str)) {
                    // Input is cut to 10 characters; setText calls this method again with the
                    // shorter text, which then parses it, so this pass returns early. Typing an
                    // 11th digit keeps the first 10.
                    if(str.length()>10){
                        str=str.substring(0,10);
                        editText.setText(str);
                        editText.setSelection(str.length());
                        showToast("任务额不能超过10位数");
                        return;
                    }
                    try {
                        // Text that does not parse as a long becomes 0, as empty text does, and
                        // submit then rejects that phase.
                        gPhaseTask.task = Long.valueOf(str);
                    } catch (Exception e) {
                        gPhaseTask.task = 0;
                    }
                }else{
                    gPhaseTask.task = 0;
                }
                updateTotalTask();
            }
        }
    }

    /*
       阶段任务截至时间实现
        */
    View.OnClickListener mEndDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView.
            final int position = (int) v.getTag();
            final int curYear = Calendar.getInstance().get(Calendar.YEAR);

            // The picker is limited to the current year, with December 31 as the latest day.
            final TimeSelectDialog tsd = new TimeSelectDialog(getBContext(), null, curYear, curYear);
            tsd.setMax(curYear, 12, 31);
            tsd.setOnOKClicked(new TimeSelectDialog.OnOKClickedListener() {
                @Override
                public void onOKClicked(int year, int month, int day) {
                    GPhaseTaskResponse.GPhaseTask gPhaseTask = mAdapter.getItem(position);
                    // The date is written as zero-padded yyyy-MM-dd, matching compareDate and the
                    // December 31 check, and notifyDataSetChanged redraws the row with it.
                    gPhaseTask.to_date = String.format(Locale.getDefault(), "%4d-%02d-%02d", year, month, day);
                    mAdapter.notifyDataSetChanged();

                }
            });
            tsd.show();
        }
    };
}
