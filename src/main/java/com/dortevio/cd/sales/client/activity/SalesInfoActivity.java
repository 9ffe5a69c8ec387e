/*
 * Shows one sales record passed in as JSON and offers the way into the sample-machine replacement
 * screen. launch stores the JSON string under the "mySaleinfo" extra, and onCreate parses it into
 * a SaleaRecord and appends each field to the label text already in its TextView. The parsed
 * record is kept for onClick, which checks that the model name and serial are non-blank before
 * handing both, plus the record re-serialized as JSON, to SalesWriterePaircarActivity and closing
 * this screen.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;

/*
销售单信息浏览 更换样机入口
 */
public class SalesInfoActivity extends BaseActivity {


    @ViewInject(R.id.tvmachinetype)
    private TextView tvMachineType;


    @ViewInject(R.id.tvmachinenumber)
    private TextView tvMachineNumber;


    @ViewInject(R.id.tvmachinetdate)
    private TextView tvSalesDate;

    @ViewInject(R.id.tvmachinenetaddr)
    private TextView tvSalesNetAdrr;


    @ViewInject(R.id.tvmachinesalespople)
    private TextView tvSalespople;

    @ViewInject(R.id.tvusername)
    private TextView tvUserName;


    @ViewInject(R.id.tvuserphone)
    private TextView tvUserPhone;


    @ViewInject(R.id.tvusergrade)
    private TextView tvUserGrade;

    @ViewInject(R.id.tvuseraddrr)
    private TextView tvUserAddr;

    /**
     * Parsed in onCreate; when it is null no labels are filled, and onClick treats it as an
     * incomplete order.
     */
    private SaleaRecord saleaRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewInject-annotated TextViews are used right below, so injection has to run before
        // them.
        ViewUtils.inject(this);
        // The overridden onClick below dispatches on clickedViewId after calling super.onClick.
        findViewById(R.id.changeusercar).setOnClickListener(this);
        Intent intent = getIntent();
        String mySaleinfo = intent.getStringExtra("mySaleinfo");
        saleaRecord = SystemUtils.jsonToObject(mySaleinfo, SaleaRecord.class);
        if (saleaRecord!=null){
            // Each label keeps its layout text and gets three spaces plus the value. A null or
            // empty value shows 未知 instead.
            tvMachineType.setText(tvMachineType.getText() + "   " + (saleaRecord.getProduce_name() == null || saleaRecord.getProduce_name().isEmpty() ? "未知" : saleaRecord.getProduce_name()));
            tvMachineNumber.setText(tvMachineNumber.getText() + "   " + (saleaRecord.getSn() == null || saleaRecord.getSn().isEmpty() ? "未知" : saleaRecord.getSn()));
            // A null time becomes 未知, which is exactly two characters long, so the trim check on
            // the next line leaves it intact.
            String saletime = saleaRecord.getCreate_time() == null ? "未知" : saleaRecord.getCreate_time().toString();
            // Drops the last two characters of the time string, e.g. a 21-character value is shown
            // as its first 19 characters.
            if (saletime.trim().length() > 2)
                saletime = saletime.substring(0, saletime.length() - 2);
            tvSalesDate.setText(tvSalesDate.getText() + "   " + saletime);
            tvSalesNetAdrr.setText(tvSalesNetAdrr.getText() + "   " + (saleaRecord.getNetwork_name() == null || saleaRecord.getNetwork_name().isEmpty() ? "未知" : saleaRecord.getNetwork_name()));
            tvSalespople.setText(tvSalespople.getText() + "   " + (saleaRecord.getTrue_name() == null || saleaRecord.getTrue_name().isEmpty() ? "未知" : saleaRecord.getTrue_name()));
            tvUserName.setText(tvUserName.getText() + "   " + (saleaRecord.getCustomer_name() == null || saleaRecord.getCustomer_name().isEmpty() ? "未知" : saleaRecord.getCustomer_name()));
            tvUserPhone.setText(tvUserPhone.getText() + "   " + (saleaRecord.getCustomer_telephone() == null || saleaRecord.getCustomer_telephone().isEmpty() ? "未知" : saleaRecord.getCustomer_telephone()));
            tvUserGrade.setText(tvUserGrade.getText() + "   " + (saleaRecord.getGradename() == null || saleaRecord.getGradename().isEmpty() ? "未知" : saleaRecord.getGradename()));
            tvUserAddr.setText(tvUserAddr.getText() + "   " + (saleaRecord.getCustomer_address() == null || saleaRecord.getCustomer_address().isEmpty() ? "未知" : saleaRecord.getCustomer_address()));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.changeusercar) {
            String machinenumber;
            // A missing record or a null field becomes "", which the blank check below rejects
            // together with whitespace-only values.
            machinenumber = saleaRecord == null || saleaRecord.getSn() == null ? "" : saleaRecord.getSn();
            String machineName;
            machineName = saleaRecord == null || saleaRecord.getProduce_name() == null ? "" : saleaRecord.getProduce_name();
            if (machineName.trim().length() < 1 || machinenumber.trim().length() < 1) {
                toastManager.show( "订单信息不完整");
            } else {
                // Passes false and an empty last argument, then finishes so Back from the next
                // screen does not return here.
                SalesWriterePaircarActivity.launch(this, machineName, machinenumber, false, SystemUtils.objectToJson(saleaRecord),"");
                finish();
            }
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
    }


    /**
     * The caller supplies the JSON string that onCreate parses back into a SaleaRecord.
     */
    public static void launch(Activity activity, String mySaleinfo) {
        Intent intent = new Intent(activity, SalesInfoActivity.class);
        intent.putExtra("mySaleinfo", mySaleinfo);
        activity.startActivity(intent);
    }

    /**
     * Navigation bar with a back button and a title, and no right button.
     */
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.setHasRightButton(false);
        ba.setHasBackButton(true);
        ba.setHasTextViewInNavigationBarMiddle(true);
        ba.setTextViewInNavigationBarStringId(R.string.sales_info_show);
    }
}
