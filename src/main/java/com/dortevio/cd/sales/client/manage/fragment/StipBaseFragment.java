/*
 * Base fragment for screens hosted by ManageStippleActivity, providing empty defaults for its many
 * listener callbacks so subclasses override only the ones they need. onActivityCreated saves the
 * host and queues initUI through the application's main-thread handler. onClick keeps the last
 * clicked view id in clickId, onEventRunEnd keeps the finished event's code in eventCode, and
 * onActivityResult forwards to Fragment and writes a verbose log line. For async HTTP events,
 * onEventRunEnd also dismisses the host's progress dialog and shows a network dialog or a
 * service-error toast. After calling super.onEventRunEnd, a subclass finds eventCode at -1 when
 * the server reported an internal error.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.ManageStippleActivity;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.httpevent.HttpEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.listener.OnFragementActivityResult;

public class StipBaseFragment extends Fragment  implements EventManager.OnEventListener, OnFragementActivityResult,
                                CompoundButton.OnCheckedChangeListener, View.OnTouchListener, View.OnClickListener{



    /**
     * Host activity, set in onActivityCreated; needed by onEventRunEnd for the progress dialog,
     * connectivity check and toasts.
     */
    ManageStippleActivity mainFramActivity;

    /**
     * 当前操作只有点击一个点击事件
     * */
    protected int clickId;

    /**
     * Code of the most recent finished event, replaced by -1 on a server internal error.
     */
    protected int eventCode;

    /**
     * 当activity中有多fragment时，通过index进行区分
     * */
    protected int index;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainFramActivity = (ManageStippleActivity) getActivity();
        // Queued rather than called directly, so initUI runs after onActivityCreated returns.
        BaseApplication.getMainThreadHandler().post(new Runnable(){

            @Override
            public void run() {
                initUI();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onTouch returns false, so this listener observes root view touches without consuming
        // them.
        view.setOnTouchListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initUI(){};
    protected void setFilteArrow(TextView tv, int selectid){};

    @Override
    public void onListChildViewClicked (View view, Object adapteritem){};
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
    @Override
    public void onClick(View v, int index) {

    }
    @Override
    public void onEventRunEnd(Event event, int eventCode) {

    }
    @Override
    public void onDialogPositiveClicked() {

    }
    @Override
    public void onPromptDialogPositionBtnClick() {

    }
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    @Override
    public void onTabChanged(String tabId) {

    }
    @Override
    public void onClick(View v) {
        // Each click overwrites the stored id; only the latest is kept.
        clickId = v.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragment's own result handling runs first, then a fixed verbose message tagged
        // StipBaseFragment is logged for each result.
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("StipBaseFragment","----------StipBaseFragment---------------");
    };

    @Override
    public void onEventRunEnd(Event event) {
        eventCode = event.getEventCode();

        // Only async events reach the dialog and error handling; synchronous ones stop after
        // setting eventCode.
        if(event.isAsyncRun()){
            mainFramActivity.dismissProgressDialog();
            HttpEvent httpEvent = (HttpEvent) event;
            if(httpEvent != null){
                // With no network the dialog appears and the success and server-error checks are
                // skipped entirely.
                if(!SystemUtils.isNetConnected(mainFramActivity)){
                    SystemUtils.showNetDialog(mainFramActivity);
                }else{
                    if(!httpEvent.isNetSuccess()){
                        mainFramActivity.toastManager.show(R.string.service_wrong);
                    }
                    else{
                        if(httpEvent.isInternalServerError()){
                            // -1 signals subclasses reading eventCode afterwards that the response
                            // is not usable.
                            eventCode = -1;
                            mainFramActivity.toastManager.show(R.string.service_wrong);
                        }
                    }
                }

            }
        }
    }



}
