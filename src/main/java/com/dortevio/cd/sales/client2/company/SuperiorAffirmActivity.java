/*
 * Shows a confirmation that places the company whose superior is changing (its name, current
 * superior name and business scope) beside the newly chosen superior company. All of these values
 * are read from the starting intent's extras. Confirming returns the chosen superior's id and
 * displayed name with RESULT_OK, while cancelling finishes without setting a result.
 */
package com.dortevio.cd.sales.client2.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.utils.Debug;

/**
 * 变更直属公司 结果确认Activity
 */
public class SuperiorAffirmActivity extends BaseActivity implements View.OnClickListener{

    private ImageView asaPointIv;
    private TextView asaNameTv;
    private TextView asaCurSuperiorTv;
    private TextView asaCommentTv;

    private ImageView asaSuperiorPointIv;
    private TextView asaSuperiorNameTv;
    private TextView asaSuperiorLeaderTv;
    private TextView asaSuperiorCommentTv;
    private Button asaCancelBtn;
    private Button asaOkBtn;

    /**
     * Read from company_id and superior_company_id. Each stays 0 when the intent lacks that extra.
     */
    private int pid=0;
    private int newPid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView(){
        setContentView(R.layout.activity_superior_affirm);

        setTopBarView(true,null,"更换直属公司",null,null);

        asaPointIv = (ImageView) findViewById(R.id.asa_point_iv);
        asaPointIv.setSelected(true);
        asaNameTv = (TextView) findViewById(R.id.asa_name_tv);
        asaCurSuperiorTv = (TextView) findViewById(R.id.asa_cur_superior_tv);
        asaCommentTv = (TextView) findViewById(R.id.asa_comment_tv);

        asaSuperiorPointIv = (ImageView) findViewById(R.id.asa_superior_point_iv);
        asaSuperiorPointIv.setSelected(true);
        asaSuperiorNameTv = (TextView) findViewById(R.id.asa_superior_name_tv);
        asaSuperiorLeaderTv = (TextView) findViewById(R.id.asa_superior_leader_tv);
        asaSuperiorCommentTv = (TextView) findViewById(R.id.asa_superior_comment_tv);

        asaCancelBtn = (Button) findViewById(R.id.asa_cancel_btn);
        asaCancelBtn.setOnClickListener(this);
        asaOkBtn = (Button) findViewById(R.id.asa_ok_btn);
        asaOkBtn.setOnClickListener(this);

    }

    private void initData(){
        Intent intent = getIntent();
        // Each extra fills exactly one TextView. A missing string extra yields null, which
        // TextView.setText shows as empty text.
        if(intent!=null){

            pid = intent.getIntExtra("company_id",0);
            String name = intent.getStringExtra("company_name");
            asaNameTv.setText(name);

            String pname = intent.getStringExtra("pname");
            asaCurSuperiorTv.setText(pname);

            String business_scope = intent.getStringExtra("business_scope");
            asaCommentTv.setText(business_scope);

            newPid = intent.getIntExtra("superior_company_id",0);
            String superior_company_name = intent.getStringExtra("superior_company_name");
            asaSuperiorNameTv.setText(superior_company_name);

            String superior_leader_name = intent.getStringExtra("superior_leader_name");
            asaSuperiorLeaderTv.setText(superior_leader_name);

            String superior_business_scope = intent.getStringExtra("superior_business_scope");
            asaSuperiorCommentTv.setText(superior_business_scope);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.asa_cancel_btn:
                // Finishing without setResult leaves the result as RESULT_CANCELED, which
                // SuperiorActivity ignores, so the user returns to the company list.
                finish();
                break;
            case R.id.asa_ok_btn:{
                Debug.log();
                Intent intent = new Intent();
                // The name is read back from the TextView, so it is the superior_company_name
                // extra as displayed and is put as a CharSequence. The id is newPid, which is 0 if
                // the extra was absent.
                intent.putExtra("superior_company_name",asaSuperiorNameTv.getText());
                intent.putExtra("superior_company_id",newPid);

                // SuperiorActivity passes this intent on unchanged to its own caller and then
                // finishes.
                setResult(RESULT_OK,intent);
                finish();
                break;
            }
        }
    }
}
