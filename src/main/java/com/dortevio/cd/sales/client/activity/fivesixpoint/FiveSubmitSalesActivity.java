/*
 * Records the sale of one machine against a chosen sales network point and that point's linked
 * account, with optional customer name, phone, grade and address. The machine's number and name
 * come from the Intent. onCreate fills the network fields from an optional networkInfo extra,
 * wires the click handlers and requests the grade list. onClick validates the form, then either
 * submits through submitSalesInfo or edits an existing record through modWrtyCard. Each request is
 * posted on AndroidEventManager as a URL of query parameters, and onEventRunEnd handles the reply;
 * picker screens report back through onActivityResult, which sets the same ids and fields the
 * submit path reads.
 */
package com.dortevio.cd.sales.client.activity.fivesixpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cdnoah.jeson.ViewUtils;
import com.cdnoah.jeson.view.annotation.ViewInject;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.NETurl;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client.activity.BaseActivity;
import com.dortevio.cd.sales.client.activity.ChooseAddrAndSaleUserActivity;
import com.dortevio.cd.sales.client.activity.ChooseAddressActivity;
import com.dortevio.cd.sales.client.activity.MachineNumberBindActivity;
import com.dortevio.cd.sales.client.entity.Gradeinfo;
import com.dortevio.cd.sales.client.entity.SaleaRecord;
import com.dortevio.cd.sales.client.entity.fivesixpoint.GFiveNetwokList;
import com.dortevio.cd.sales.client.entity.net.HttpDataNull;
import com.dortevio.cd.sales.client.entity.net.LoginResult;
import com.dortevio.cd.sales.client.entity.net.httpGetGrade;
import com.dortevio.cd.sales.client.event.CallbackEvent;
import com.dortevio.cd.sales.client.event.Event;
import com.dortevio.cd.sales.client.event.EventCode;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.utils.BaseAttribute;
import com.dortevio.cd.sales.client.view.KeyValueSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FiveSubmitSalesActivity extends BaseActivity {

	/**
	 * When false, the yxb_flag parameter and the machine-number check in modWrtyCard are skipped;
	 * both need this flag and the cbYxb checkbox to be true.
	 */
	private boolean Yxb_Contrl = false;
	@ViewInject(R.id.tnmachinaname)
	private TextView tvMachinaName;

	@ViewInject(R.id.tnmachinanumber)
	private TextView tvMachinaNO;

	@ViewInject(R.id.schoolhead)
	private TextView schoolHead;

	@ViewInject(R.id.schoolname)
	private TextView schoolName;

	@ViewInject(R.id.tvcustomer_name)
	private EditText editName;

	@ViewInject(R.id.tvcustomer_telephon)
	private EditText editCall;

	@ViewInject(R.id.tvgradeid)
	private EditText editGrade;

	@ViewInject(R.id.tvcustomer_address)
	private EditText editAddre;

	@ViewInject(R.id.tvsalestype)
	private EditText editSalesType;

	@ViewInject(R.id.btncommitsales)
	private Button btncommit;

	@ViewInject(R.id.btnchanagesales)
	private Button btnchaageCar;

	@ViewInject(R.id.cbreadedyouxuebang)
	private CheckBox cbYxb;

	/**
	 * Filled by the grade list reply; while it is null, tapping the grade picker sends the request
	 * again instead of opening a list.
	 */
	private List<Gradeinfo> gradeinfos = null;
	/**
	 * Id of the chosen grade, -1 meaning none; it is sent only when editGrade has text, and the
	 * grade reply clears editGrade if no name matches.
	 */
	private int gradeid = -1;
	/**
	 * Overwritten in onCreate with the current user's id; a non-empty value is one of the
	 * conditions that shows the user and network pickers.
	 */
	private String adminIdStr = "";

	private String UserAndNetAddr = "";
	@ViewInject(R.id.rladminChooseuser)
	private RelativeLayout RLuserChoose;
	private boolean isAdmin = false;

	@ViewInject(R.id.tvadminChooseuser)
	private EditText editUserName;

	@ViewInject(R.id.rladminChooseuseraddr)
	private RelativeLayout RLNetAddrrChoose;

	@ViewInject(R.id.tvadminChooseuseraddr)
	private EditText editUserNetAddre;

	/**
	 * Account and network-point ids sent as userid and netword_id on submit; commit refuses to
	 * proceed while either is empty.
	 */
	private String otherUserId = "";
	private String otherUserNetId = "";

	private static final int REQUEST_NETWORK_INFO = 110;

	private SharedPreferences sp;
	/**
	 * The address picker and ChooseAddrAndSaleUserActivity both use request code 0, so these flags
	 * record which picker was opened.
	 */
	private boolean isChooseUser = false;
	private boolean isChooseAddr = false;

	private boolean isSales;
	private LoginResult loginResult;
	/**
	 * Uppercased and tested by checkOldMachineNumberError before an edit is sent.
	 */
	private String machine_no;
	private SaleaRecord saleaRecord;
	/**
	 * Machine number from the myMachineNO extra; sent as sn on submit and handed to
	 * MachineNumberBindActivity.
	 */
	private String thisNumber;
	private boolean oldMachineNumberError = false;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Lets onEventRunEnd close this screen when a MSG_BIND_MACHINE_END event is posted.
        AndroidEventManager.getInstance().addEventListener(EventCode.MSG_BIND_MACHINE_END, this,false);
   	
        // When loginResult is null, submit omits the sn, userid, netword_id and adminid
        // parameters, and modWrtyCard sends nothing.
        loginResult = SystemUtils.jsonToObject(BaseApplication.getDefaultSharedPreferences().getString("KEY_userallInfo", "").toString(), LoginResult.class);
        	
        Intent intent = this.getIntent();
	
         GFiveNetwokList.FiveNetwork networkInfo = (GFiveNetwokList.FiveNetwork) intent.getSerializableExtra("networkInfo");
         
        thisNumber = intent.getStringExtra("myMachineNO");
        String Themachine = intent.getStringExtra("myMachineName");
        adminIdStr = intent.getStringExtra("adminUserId");   
        
        // The adminUserId extra read just above is replaced by the current user's id, so the value
        // passed to launch has no effect here.
        adminIdStr = getGUser().userid + "";
        
        UserAndNetAddr = intent.getStringExtra("alluserAndNetaddr");
        // Likewise replaced by a fixed non-empty value, so the admin check below depends only on
        // adminIdStr and isSales.
        UserAndNetAddr = "Recording";
        isSales = intent.getBooleanExtra("myMachinesales", false);
        
        // Without a networkInfo extra the account and network ids stay empty until picked, and
        // commit stops at its first check. launch does not put this extra.
        if (networkInfo != null ) {

        	this.schoolHead.setText(networkInfo.schoolHead);
        	this.schoolName.setText(networkInfo.schoolName);
        	this.editUserNetAddre.setText(networkInfo.name);
        	this.editUserName.setText(networkInfo.trueName);
        	this.otherUserId = networkInfo.accountId;
        	this.otherUserNetId = networkInfo.id + "";
        	
        	
        }
         
        
        // Example: user id 12 with myMachinesales true gives adminIdStr "12", so isAdmin is set
        // and both picker rows are shown; with myMachinesales false the rows keep their layout
        // visibility.
        if (adminIdStr != null && !TextUtils.isEmpty(adminIdStr) && adminIdStr.length() > 0 && UserAndNetAddr.length() > 0 && isSales) {
        	isAdmin = true;
        	this.RLuserChoose.setVisibility(RelativeLayout.VISIBLE);
        	this.RLNetAddrrChoose.setVisibility(RelativeLayout.VISIBLE);
        }
        

       // Appends to the label text already set in the layout: the label, two spaces, then the
       // machine name.
       this.tvMachinaName.setText(tvMachinaName.getText() + "  " + Themachine);
       this.tvMachinaNO.setText(tvMachinaNO.getText().toString() + "  " + thisNumber);
       
       
       this.btncommit.setOnClickListener(this);
       this.btnchaageCar.setOnClickListener(this);
       this.findViewById(R.id.imggetgrade).setOnClickListener(this);
       this.findViewById(R.id.imgadminChooseuseraddr).setOnClickListener(this);
       this.findViewById(R.id.imgsalestype).setOnClickListener(this);
       this.findViewById(R.id.imggetuser_address).setOnClickListener(this);
       // Removing the key listener makes these fields read-only. Grade and sales type then change
       // only through their dialogs, and the network fields only through picker results.
       this.editGrade.setKeyListener(null);
       this.editGrade.setOnClickListener(this);
       this.editSalesType.setKeyListener(null);
       this.editSalesType.setOnClickListener(this);
       this.editUserNetAddre.setKeyListener(null);
       this.editUserName.setKeyListener(null);
       // Requests the grade list at once; the reply fills gradeinfos in onEventRunEnd.
       this.getGradeInfo();
       
	}

	/**
	 * Id chosen in showSalesTypeDialog, either "4" or "5", and sent as type on submit; it is null
	 * until chosen, and commit stops while it is empty.
	 */
	private String salesType;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// clickedViewId comes from BaseActivity. The commit checks run in order and stop at the
		// first failure, so the toast names the earliest missing piece.
		if (clickedViewId == R.id.btncommitsales) {
			
			if (TextUtils.isEmpty(otherUserNetId)) {
				toastManager.show("请先选择销售网点");
				return;
			}
			
			if (TextUtils.isEmpty(otherUserId)) {
				toastManager.show("所选网点没有关联导购员");
				return;
				
			}
			
			if (TextUtils.isEmpty(salesType)) {
				toastManager.show("请选择销售类型");
				return;
				
			}
			
			// The name charset check applies only to a non-empty trimmed name; an empty name
			// passes here and is caught by the completeness check below.
			if (editName.getText().toString().trim().length() > 0 && !SystemUtils.isChineseAndEnglish(editName.getText().toString().trim())) {
				toastManager.show(R.string.name_china_english);
				return;
			}
			
			// If any of the four customer fields is empty, a prompt opens instead of submitting,
			// and onPromptDialogPositionBtnClick submits the fields as they are. Only length is
			// tested, so a field of spaces counts as filled here but is later left out of the URL.
			if (editName.getText().toString().length() < 1 || editCall.getText().toString().length() < 1 || editGrade.getText().toString().length() < 1 || editAddre.getText().toString().length() < 1) {
				showPromptDialog(true, R.string.title_not_all_message, R.string.go_on_sales, R.string.write_car);
				
			} else {
				// The grade id is sent only when editGrade shows a name; editGrade is read-only
				// and gets its text only from the grade dialog.
				submitSalesInfo(editName.getText().toString(), editCall.getText().toString(), editGrade.getText().toString().length() > 0? gradeid + "":"", editAddre.getText().toString());
			}
		} else if (clickedViewId == R.id.imggetuser_address) {
			isChooseAddr = true;
			Intent intent = new Intent(FiveSubmitSalesActivity.this, ChooseAddressActivity.class);
			intent.putExtra("myaddressstr", editAddre.getText().toString());
			// Request code 0 is shared with ChooseUserOrAddr; the isChooseAddr flag set above
			// tells onActivityResult which result this is.
			startActivityForResult(intent, 0);
		} else if (clickedViewId == R.id.btnchanagesales) {
			if (editName.getText().toString().trim().length() > 0 && !SystemUtils.isChineseAndEnglish(editName.getText().toString().trim())) {
				toastManager.show(R.string.name_china_english);
				return;
			}

			// saleaRecord supplies the id of the record being edited; without it or a login, this
			// button does nothing after the name check.
			if (loginResult != null && saleaRecord != null) {
				modWrtyCard(saleaRecord.getId() + "", editName.getText().toString(), editCall.getText().toString(), editGrade.getText().toString().length() > 0? gradeid + "":"", editAddre.getText().toString());
			}
			
		} else if (clickedViewId == R.id.imggetgrade || clickedViewId == R.id.tvgradeid) {
			if (gradeinfos != null) {
				int sizeGrade = gradeinfos.size();
				if (sizeGrade > 0) {
					String nameString = "";
					for (Gradeinfo gradeinfo : gradeinfos) {						
						nameString = nameString + "##" + gradeinfo.getGradeName();
					}
					
					// Names are joined with "##" and the leading separator is dropped before
					// splitting. For example, grades A and B give "##A##B", then "A##B", then {A,
					// B}. Positions must match gradeinfos for the get(which) lookups below, which
					// holds only while no grade name contains "##".
					String[] myGradeStri = nameString.substring(2).split("##");
					
					 new AlertDialog.Builder(this).setTitle(R.string.choose_user_grade)
				       .setIcon(android.R.drawable.ic_dialog_info)
				      .setSingleChoiceItems(myGradeStri, 0, 
				        new DialogInterface.OnClickListener() {

				         public void onClick(DialogInterface dialog, int which) {
				          dialog.dismiss();
				          // The preselected first item sets nothing; gradeid changes only when an
				          // item is tapped.
				          gradeid = gradeinfos.get(which).getGradeId();
				          editGrade.setText(gradeinfos.get(which).getGradeName());
				          		         }		         
				        }
				       ).show();
				}
			} else {
				// No reply is stored yet, so the list is requested again; a later tap opens the
				// dialog once gradeinfos is filled.
				getGradeInfo();
			}
		} else if (clickedViewId == R.id.imgadminChooseuser || clickedViewId == R.id.tvadminChooseuser) {
			isChooseUser = true;
			ChooseUserOrAddr(true);
		} else if (clickedViewId == R.id.imgadminChooseuseraddr) {
			Intent intent = new Intent(FiveSubmitSalesActivity.this, FiveNetworkListActivity.class);
			intent.putExtra("pageType", 1);
			// The result returns with REQUEST_NETWORK_INFO and is handled first in
			// onActivityResult.
			startActivityForResult(intent, REQUEST_NETWORK_INFO);
		}else if (clickedViewId == R.id.tvsalestype || clickedViewId == R.id.imgsalestype) {
			showSalesTypeDialog();
		}
	}
	
	 protected void showSalesTypeDialog() {
    	// 弹出销售类型选择对话框
    	ArrayList<HashMap<String, String>> mapData = new ArrayList<HashMap<String, String>>();
    	String[] stringAray = new String[] { "教具出货", "转化用户" };
    	for (int i = 0; i < stringAray.length; i++) {
    		HashMap<String, String> map = new HashMap<String, String>();
			// Ids start at 4, so the first label maps to "4" and the second to "5"; the chosen id
			// becomes salesType.
			map.put("id", (i + 4) + "");
			map.put("name", stringAray[i]);
			mapData.add(map);
    	}
    	KeyValueSelectDialog dialog = new KeyValueSelectDialog(FiveSubmitSalesActivity.this, mapData);
    	dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {

    		@Override
    		public void onClicked(Dialog dialog, String id, String name) {
				// Stored for the type parameter; the label is shown in the read-only
				// editSalesType.
				salesType = id;
				editSalesType.setText(name);

				dialog.dismiss();
    		}
    	});

    	dialog.show();
    }

	@Override
	protected void onPromptDialogPositionBtnClick() {
		promptDialog.dismiss();
		// Submits without the completeness check; submitSalesInfo leaves empty fields out of the
		// URL.
		submitSalesInfo(editName.getText().toString(), editCall.getText().toString(), editGrade.getText().toString().length() > 0? gradeid + "":"", editAddre.getText().toString());
	}
	
	private void modWrtyCard(String saleid, String customer_name, String customer_telephone,  String gradeid, String customer_address) {
		
		// An empty phone is allowed, but a non-empty one must pass isCellPhone; a failure stops
		// before any dialog or request.
		if (customer_telephone.trim().length() > 0 && !SystemUtils.isCellPhone(customer_telephone.trim())) {
			toastManager.show(R.string.phone_type_wrong);
			return;
		}
		if (loginResult != null) {
			showProgressDialog(null, R.string.userlogining);
			String urlString = NETurl.URL_ModWrtyCard;

            urlString += "id=";
            urlString += saleid;
            
            urlString += "&";
            urlString += "adminid=";
            // For an edit, adminid and userid both carry the logged-in user's id.
            urlString += loginResult.getUserid();

            urlString += "&";
            urlString += "userid=";
            urlString += loginResult.getUserid();
			
			// Optional fields are added only when their trimmed value is non-empty. Name and
			// address go through SystemUtils.getUTF8, while phone and grade id are appended as
			// they are.
			if (customer_name.trim().length() > 0) {
				urlString += "&";
				urlString += "customer_name=";
				urlString += SystemUtils.getUTF8(customer_name);
			}
			
			if (customer_telephone.trim().length() > 0) {
				urlString += "&";
				urlString += "customer_telephone=";
				urlString += customer_telephone;
			}
			
			if (gradeid.trim().length() > 0) {
				urlString += "&";
				urlString += "gradeid=";
				urlString += gradeid;
			}
			
			if (customer_address.trim().length() > 0) {
				urlString += "&";
				urlString += "customer_address=";
				urlString += SystemUtils.getUTF8(customer_address);
			}
			
            if (Yxb_Contrl && cbYxb.isChecked()) {
            	urlString += "&";
            	urlString += "yxb_flag=1";
            }
            
            try {
  			  // Encodes with the platform default charset and decodes as UTF-8; if the constructor
  			  // throws, the exception is printed and urlString keeps its built value.
  			  urlString = new String(urlString.getBytes(),"utf-8");
  			} catch (Exception e) {
  			  e.printStackTrace();
  			}
            // Uppercased before the check so the model prefixes compare in upper case.
            machine_no = machine_no.toUpperCase(); 
            // With yxb on, a number that fails the check is not sent from here. The built URL and
            // thisNumber go to MachineNumberBindActivity, and this screen finishes if
            // MSG_BIND_MACHINE_END is later posted.
            if (!checkOldMachineNumberError(machine_no) && Yxb_Contrl && cbYxb.isChecked()) {
            	dismissProgressDialog();
            	MachineNumberBindActivity.launch(this, urlString, thisNumber);
            	return;
            }            
            
            // Only a number that passes the check is attached as machine_no, appended after the
            // charset round-trip above.
            if (checkOldMachineNumberError(machine_no) && Yxb_Contrl && cbYxb.isChecked()) {
            	urlString += "&";
            	urlString += "machine_no=";
            	urlString += machine_no.trim();
            }
            
			 // The listener is added just before posting, so the reply reaches onEventRunEnd under
			 // HTTPPUT_ChanageCar.
			 AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_ChanageCar, this, true);
			 AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_ChanageCar, 0, new Object[] { urlString });
			}
	}
	
	/**
	 * Returns true in two cases. In the first, the number starts with one of five model prefixes
	 * plus "#078079072" and everything from index 7 on is digits; for example "U7#078079072123"
	 * leaves "79072123", so the result is true, and an empty tail also matches. In the second, the
	 * number is 19 characters long, its digit sum is divisible by 10, and its middle fifteen
	 * digits give uppercase hex starting with "4E4F48".
	 */
	private Boolean checkOldMachineNumberError(String my_machine_no) {
		boolean notOld = false, isOld = true;
		
		String[] allMachine = {"U18", "U7", "U18S", "U6", "U6S"};

		for (String typeString: allMachine) {
			typeString += "#078079072";
			if (my_machine_no.startsWith(typeString)) {
				String lastString = my_machine_no.substring(7).trim();
				Pattern pattern = Pattern.compile("[0-9]*");
		        Matcher isNum = pattern.matcher(lastString);
		        if (isNum.matches())
				return isOld;
			}
		}

		
		// A string of any other length returns false before any digit is parsed.
		if (my_machine_no.length() != 19) {
			return notOld;
		}
		int tempVuals = 0;
		for (int i = 0; i < my_machine_no.length(); i++) {
			String digit = my_machine_no.substring(i, i+1);
			// Each character is parsed as one digit, so a non-digit character throws
			// NumberFormatException out of this method. Example: "1234567890123456789" sums to 90
			// and passes the check below.
			tempVuals += Integer.parseInt(digit);
		}
		
		if (tempVuals % 10 != 0) {
			return notOld;
		}
		
		// Characters 3 to 17 are fifteen digits, at most 999999999999999, which fits in a long.
		String valuesMiddles = my_machine_no.substring(3, 18);
		
		Long middleValue = Long.parseLong(valuesMiddles);
		if (!Long.toHexString(middleValue).toUpperCase().startsWith("4E4F48")) {
			return notOld;
		
		}

		return isOld;
	}
	
	private void submitSalesInfo(String customer_name, String customer_telephone, String gradeid, String customer_address)
	{
		// Same phone rule as modWrtyCard; the progress dialog is shown only after this check
		// passes.
		if (customer_telephone.trim().length() > 0 && !SystemUtils.isCellPhone(customer_telephone.trim())) {
			toastManager.show(R.string.phone_type_wrong);
			return;
		}
		String urlString = NETurl.URL_SubmitSalesInfo;
		
		// Without a login, none of the identity parameters sn, userid, netword_id or adminid are
		// added.
		if (loginResult != null) {
			urlString += "sn=";
			urlString += thisNumber;
			
			urlString += "&";
			urlString += "userid=";
			urlString += otherUserId;
			
			urlString += "&";
			urlString += "netword_id=";
			urlString += otherUserNetId;
			
			urlString += "&";
			urlString += "adminid=";
			urlString += loginResult.getUserid();
		}
		
		showProgressDialog(null, R.string.userlogining);
		
		if (customer_name.trim().length() > 0) {
			urlString += "&";
			urlString += "customer_name=";
			urlString += SystemUtils.getUTF8(customer_name);
		}
		
		if (customer_telephone.trim().length() > 0) {
			urlString += "&";
			urlString += "customer_telephone=";
			urlString += customer_telephone;
		}
		
		if (gradeid.trim().length() > 0) {
			urlString += "&";
			urlString += "gradeid=";
			urlString += gradeid;
		}
		
		if (customer_address.trim().length() > 0) {
			urlString += "&";
			urlString += "customer_address=";
			urlString += SystemUtils.getUTF8(customer_address);
		}
		
        if (Yxb_Contrl && cbYxb.isChecked()) {
        	urlString += "&";
        	urlString += "yxb_flag=1";
        }

        try {
			  urlString = new String(urlString.getBytes(),"utf-8");
			} catch (Exception e) {
			  e.printStackTrace();
			}
        
		WifiInfo info = null;
		// These defaults apply when there is no Wi-Fi info or no BSSID; the SSID replaces its
		// default only when a BSSID was found.
		String mac = "4G";
		String ssid = "4G";
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		if (wifiMgr != null) {
			info = wifiMgr.getConnectionInfo();
		}
		if (info != null) {
			if (!TextUtils.isEmpty(info.getBSSID())) {
				mac = info.getBSSID();
				if (!TextUtils.isEmpty(info.getSSID())) {
					ssid =info.getSSID();
				}
			}
		}
		
		urlString += "&";
		urlString += "mac=";
		urlString += mac;
		
		ssid = SystemUtils.getUTF8(ssid);
		
		urlString += "&";
		urlString += "ssid=";
		urlString += ssid;
		
		urlString += "&";
		urlString += "type=";
		// salesType is non-null on every path from onClick, since commit stops before reaching
		// here while it is empty.
		urlString += salesType;
		
		 // The reply is handled in onEventRunEnd under HTTPPUT_CommitMachine.
		 AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_CommitMachine, this, true);
		 AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_CommitMachine, 0, new Object[] { urlString });
	}

    /**
     * 获取年级列表信息
     */
    private void getGradeInfo() {
		String urlString = NETurl.URL_GetGradeInfo;

        try {
			  urlString = new String(urlString.getBytes(),"utf-8");
			} catch (Exception e) {
			  e.printStackTrace();
			}
		 AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_GetGradeInfo, this, true);
		 AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_GetGradeInfo, 0, new Object[] { urlString });
	}


	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		// Submit and edit replies share one handler. Code 314 shows a notice and posts
		// MSG__Re_Login; 301, 419 and 510 show the server message and close this screen; any other
		// code only shows the message.
		if (eventCode == EventCode.HTTPPUT_CommitMachine || eventCode == EventCode.HTTPPUT_ChanageCar) {
			HttpGetEvent myEvent = (HttpGetEvent)event;
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
				 // A failed request, a null body, or a body that Gson parses to null all show
				 // service_wrong.
				 HttpDataNull httpDataNull = new Gson().fromJson(myEvent.getStrHttpResult(), HttpDataNull.class);
       		  if (httpDataNull != null) {
		          if (httpDataNull.getMsgCode() == 314) {
		          	 toastManager.show(R.string.server_bussess_and_begin);
		       	     AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0L, new Object[0]);
		  			  return;
		          } else if (httpDataNull.getMsgCode() == 301 ||  httpDataNull.getMsgCode() == 419 ||  httpDataNull.getMsgCode() == 510) {
		          		toastManager.show(httpDataNull.getMessage());
		          		finish();
		          } else {
		  			toastManager.show(httpDataNull.getMessage());
		          }
       		  } else {
	       			toastManager.show(R.string.service_wrong);
       		  }
			} else {
       			toastManager.show(R.string.service_wrong);
			}
		} else if (eventCode == EventCode.MSG_BIND_MACHINE_END) {
			finish();
		} else if (eventCode == EventCode.HTTPPUT_GetGradeInfo) {
			HttpGetEvent myEvent = (HttpGetEvent)event;
			// A failed grade fetch shows nothing and leaves gradeinfos as it was, so the next
			// picker tap retries.
			if (myEvent.isOk() && myEvent.getStrHttpResult() != null) {
       		  httpGetGrade httpData = SystemUtils.jsonToObject(myEvent.getStrHttpResult(), httpGetGrade.class);
       		  if (httpData != null) {
		          if (httpData.getMsgCode() == 314) {
		          	 toastManager.show(R.string.server_bussess_and_begin);
		       	     AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG__Re_Login), 0L, new Object[0]);
		  			  return;
		          } else {	
		      		  // The list is stored first so the picker works; the matching below runs only
		      		  // when this is not a sale and a record is loaded.
		      		  gradeinfos = httpData.getData();
		      		  
		      		  if (!isSales && saleaRecord != null) {
		      			  
		      			  String gradeString = (saleaRecord.getGradename() == null) ? "" : saleaRecord.getGradename();
		      			  
		      			  if (gradeString.length() > 0) {
			      			  // Names are compared trimmed, and if several grades share a name the
			      			  // last one's id wins. gradeid is not reset first, so an earlier pick
			      			  // stays unless a match replaces it.
			      			  for (Gradeinfo g : gradeinfos) {
			      				  if (g.getGradeName().trim().equals(gradeString.trim())) {
			      					  gradeid = g.getGradeId();
			      				  }
			      			  }
			      			  
			      			  
		      			  }
		      			  
		      			  // With no match and no earlier pick, gradeid stays -1 and the grade text
		      			  // is cleared to agree with what would be sent.
		      			  if (gradeid == -1) {
		      				  editGrade.setText("");
		      			  }
		      			  

		      		  }
		      		  
		          }
      		  }
			}
		}
	}
	
    /**
     * Puts the machine number, name and sale flag the screen reads; the adminUserId and
     * alluserAndNetaddr extras are replaced in onCreate.
     */
    public static void launch(Activity activity, String name, String number, boolean isSale, String adminID, String SalesUserAndNetAddr) {
    	Intent intent = new Intent(activity, FiveSubmitSalesActivity.class);
    	intent.putExtra("myMachineNO", number);
    	intent.putExtra("myMachineName", name);
    	intent.putExtra("myMachinesales", isSale);
    	intent.putExtra("adminUserId", adminID);
    	intent.putExtra("alluserAndNetaddr", SalesUserAndNetAddr);
    	activity.startActivity(intent);
    }


	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
        // Back button only, no right button, and a title in the middle of the bar.
        ba.setHasRightButton(false);
        ba.setHasBackButton(true);
        ba.setHasTextViewInNavigationBarMiddle(true);
        ba.setTextViewInNavigationBarStringId(R.string.Sales_user_repier);
	}
	
    /**
     * Shares request code 0 with the address picker; the caller sets isChooseUser to mark the
     * result as a user choice, and the argument is passed on as the isChooseUser extra.
     */
    private void   ChooseUserOrAddr(Boolean isChooseUesr) {
   	    // 进入了ChooseAddrAndSaleUserActivity
   	 Intent intent = new Intent(FiveSubmitSalesActivity.this, ChooseAddrAndSaleUserActivity.class);
   	 intent.putExtra("isChooseUser", isChooseUesr);
   	 startActivityForResult(intent, 0);
   }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	    super.onActivityResult(requestCode, resultCode, data);
   	    
   	    // Checked first and returns, so a network pick never reaches the flag-based branches
   	    // below. data must carry networkInfo, which fills the same fields and ids as onCreate
   	    // does.
   	    if (requestCode == REQUEST_NETWORK_INFO && resultCode == RESULT_OK) {
   	    	GFiveNetwokList.FiveNetwork networkInfo = (GFiveNetwokList.FiveNetwork) data.getSerializableExtra("networkInfo");
   	    	this.schoolHead.setText(networkInfo.schoolHead);
   	    	this.schoolName.setText(networkInfo.schoolName);
   	    	this.editUserNetAddre.setText(networkInfo.name);
   	    	this.editUserName.setText(networkInfo.trueName);
   	    	this.otherUserId = networkInfo.accountId;
   	    	this.otherUserNetId = networkInfo.id + "";
   	    	return;
   	    }
   	    if (resultCode == RESULT_OK) {
   	    	Bundle bundle = data.getExtras();

   			// isChooseAddr is cleared after use but isChooseUser stays set, so later request-0
   			// results without isChooseAddr also take the user branch.
   			if (isChooseAddr) {
   				isChooseAddr = false;
   				String scanResulAddr = bundle.getString("return_all_address");
   				editAddre.setText(scanResulAddr);
   			} else if (isChooseUser) {
   	    		String scanResultname = bundle.getString("resultname");
   	    		// The account id comes from resultnetId and the network id from return_id; both
   	    		// replace the ids that commit sends.
   	    		String scanResultid = bundle.getString("resultnetId");
   	    		
   	    		
     			String netResultname = bundle.getString("return_name");
         	    String netResultid = bundle.getString("return_id");
   	    		
   	    		editUserName.setText(scanResultname);
   	    		
   	    		this.otherUserId = scanResultid;
   	    		this.editUserNetAddre.setText(netResultname);
      	    FiveSubmitSalesActivity.this.otherUserNetId = netResultid;
         	    
         	    // The four picked values are written to sp under Key_record_* keys; commit()
         	    // writes them synchronously.
         	    SharedPreferences.Editor editor = sp.edit();
         	    editor.putString("Key_record_userid", scanResultid);
                editor.putString("Key_record_username", scanResultname);
         	    editor.putString("Key_record_netid", netResultid);
                editor.putString("Key_record_netname", netResultname);
         	    editor.commit();
   	    	} else {
     			// With neither flag set, only the network name and id are taken from the result.
     			String netResultname = bundle.getString("return_name");
         	    String netResultid = bundle.getString("return_id");
      			
      			this.editUserNetAddre.setText(netResultname);
	    			otherUserNetId = netResultid;
      		}
   	    }
   	    
   }
}
