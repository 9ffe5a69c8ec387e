/*
 * Shows one account's details and lets the user change its password, profile, status, superior
 * account and authorised outlet. onCreate reads the launch extras, binds views in initLayout and
 * requests the detail record through GetHttpListData. onEventRunEnd then receives
 * MSG_AccountDetail, keeps the record in accounDetail and fills the screen through
 * showAccountInfo. Each button sets actionState and opens a CustomDialog built by showAlertDialog,
 * whose confirm handler checks the input, builds a query fragment and posts it through getUrlData
 * as HTTPPUT_UserUpdata. Superior and outlet changes first pass through AreaListActivity and come
 * back in onActivityResult, and when MSG_UpdataInfo arrives onEventRunEnd uses the current
 * actionState to update the screen.
 */
package com.dortevio.cd.sales.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.generalutils.MD5Utils;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.manage.entity.net.AccountDetailResult;
import com.dortevio.cd.sales.client.manage.entity.net.GetHttpListData;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountInfoActivity extends BaseActivity implements EventManager.OnEventListener{
    //请求返回码值
    private final static int REQUEST_ACC = 0;
    /**
     * Request codes passed to AreaListActivity.launch. onActivityResult uses them to tell a chosen
     * superior account (REQUEST_ACC) from a chosen outlet (REQUEST_WEB).
     */
    private final static int REQUEST_WEB = 1;
    //用户状态
    private String sstates;
    /**
     * Indexed by the numeric account status: showAccountInfo shows state[status], so 0 is the
     * logged-off label and 1 the normal label, and status changes send that index back as the
     * status parameter.
     */
    private String[] state = {"注销","正常"} ;
    //用户信息界面按键参数
    private TextView down_account;
    private TextView up_account;
    private ImageButton bt_back;
    private Button bt_updata_pwd;
    private Button bt_updata_userinfo;
    private Button bt_updata_status;
    private Button bt_updata_upaccount;

    private String pageId;
    private String title;
    private String userId;//用户id
    private String susername;//用户名需要修改
    private String scellphone;
    private String stelephone;
    private String saddress;
    private String sbeiz;
    private int roleId;//角色id
    private String pId;
    private String pwdMd5;
    /**
     * Label of the status radio button last checked. It starts as the normal label, so confirming
     * the status dialog without picking anything sends no request. Because it is a field, it keeps
     * its value between openings of the status dialog.
     */
    private String stateStr = "正常";
    /**
     * Set to -1 in onCreate and overwritten with 0 or 1 from stateStr before it is sent or used to
     * index state.
     */
    private int accstate ;
    private Button bt_user_webdian;
    private LinearLayout down_rol;
    private GetHttpListData accountDetailData;
    /**
     * Code of the action now in progress (0 password, 1 profile, 2 status, 3 and 4 superior, 5
     * outlet, 6 and 7 logoff prompts). onEventRunEnd reads it when the update reply arrives, so it
     * must not change between posting a request and getting the reply.
     */
    private int actionState;//动作响应状态码值
    //用户详情界面显示信息
    private TextView accountID;
    private TextView user_name;
    private TextView accountpwd;
    private TextView user_beiz;
    private TextView user_cellphone;
    private TextView user_telephone;
    private TextView user_address;
    private TextView user_status;
    private TextView user_role;
    private TextView usertitle;
    private TextView user_webdian;

    /**
     * Detail record from the last MSG_AccountDetail reply. It stays null until that reply arrives;
     * the profile and password dialogs check for this before prefilling.
     */
    private AccountDetailResult accounDetail;
    private String return_accname;
    private String return_truename;
    /**
     * Superior account id chosen in AreaListActivity. The value -1 set in onCreate means none has
     * been chosen yet, and the superior-change branch then falls back to the current parent id.
     */
    private int return_accid;
    private String return_webname;
    private int return_webid;
    private EditText eusername;
    private EditText ebeiz;
    private EditText ecellphone;
    private EditText etelephone;
    private EditText eaddress;
    private TextView tis_waring;
    /**
     * Content view of whichever dialog was opened last. The confirm handler looks up its inputs
     * here, so each Action method assigns it before showing the dialog.
     */
    private View dialogView;
    /**
     * Set by the status branch: true when the account has no child accounts and may be logged off.
     * The logoff confirmation (action 6) sends the status change only when this is true.
     */
    private boolean delflag;

    private static final String TAG = "AccountInfoActivity";

    /** 
     * 
     *<br>功能简述:获得用户修改链接字符窜
     *<br>功能详细描述:
     *<br>注意:
     * @param data
     * @return
     */
    private String getUrlData(String data){
        // Every update goes to the same endpoint, with the account id first and the role id last
        // around the given fragment. For example userId "12", data "&pid=5" and roleId 3 give
        // URL_UpdateAccount + "userid=12&pid=5&role_id=3".
        String urldata = NETurl.URL_UpdateAccount
                + "userid="+userId;
                urldata +=data;
                urldata +="&role_id="+roleId;
        return urldata;
    }

    /**
     * Builds, but does not show, the confirm/cancel dialog used by every action. The callers pick
     * its title and layout, show it themselves and set dialogView before the user can press
     * confirm.
     */
    public CustomDialog.Builder showAlertDialog(int titleId,int DialogLayoutRId,
                                        String tvstring,String veString, final int actionState){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(titleId);
        builder.initDialog(DialogLayoutRId);
        // The handler branches on the actionState parameter captured when the dialog was built,
        // not on the field. A branch that returns early posts nothing. Branches that fall through
        // leave their query fragment in curl, which is wrapped by getUrlData and posted as
        // HTTPPUT_UserUpdata.
        builder.setPositiveButton(tvstring, new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String url ;
                String curl="";
                if(actionState == 0){//修改密码
                    EditText pwd = (EditText) dialogView.findViewById(R.id.dialog_input_pwd);
                    EditText repwd = (EditText) dialogView.findViewById(R.id.dialog_input_grepwd);
                    TextView waring =(TextView)dialogView.findViewById(R.id.dialog_tishi);
                    // Checks run in order: both fields filled, then equal, then at least 6
                    // characters. The first failure writes its warning into the dialog and posts
                    // nothing.
                    if(pwd.getText().toString().isEmpty() || repwd.getText().toString().isEmpty()){
                        waring.setText(R.string.sales_input_pwd);
                        return;
                    }else{
                        if(!pwd.getText().toString().equals(repwd.getText().toString())){
                            waring.setText(R.string.sales_diff_pwd);
                            return;
                        }else{
                            if(pwd.getText().toString().length() < 6){
                                waring.setText(R.string.pass_word_citrol);
                                return;
                            }else{
                                // Only the MD5 digest of the password bytes is sent, and it is
                                // kept in pwdMd5 so onEventRunEnd can store it after the server
                                // accepts the change.
                                pwdMd5 = MD5Utils.getMD5String(pwd.getText().toString().getBytes());
                                curl="&password="+pwdMd5;
                            }
                        }
                    }
                }else if(actionState == 1){//修改用户信息
                    // Name and remark are required, the mobile number is required and must pass
                    // isCellPhone, and the fixed line is optional but must pass isFixedPhone when
                    // given. The values are stored in fields only as they pass, and onEventRunEnd
                    // later copies them to the screen.
                    susername = eusername.getText().toString();
                    if(susername.isEmpty()){
                        tis_waring.setText(R.string.input_true_name_waring);
                        return;
                    }else{
                        sbeiz = ebeiz.getText().toString();
                        if(sbeiz.isEmpty()){
                            tis_waring.setText(R.string.input_beiz_waring);
                            return;
                        }else{
                            if(ecellphone.getText().toString().isEmpty()){
                                tis_waring.setText("手机号码输入不能为空");
                                return;
                            }else{
                                 if(SystemUtils.isCellPhone(ecellphone.getText().toString())){
                                 	scellphone = ecellphone.getText().toString();
                                 	if(!etelephone.getText().toString().isEmpty()){
                                 	    if(SystemUtils.isFixedPhone(etelephone.getText().toString())){
                                 	        stelephone = etelephone.getText().toString();
                                 	    }else{
                                 	    	tis_waring.setText(R.string.input_fixedphone);
                                 	    	return;
                                 	    }
                                 	}else{
                                 		stelephone="";
                                 	}
                                 	saddress = eaddress.getText().toString().trim();
                                 	try {
                                 	    // Name, remark and address are URL-encoded as UTF-8
                                 	    // because they can hold non-ASCII text. The phone numbers
                                 	    // are added as entered, since they have already passed the
                                 	    // phone-format checks.
                                 	    curl="&true_name="+URLEncoder.encode(susername,"utf-8")+"&remark="+URLEncoder.encode(sbeiz,"utf-8")+"&cellphone="+scellphone+"&telephone="+stelephone+"&address="+URLEncoder.encode(saddress,"utf-8");
                                     } catch (UnsupportedEncodingException e) {
                                 	    e.printStackTrace();
                                     }
                                 }else{
                                  	tis_waring.setText("手机号码输入不正确");
                                 	  return;
                                 }
                           }
                      }
                  }
              }else if(actionState == 2){//状态修改
                  // Keeping the normal status closes the dialog without a request. Choosing the
                  // logged-off status never posts from here either: it opens a second confirmation
                  // (action 6), whose wording and delflag depend on whether the account still has
                  // child accounts.
                  if(stateStr.equals(state[0])){
                      accstate = 0;
                  }else if(stateStr.equals(state[1])){
                      accstate =1;
                      dialog.dismiss();
                      return;
                  }
                  if(accounDetail.getChildren_count()>0){
                      delflag =false;
                      dialog.dismiss();
                      ActionCheckLogoff(R.string.dialog_hasacc_ts,6);
                      return;
                  }else{
                      delflag =true;
                      dialog.dismiss();
                      ActionCheckLogoff(R.string.dialog_delete_ts,6);
                      return;
                  }
             }else if(actionState == 3){//更换上级账号
                   // The progress dialog is closed before leaving for AreaListActivity. The choice
                   // returns through onActivityResult with REQUEST_ACC, which then opens the
                   // superior confirmation (action 4).
                   if(accountDetailData != null){
               		    accountDetailData.dismissProgressDialog();
               		}
                   AreaListActivity.launch(AccountInfoActivity.this, userId, pId,"1", "更改账号上级", REQUEST_ACC);
                   dialog.dismiss();
                   return;
              }else if(actionState == 4){//返回上级账号
                   // If no superior was picked (still -1), the current parent id from the detail
                   // record is sent. For example, with return_accid -1 and getPid() 8 the fragment
                   // is "&pid=8".
                   return_accid = return_accid == -1 ? accounDetail.getPid() : return_accid;
                   curl="&pid="+return_accid;
             }else if(actionState == 5){//修改授权网点
                    
             }else if(actionState == 6){//注销账号
                    // Reached from the second confirmation built by the status branch. The status
                    // is sent only when delflag is true, meaning the account had no child
                    // accounts; otherwise the dialog only closes.
                    if(delflag){
                           if(stateStr.equals(state[0])){
                    	       accstate = 0;
                           }else if(stateStr.equals(state[1])){
                    	       accstate =1;
                           }
                             sstates = state[accstate];
                             curl = "&status="+accstate;
                         }else{
                             dialog.dismiss();
                             return;
                    }
                }else if(actionState == 7){
                	// Action 7 is the notice shown after a manager logoff. It only closes.
                	dialog.dismiss();
                	return;
                }
                url = getUrlData(curl);
                // Called before each post from this activity; setPostMessageFlag(true) is set
                // before every HTTPPUT_UserUpdata request.
                accountDetailData.setPostMessageFlag(true);
                accountDetailData.postHttpMessage(url, EventCode.HTTPPUT_UserUpdata);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(veString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

   /**
    * Binds every view and wires the buttons. It must run after setContentView and after pageId and
    * title are read in onCreate, because it uses both.
    */
   private void initLayout(){
       down_rol =(LinearLayout)findViewById(R.id.down_role);
       usertitle =(TextView)findViewById(R.id.itemvalue);
       accountID = (TextView)findViewById(R.id.accountID);
       accountpwd = (TextView)findViewById(R.id.accountpwd);
       user_name = (TextView)findViewById(R.id.user_name);
       user_beiz = (TextView)findViewById(R.id.user_beiz);
       user_cellphone =(TextView)findViewById(R.id.user_cellphone);
       user_telephone= (TextView)findViewById(R.id.user_telephone);
       user_address = (TextView)findViewById(R.id.user_address);
       user_status = (TextView)findViewById(R.id.user_status);
       user_role = (TextView)findViewById(R.id.user_role);
       user_webdian =(TextView)findViewById(R.id.user_webdian);
       up_account = (TextView)findViewById(R.id.up_account);
       down_account = (TextView)findViewById(R.id.down_account);
       bt_back = (ImageButton)findViewById(R.id.bt_back);
       bt_updata_pwd =(Button)findViewById(R.id.updata_pwd);
       bt_updata_userinfo =(Button)findViewById(R.id.updata_userinfo);
       bt_updata_status =(Button)findViewById(R.id.updata_status);
       bt_updata_upaccount =(Button)findViewById(R.id.updata_upaccount);
       bt_user_webdian =(Button)findViewById(R.id.bt_user_webdian);
       bt_updata_pwd.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ActionUpdateUserPwd();
           }
       });
       bt_updata_userinfo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ActionUpdateUserInfo();
           }
       });
       bt_updata_status.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ActionUpdateUserStates();
           }
       });
       bt_user_webdian.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The outlet change does not use a dialog. It sets actionState to 5 directly, so
               // the MSG_UpdataInfo reply for the request built in onActivityResult is shown as an
               // outlet name.
               actionState = 5;
               // 修改授权网点
                   if(accountDetailData != null){
               		    accountDetailData.dismissProgressDialog();
               		}
                   // The "4" argument here and the "1" used for superior changes are passed
                   // through to AreaListActivity unchanged, and REQUEST_WEB routes its result to
                   // the outlet branch of onActivityResult.
                   AreaListActivity.launch(AccountInfoActivity.this, userId, pId,"4", "修改授权网点", REQUEST_WEB);

           }
       });
       bt_updata_upaccount.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ActionUpdateUserUp();
           }
       });
       bt_back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   // Always reports RESULT_OK with an empty intent, the same as the hardware back key
        	   // in onKeyDown.
        	   Intent intent = new Intent();
               setResult(Activity.RESULT_OK, intent);
               AccountInfoActivity.this.finish();
           }
       });
       if(pageId.equals("0")){//说明是登录进来的页面
      	  // Opened for the logged-in user's own account, this page does not offer status or
      	  // superior changes.
      	  bt_updata_status.setVisibility(View.GONE);
      	  bt_updata_upaccount.setVisibility(View.GONE);
       }
       usertitle.setText(title);
}

    /**
     * Starts the screen for one account. The extra keys must match those read in onCreate; roleId
     * is sent back on every update, and pageid "0" marks the logged-in user's own account.
     */
    public static void launch(Activity activity,String userid,int roleId,
    		String pid,String title,String pageid){
        Intent intent = new Intent(activity,AccountInfoActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("roleId", roleId);
        intent.putExtra("pid", pid);
        intent.putExtra("title", title);
        intent.putExtra("pageid", pageid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountinfoshowactivity);
        // Both start at -1 so that a missing choice can be detected: return_accid -1 makes the
        // superior branch fall back to the current parent id.
        accstate = -1;
        return_accid = -1;
        Intent intent = getIntent();
        if(intent !=null){
            userId = intent.getStringExtra("userid");
            roleId = intent.getIntExtra("roleId", 0);
            pId = intent.getStringExtra("pid");
            title = intent.getStringExtra("title");
            pageId = intent.getStringExtra("pageid");
        }
             initLayout();
             // The detail request goes out as soon as the screen is built. Until its
             // MSG_AccountDetail reply fills accounDetail, the dialogs that read the record have
             // no data.
             String url = NETurl.URL_Account+"userid="+userId;
             accountDetailData = new GetHttpListData(AccountInfoActivity.this,toastManager);
             accountDetailData.postHttpMessage(url, EventCode.HTTPPUT_UserDetail);
        }
    
    
    @Override
    protected void onStop() {
		// Closes any progress dialog from a pending request so it does not stay up while the
		// screen is hidden.
		if(accountDetailData != null){
			accountDetailData.dismissProgressDialog();
		}
		super.onStop();
	}
    
   /**
    * 
    *<br>功能简述:修改密码操作
    *<br>功能详细描述:
    *<br>注意:
    */
   public void ActionUpdateUserPwd(){
       actionState =0;
       // Passes action 0 both to the field, read later by onEventRunEnd, and to the builder, read
       // by the confirm handler.
       CustomDialog.Builder builder =showAlertDialog(R.string.dialog_pwd_title,
               R.layout.dialog_updatepwd_layout,"修改",null,0);
       dialogView = builder.DialogView();
       TextView waringText =(TextView)dialogView.findViewById(R.id.title_warning);
       if(accounDetail != null){
           // The account's username fills both placeholders of the prompt. It is skipped if the
           // detail reply has not arrived yet.
           waringText.setText(getString(R.string.dialog_pwd_info,accounDetail.getUsername(),accounDetail.getUsername()));
       }
       builder.create().show();
   }
   
   /**
    * 
    *<br>功能简述:修改用户信息
    *<br>功能详细描述:
    *<br>注意:
    */
   public void ActionUpdateUserInfo(){
	   actionState =1;
	   CustomDialog.Builder builder =showAlertDialog(R.string.dialog_title_beiz,
                     R.layout.dialog_updateusername_layout,"修改",null,1);
	   dialogView = builder.DialogView();
	   eusername =(EditText)dialogView.findViewById(R.id.dialog_input_username);
	   ebeiz =(EditText)dialogView.findViewById(R.id.dialog_input_beiz);
	   ecellphone =(EditText)dialogView.findViewById(R.id.dialog_input_cellphone);
	   etelephone =(EditText)dialogView.findViewById(R.id.dialog_input_telephone);
	   eaddress=(EditText)dialogView.findViewById(R.id.dialog_input_address);
	   tis_waring=(TextView)dialogView.findViewById(R.id.dialog_tishi);
       if(accounDetail != null){
    	   // Prefills from the values shown on screen rather than the record, so earlier edits
    	   // made in this session are kept. The caret is placed at the end of the name.
    	   eusername.setText(user_name.getText().toString());
    	   eusername.setSelection(user_name.getText().toString().length());
    	   ebeiz.setText(user_beiz.getText().toString());
    	   ecellphone.setText(user_cellphone.getText().toString());
    	   etelephone.setText(user_telephone.getText().toString());
    	   eaddress.setText(user_address.getText().toString());
    	   TextView  ewaring =(TextView)dialogView.findViewById(R.id.title_warning);
    	   ewaring.setText(getString(R.string.dialog_userinfo_ts,accounDetail.getUsername()));
       }

       ecellphone.addTextChangedListener(new TextWatcher(){
    	   
              @Override
              public void onTextChanged(CharSequence s, int start, int before,int count) {
          	
              }
	  
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
              }
	 
              @Override
              public void afterTextChanged(Editable edt){
		        try{
		            String temp =edt.toString();
		            // Checks the format only once exactly 11 characters are entered, so a partly
		            // typed number shows no warning. The warning is cleared as soon as a valid
		            // number is entered.
		            if(temp.length() == 11){
		        	    if(!SystemUtils.isCellPhone(ecellphone.getText().toString())) {
		        		    tis_waring.setText(R.string.intput_phone_waring);
		        	    }else{
		        		    tis_waring.setText("");
		        	    }
		            }
		        }catch(Exception e) {	   }
	 
	         }
       });
	   
       eusername.addTextChangedListener(new TextWatcher() {

	     @Override
	     public void onTextChanged(CharSequence s, int start, int before,int count) {
		 
		     String editable  = eusername.getText().toString();
		     // Characters removed by SystemUtils.stringFilter are stripped as the user types.
		     // Setting the text fires this listener again, and the repeat stops once a pass finds
		     // nothing to strip.
		     String str = SystemUtils.stringFilter(editable.toString());

		     if (!editable.equals(str)){
			     eusername.setText(str);
			     //设置新的光标所在位置  
			     eusername.setSelection(str.length());
		     }
	     }

	     @Override
	     public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	     }

	     @Override
	     public void afterTextChanged(Editable edt){
	     }
	 
       });
     
       ebeiz.addTextChangedListener(new TextWatcher() {

	      @Override
	      public void onTextChanged(CharSequence s, int start, int before,int count) {
		
		      String editable  = ebeiz.getText().toString();
		      // Same filtering as the name field, applied to the remark.
		      String str = SystemUtils.stringFilter(editable.toString());

		      if (!editable.equals(str)){
			      ebeiz.setText(str);
			      //设置新的光标所在位置  
			      ebeiz.setSelection(str.length()); 
		      }
	      }

	      @Override
	      public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	      }

	      @Override
	      public void afterTextChanged(Editable edt){
	      }
	  
       });
     
       builder.create().show();
  }
     
   /**
    * 
    *<br>功能简述:修改账号状态
    *<br>功能详细描述:
    *<br>注意:
    */
   public void ActionUpdateUserStates(){
       actionState =2;
       CustomDialog.Builder builder =showAlertDialog(R.string.dialog_title_states,R.layout.dialog_accountstate_layout,"修改",null,2);
       dialogView = builder.DialogView();
       // The dialog is shown before the radio listener is attached, so stateStr tracks only the
       // choices made after it opens and otherwise keeps its previous value.
       builder.create().show();
       RadioGroup radiogroup =(RadioGroup)dialogView.findViewById(R.id.radioGroup);
       radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
                   int radioButtonId = group.getCheckedRadioButtonId();
                   RadioButton rb = (RadioButton)dialogView.findViewById(radioButtonId);
                   // Stores the button's label, not its id. The confirm handler compares this
                   // label with the entries of state to find the status code.
                   stateStr = rb.getText().toString();
           }
       });
   }
   
   /**
    * 
    *<br>功能简述:修改账号上级
    *<br>功能详细描述:
    *<br>注意:
    */
   public void ActionUpdateUserUp(){
       actionState = 3;
       CustomDialog.Builder builder =showAlertDialog(R.string.title_alert,
               R.layout.dialog_prompt_layout,"修改",null,3);
       dialogView = builder.DialogView();
	   // Hides the extra hint line and shows the current account, its current superior and the
	   // prompt to change it. The names come from accounDetail.
	   dialogView.findViewById(R.id.tis_text).setVisibility(View.GONE);
       TextView curtext = (TextView)dialogView.findViewById(R.id.account_text);
       curtext.setText(getString(R.string.dialog_account_text,accounDetail.getUsername(),accounDetail.getTrue_name()));
       TextView text = (TextView)dialogView.findViewById(R.id.reaccount_text);
       text.setText(getString(R.string.dialog_upaccount_text,accounDetail.getP_username(),accounDetail.getP_truename()));
       TextView tstring = (TextView)dialogView.findViewById(R.id.shoum_text);
       tstring.setText(getString(R.string.dialog_updata_upaccount,accounDetail.getP_truename()));
       builder.create().show();
   }
   
   /**
    * Second step of a superior change, opened by onActivityResult after an account is chosen. It
    * shows the chosen account from return_accname and return_truename, and confirming sends
    * "&pid=" with return_accid (action 4).
    */
   public void ActionUpdateUserReturn(){
	    actionState = 4;
 	    CustomDialog.Builder builder =showAlertDialog(R.string.title_alert,
 	    		R.layout.dialog_prompt_layout,"修改",null,4);
 	    dialogView = builder.DialogView();
        TextView curtext = (TextView)dialogView.findViewById(R.id.account_text);
    	curtext.setText(getString(R.string.dialog_account_text,accounDetail.getUsername(),accounDetail.getTrue_name()));
        TextView text = (TextView)dialogView.findViewById(R.id.reaccount_text);
        text.setText(getString(R.string.dialog_upaccount_text,return_accname,return_truename));
        TextView tstring = (TextView)dialogView.findViewById(R.id.shoum_text);
        tstring.setText(getString(R.string.dialog_updata_text,return_accname,return_truename));
        builder.create().show();
 }
   
   /**
    * 
    *<br>功能简述:账户是否可注销操作
    *<br>功能详细描述:
    *<br>注意:
    */
   public void  ActionCheckLogoff(int tisId,int State){
	   actionState = State;
       CustomDialog.Builder builder =showAlertDialog(R.string.title_alert,
               R.layout.dialog_prompt_layout,"确定",null,State);
       dialogView = builder.DialogView();
	   dialogView.findViewById(R.id.account_text).setVisibility(View.GONE);
	   dialogView.findViewById(R.id.tis_text).setVisibility(View.GONE);
	   dialogView.findViewById(R.id.reaccount_text).setVisibility(View.GONE);
	   TextView tstring = (TextView)dialogView.findViewById(R.id.shoum_text);
	   tstring.setText(tisId);
	   builder.create().show();
   }
   
   /**
    * 
    *<br>功能简述:显示用户账户详情
    *<br>功能详细描述:
    *<br>注意:
 * @param result 
    */
   @SuppressWarnings("deprecation")
   public void showAccountInfo(AccountDetailResult result){
       accountID.setText(result.getUsername());
       // The password is never shown; a fixed mask stands in for it.
       accountpwd.setText("******");
       user_name.setText(result.getTrue_name());
       user_beiz.setText(result.getRemark());
       user_cellphone.setText(result.getCellphone() == null?"":result.getCellphone());
       user_telephone.setText(result.getTelephone() == null?"":result.getTelephone());
       user_address.setText(result.getAddress() == null ? "" :result.getAddress());
       // The status code indexes state directly, so it is expected to be 0 or 1.
       user_status.setText(state[result.getStatus()]);
       user_role.setText(result.getRole_name());
       // Only this role name shows the outlet button and its network name and hides down_rol. For
       // other roles the outlet field shows a red placeholder message instead.
       if(result.getRole_name().equals("导购员")){
    	   bt_user_webdian.setVisibility(View.VISIBLE);
    	   down_rol.setVisibility(View.GONE);
           user_webdian.setText(result.getNetwork_name());
       }else{
           user_webdian.setText(R.string.account_info_webtis);
           user_webdian.setTextColor(getResources().getColor(R.color.red));
       }
       up_account.setText(getString(R.string.webinfo_man_text,result.getP_username(),result.getP_truename()));
       // Shows the number of child accounts, the same count the status branch checks before it
       // allows a logoff.
       down_account.setText(""+result.getChildren_count());
   }

    @Override
    public void onEventRunEnd(Event uiEvent) {
	    AccountDetailResult resultInfo = null;
        // Two replies are handled: the detail load, which stores and shows the record, and an
        // update success, whose screen change depends on actionState. Any other event code is
        // ignored.
        if(uiEvent.getEventCode() == EventCode.MSG_AccountDetail ){
            resultInfo = accountDetailData.getAccounDetail();
            accounDetail =resultInfo;
            showAccountInfo(resultInfo);
        }else if(uiEvent.getEventCode() == EventCode.MSG_UpdataInfo){
        	Log.v(TAG, "---------------MSG_UpdataInfo------------");
        	switch(actionState){
        	case 0:
        		// Only for the user's own account (pageId "0"), the new password digest replaces
        		// the stored "userPassword" preference.
        		if(pageId.equals("0")){
        			if(!pwdMd5.isEmpty()){
        				SharedPreferences.Editor ed = BaseApplication.getDefaultSharedPreferences().edit();
        				ed.putString("userPassword", pwdMd5);
        				ed.commit();
        			}
        		}
        		break;
        	case 1:
        		user_name.setText(susername);
        		user_beiz.setText(sbeiz);
        		user_cellphone.setText(scellphone);
        	    user_telephone.setText(stelephone);
        		user_address.setText(saddress);
        		break;
        	case 6:
        		// After a logoff, a manager whose detail reply reported outlets gets a notice
        		// (action 7) and stays on the screen. Otherwise the screen closes with RESULT_OK.
        		if(accountDetailData.isHaveWebnameFlag() && user_role.getText().toString().equals("管理员")){
        			ActionCheckLogoff(R.string.dialog_hasweb_ts,7);
        			break;
        		}
        		Intent intent = new Intent();
        		setResult(Activity.RESULT_OK, intent);
        		AccountInfoActivity.this.finish();
        		break;
        	// Both superior-change codes show the chosen account. In practice the request is sent
        	// under action 4, because ActionUpdateUserReturn resets the field before it is posted.
        	case 3:
        		up_account.setText(getString(R.string.webinfo_man_text,return_accname,return_truename));
        		break;
        	case 4:
        		up_account.setText(getString(R.string.webinfo_man_text,return_accname,return_truename));
        		break;
        	case 5:
        		user_webdian.setText(return_webname);
        		break;
        	}
        }
    }
      
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Builds a full profile update from the loaded record plus the chosen outlet id. Null or
        // empty fields are sent as empty strings, and text fields are encoded like the profile
        // dialog's. For example, outlet id 7 ends the fragment with "&network_id=7" before
        // getUrlData adds userid and role_id.
        if(requestCode ==REQUEST_WEB && resultCode ==RESULT_OK){
        	actionState = 5;
        	// The returned id comes as a string and is parsed to an int, so it must be numeric.
        	// The name is kept for display after the server confirms.
        	return_webid =Integer.parseInt(data.getStringExtra("return_id"));
        	return_webname = data.getStringExtra("return_name");
        	String url="";
        	String trueName =accounDetail.getTrue_name();
        	if(TextUtils.isEmpty(trueName)){
        	   trueName ="";
        	}
        	url +="&true_name="+encodeUTF(trueName);
        	String remark =accounDetail.getRemark();
        	if(TextUtils.isEmpty(remark)){
        		remark ="";
        	}
        	url +="&remark="+encodeUTF(remark);
        	String cellphone =accounDetail.getCellphone();
        	if(TextUtils.isEmpty(cellphone)){
        		cellphone ="";
        	}
        	url +="&cellphone="+cellphone;
        	String telephone =accounDetail.getTelephone();
        	if(TextUtils.isEmpty(telephone)){
         		telephone ="";
         	}
         	url +="&telephone="+telephone;
         	String address =accounDetail.getAddress();
        	if(TextUtils.isEmpty(address)){
        		address ="";
        	}
        	url +="&address="+encodeUTF(address);
        	
        	url +="&network_id="+return_webid;
        	url = getUrlData(url);
            accountDetailData.setPostMessageFlag(true);
            accountDetailData.postHttpMessage(url, EventCode.HTTPPUT_UserUpdata);
            Log.v(TAG, "--------------return_webid ="+return_webid+"    return_webname ="+return_webname);
        }else if(requestCode ==REQUEST_ACC && resultCode ==RESULT_OK){
        	
        	// Stores the chosen superior and opens the confirmation, which then posts "&pid=" with
        	// this id. Nothing is sent until the user confirms.
        	return_accid =Integer.parseInt(data.getStringExtra("return_id"));
        	return_accname = data.getStringExtra("return_name");
        	return_truename = data.getStringExtra("return_truename");
        	ActionUpdateUserReturn();
        	Log.v(TAG, "--------------return_accid ="+return_accid+"     return_accname ="+return_accname+
        			"    "+return_truename);
        }
    }
    
    @Override
    protected void onInitAttribute(BaseAttribute ba) {
    	super.onInitAttribute(ba);
    	// This screen has its own back button in the layout, so the navigation bar is turned off.
    	ba.setHasNavigationBar(false);
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with RESULT_OK, the same as the back button. Other keys
        // return false and are not handled here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        	AccountInfoActivity.this.finish(); 
        	return true;
        }
        return false;
  }
 }
