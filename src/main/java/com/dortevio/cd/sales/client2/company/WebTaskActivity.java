/*
 * Lets the user edit a yearly target that is split into phases. It loads the phases for one record
 * from the server and shows each as a row with an amount and an end date. It then posts the edited
 * list back. Rows write typed amounts and picked dates straight into the phase objects the adapter
 * holds, and every amount change recomputes the total shown above the list. submit checks the
 * list, joins the amounts, end dates and pids into comma lists for the modify URL, and on success
 * hands the total back to the caller through the result intent.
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
import com.dortevio.cd.sales.client2.views.TimeSelectDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebTaskActivity extends BaseActivity {

    /**
     * Record id, read from the long extra "id" and narrowed to int; it fills both request URLs and
     * is copied into every phase added through the footer.
     */
    private int mId;
    /**
     * Parsed from the string extra "pid"; only phases added through the footer get it, while
     * loaded phases keep the pid the server sent.
     */
    private int mPId;
    private TextView atTaskTv;
    private ListView atLv;
    private PhaseTaskAdapter mAdapter;
    /**
     * Sent as the type_id query parameter when loading; it stays 0 when the extra is absent.
     */
    private long typeid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before data is requested, because the load callback fills mAdapter and
        // the total view, which initView creates.
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_task);
        findViewById(R.id.task_type_layout).setVisibility(View.GONE);
        setTopBarView(true, null, "修改年度任务", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        initView();
    }

    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // A missing "id" or "typeId" extra leaves the value at 0 rather than failing.
            mId = (int) intent.getLongExtra("id", 0);
            mPId = Integer.valueOf(intent.getStringExtra("pid"));
            typeid = intent.getLongExtra("typeId", 0);
        }
        requestData();
    }

    private void initView() {
        atTaskTv = (TextView) findViewById(R.id.at_task_tv);
        atLv = (ListView) findViewById(R.id.at_lv);

        atLv.setFooterDividersEnabled(true);
        // The footer row acts as an add button below the last phase.
        View footerView = LayoutInflater.from(getBContext()).inflate(R.layout.lv_phase_task_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new phase starts with amount 0 and no end date, so submit rejects it until
                // both are filled in. Because its amount is 0, the total needs no update here.
                GPhaseTaskResponse.GPhaseTask gPhaseTask = new GPhaseTaskResponse.GPhaseTask();
                gPhaseTask.id = mId;
                gPhaseTask.pid = mPId;
                gPhaseTask.task = 0;
                gPhaseTask.from_date = "";
                gPhaseTask.to_date = "";
                mAdapter.add(gPhaseTask);
            }
        });
        atLv.addFooterView(footerView);

        mAdapter = new PhaseTaskAdapter(getBContext(), new ArrayList<GPhaseTaskResponse.GPhaseTask>());
        atLv.setAdapter(mAdapter);

        atLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final DefDialog dialog = new DefDialog(getBContext(), "你是否要删除该阶段任务设定？", false);
                dialog.setRightBtn(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phase is removed by its list position and the total is recomputed,
                        // since the removed amount no longer counts.
                        mAdapter.remove(mAdapter.getItem(position));
                        updateTotalTask();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });

        findViewById(R.id.at_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    // 最后一个阶段的截止日期要是本年度的最后一天（12月31号）
    // 每个阶段的截至日期要比上一阶段的截至日期晚
    // 阶段任务必须大于0

    private void requestData() {
        // mId is filled into the load URL template and the type id is appended as an extra query
        // parameter.
        String url = NetUrl.URL_NET_PHASE_TASK;
        url = String.format(url, mId);
        url = url + "&type_id=" + typeid;
        showDefProgressDialog(R.string.tip_loading_data);

        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDefProgressDialog();
                GPhaseTaskResponse response = null;
                try {
                    response = new Gson().fromJson(s, GPhaseTaskResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response == null) {
                    showToast(getString(R.string.server_data_error));
                } else if (response.msgCode == 302) {
                    mAdapter.clear();
                    mAdapter.addAll(response.data);
                    updateTotalTask();
                } else {
                    showToast(response.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDefProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    private void submit() {
        // 先检查数据正确性
        if (mAdapter.getCount() > 0) {
            // 最后一个阶段的截止日期要是本年度的最后一天（12月31号）
            GPhaseTaskResponse.GPhaseTask lastItem = mAdapter.getItem(mAdapter.getCount()-1);
            // The required end date is built from the device's current year, so the check always
            // targets December 31 of the running year.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            String curDate = String.format(Locale.getDefault(), "%4d-%02d-%02d", year, 12, 31);
            if (!curDate.equals(lastItem.to_date)) {
                showToast("最后一个阶段的截止日期必须是"+curDate);
                return;
            }

            // Three parallel comma lists are built, one entry per phase and in list order, so the
            // server can match entries by index. For example, amounts 500 and 800 with pid 7 give
            // "500,800" and "7,7".
            StringBuffer endData = new StringBuffer();
            StringBuffer taskBuff = new StringBuffer();
            StringBuffer pidBuff = new StringBuffer();
            String lastToDate = "";
            for (int i = 0; i < mAdapter.getCount(); i++) {
                GPhaseTaskResponse.GPhaseTask gPhaseTask = mAdapter.getItem(i);

                // 阶段任务必须大于0
                if (gPhaseTask.task <= 0) {
                    showToast("每阶段任务额必须大于0，请调整后再点击确定");
                    return;
                }

                // 每阶段任务结束时间不能为空
                if (TextUtils.isEmpty(gPhaseTask.to_date)) {
                    showToast("每阶段任务截止时间必须不为空，请调整后再点击确定");
                    return;
                }

                // 每个阶段的截至日期要比上一阶段的截至日期晚
                if (i == 0) {
                    endData.append(gPhaseTask.to_date);
                    taskBuff.append(gPhaseTask.task);
                    pidBuff.append(gPhaseTask.pid);
                } else {
                    // compareDate returns -1 only when the earlier phase ends strictly before this
                    // one. Equal dates return 0 and unparsable dates return 1, and both are
                    // rejected.
                    if (compareDate(lastToDate, gPhaseTask.to_date) != -1) {
                        showToast("每阶段任务截止时间必须晚于上一阶段任务截止时间，请调整后再点击确定");
                        return;
                    }
                    endData.append(",");
                    endData.append(gPhaseTask.to_date);
                    taskBuff.append(",");
                    taskBuff.append(gPhaseTask.task);
                    pidBuff.append(",");
                    pidBuff.append(gPhaseTask.pid);
                }
                lastToDate = gPhaseTask.to_date;
            }

            // 如果全部检查无问题则执行修改
            c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            String startTime = String.format(Locale.getDefault(), "%4d-%02d-%02d", year, 1, 1);
            String url = NetUrl.URL_NET_PHASE_TASK_MODIFY;
            url = String.format(url, mId, startTime, endData.toString(), taskBuff.toString(), pidBuff.toString());
            showDefProgressDialog(R.string.tip_submit_data);

            requestString(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dismissDefProgressDialog();
                    GResponse response = null;
                    try {
                        response = new Gson().fromJson(s, GResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response == null) {
                        showToast(getString(R.string.server_data_error));
                    } else if (response.msgCode == 301) {
                        showToast(response.message);
                        Intent intent = new Intent();
                        // The caller receives the text of the total view, which updateTotalTask
                        // keeps equal to the sum of all phase amounts.
                        intent.putExtra("task", atTaskTv.getText());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(response.message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissDefProgressDialog();
                    showToast(volleyError.getMessage());
                }
            });
        } else {
            showToast("至少存在一个阶段任务");
        }
    }

    // date.compareTo(otherDate)：当两时间相同时返回0，
    // 当date小于otherDate时返回小于0的数，当date大于otherDate时返回大于0的数
    private int compareDate(String date, String otherDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Starts at 1 so that a date that fails to parse reads as "not earlier" and fails the
        // ordering check in submit.
        int result = 1;
        try {
            Date dt1= df.parse(date);
            Date dt2 = df.parse(otherDate);
            result = dt1.compareTo(dt2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void updateTotalTask() {
        // A long sum holds the total of many amounts of up to 10 digits each, which could overflow
        // an int.
        long sum = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            GPhaseTaskResponse.GPhaseTask gPhaseTask = mAdapter.getItem(i);
            sum += gPhaseTask.task;
        }
        atTaskTv.setText(String.valueOf(sum));
    }

    View.OnClickListener mEndDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView, which tells this shared listener which
            // phase the tapped row shows.
            final int position = (Integer)v.getTag();
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);

            // Both year bounds are the current year and the latest allowed date is December 31, so
            // only dates in the running year can be picked.
            TimeSelectDialog dialog = new TimeSelectDialog(getBContext(), null, year, year);
            dialog.setMax(year, 12, 31);
            dialog.setOnOKClicked(new TimeSelectDialog.OnOKClickedListener() {
                @Override
                public void onOKClicked(int year, int month, int day) {
                    GPhaseTaskResponse.GPhaseTask gPhaseTask = mAdapter.getItem(position);
                    // The date uses the same zero-padded yyyy-MM-dd form that compareDate parses
                    // and the December 31 check compares against. The redraw then puts the new
                    // date into the row.
                    gPhaseTask.to_date = String.format(Locale.getDefault(), "%4d-%02d-%02d", year, month, day);
                    mAdapter.notifyDataSetChanged();
                }
            });
            dialog.show();
        }
    };

    class PhaseTaskAdapter extends ArrayAdapter<GPhaseTaskResponse.GPhaseTask> {

        public PhaseTaskAdapter(Context context, List<GPhaseTaskResponse.GPhaseTask> objects) {
            // Passing 0 as the layout is possible because getView inflates its own row layout and
            // never uses the superclass's.
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_phase_task, null);
            }

            Object o = getItem(position);
            if (o instanceof GPhaseTaskResponse.GPhaseTask) {
                final GPhaseTaskResponse.GPhaseTask gPhaseTask = (GPhaseTaskResponse.GPhaseTask) o;

                final EditText taskEt = (EditText) ViewHolder.get(convertView, R.id.ipt_task_et);
                // A recycled row still carries the watcher of the phase it showed before; detach it
                // before setText so the text is not written into that phase.
                taskEt.removeTextChangedListener((TextWatcher) taskEt.getTag());
                taskEt.setText(String.valueOf(gPhaseTask.task));
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The phase is looked up by the position captured when the row was bound,
                        // so edits go to the phase the row shows at that time.
                        GPhaseTaskResponse.GPhaseTask gPhaseTask = getItem(position);
                        Debug.log(s.toString());
                        String result = s.toString();
                        if (!TextUtils.isEmpty(s.toString())) {
                            // Input longer than 10 characters is cut to 10. The setText call fires
                            // this watcher again with the shorter text, and that nested call
                            // parses the value and updates the total. The outer call therefore
                            // returns early.
                            if (result.length() > 10) {
                                result = result.substring(0, 10);
                                taskEt.setText(result);
                                taskEt.setSelection(result.length());
                                showToast("任务额不能超过10位数");
                                return;
                            } else {
                                try {
                                    gPhaseTask.task = Long.valueOf(result);
                                } catch (Exception e) {
                                    // Text that is not a valid long, such as a lone "-", sets the
                                    // amount to 0, and submit will reject it.
                                    gPhaseTask.task = 0;
                                }
                            }
                        } else {
                            gPhaseTask.task = 0;
                        }

                        // Runs on every accepted keystroke, so the total stays in step with the
                        // typed amounts.
                        updateTotalTask();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                taskEt.addTextChangedListener(watcher);
                // The watcher is kept as the field's tag so the next bind of this recycled row can
                // find and detach it.
                taskEt.setTag(watcher);

                TextView tipTv = (TextView) ViewHolder.get(convertView, R.id.ipt_tip_tv);
                tipTv.setText(String.format(Locale.getDefault(), "阶段任务额%d", position + 1));

                TextView endDate = (TextView) ViewHolder.get(convertView, R.id.ipt_end_date_tv);
                endDate.setText(gPhaseTask.to_date);

                TextView endDateTv = (TextView) ViewHolder.get(convertView, R.id.ipt_end_date_btn);
                // Each row stores its position on the date button, so one listener can serve every
                // row.
                endDateTv.setTag(position);
                endDateTv.setOnClickListener(mEndDateClickListener);

            }
            return convertView;
        }
    }
}
