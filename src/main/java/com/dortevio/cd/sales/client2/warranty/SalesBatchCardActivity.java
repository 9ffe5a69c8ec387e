/*
 * Expands the start and end codes from SalesBatchActivity into the full list of codes, shows them
 * with the user's network and name, and takes the user through three server steps. The user first
 * picks a sales type from a list the server supplies. Commit then sends every code for checking,
 * and the commit button's label records how far the user has got. If some codes are flagged, the
 * label changes to one whose action closes the screen; if all pass, it changes to one that submits
 * the sale. mModelCodeList is shared by the adapter, both requests and the row delete buttons, so
 * deleting a row changes what is checked and sold. A successful sale returns RESULT_OK so the
 * caller clears its form.
 */
package com.dortevio.cd.sales.client2.warranty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.sales.GKeyValue;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.Utils;
import com.dortevio.cd.sales.client2.views.DefDialog;
import com.dortevio.cd.sales.client2.views.KeyValueSelectDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SalesBatchCardActivity extends BaseActivity{
	private TextView mModelNameTv;
	private TextView mSchoolNameTv;
	private TextView mSalesNameTv;
	private TextView mSalesTypeTv;
	private TextView mTotalCountTv;
	/**
	 * Holds the id picked in the sales type dialog. Commit is refused while it is empty.
	 */
	private String salesType;

	private RelativeLayout mSalesLayout;
	private ListView mListView;
	private Button mCommitBtn;
	private List<String> mModelCodeList = new ArrayList<String>();
	private ModeCodeAdapter mAdapter;
	private String[] snErroeArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_batch_card);
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		String startCode = intent.getStringExtra("startCode");
		String endCode = intent.getStringExtra("endCode");

		// A single code is listed as it is, so a code shorter than four characters or with letters
		// in its last four can still be reported.
		if(startCode.equals(endCode)){
			mModelCodeList.add(startCode);
		}else{
			// This branch relies on the caller having checked the shared prefix and numeric
			// serials, since parseInt would throw otherwise. Example: "AB120015" to "AB120018"
			// gives the prefix "AB12" and the loop 15 to 18, listing "AB120015" through
			// "AB120018".
			String startCodePrefix = startCode.substring(0, startCode.length()-4);
			int startCodePostfix = Integer.parseInt(startCode.substring(startCode.length() - 4));
			int endCodePostfix = Integer.parseInt(endCode.substring(endCode.length() - 4));

			// 后四位补零到四位，依次生成起止之间的所有条码
			for(int i = startCodePostfix ; i <= endCodePostfix ; i++){
				String tempStr = String.valueOf(i);
				// The three ifs are not chained, but each matches one exact length and padding
				// always brings the text to four characters, so at most one applies. For example,
				// 7 becomes "0007".
				if(tempStr.length() == 1){
					tempStr = "000"+tempStr;
				}if(tempStr.length() == 2){
					tempStr = "00"+tempStr;
				}if(tempStr.length() == 3){
					tempStr = "0"+tempStr;
				}
				mModelCodeList.add(startCodePrefix + tempStr);
			}
		}
		// The total comes from the list size, so it also covers the single-code branch.
		mTotalCountTv.setText(String.valueOf(mModelCodeList.size()));
		mAdapter = new ModeCodeAdapter(this, mModelCodeList);
		mListView.setAdapter(mAdapter);

	}

	private void initViews() {
		setTopBarView(true, null, "\u7535\u5b50\u4fdd\u4fee\u5361", null, null);
		findViewById(R.id.commit_btn).setOnClickListener(this);
		mModelNameTv = (TextView) findViewById(R.id.machine_name_tv);
		mSchoolNameTv = (TextView) findViewById(R.id.school_name_tv);
		mSalesNameTv = (TextView) findViewById(R.id.sale_name_tv);
		mSalesTypeTv = (TextView) findViewById(R.id.sale_type_tv);
		mTotalCountTv = (TextView) findViewById(R.id.total_count_tv);

		mSalesLayout = (RelativeLayout) findViewById(R.id.sales_type_layout);
		mSalesLayout.setOnClickListener(this);
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
		mCommitBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);

		// The network and real name are shown only when present. Otherwise the fields keep their
		// layout text.
		if(!TextUtils.isEmpty(getGUser().network_name)){
			mSchoolNameTv.setText(getGUser().network_name);
		}
		if(!TextUtils.isEmpty(getGUser().true_name)){
			mSalesNameTv.setText(getGUser().true_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sales_type_layout:
			requstSalesType();
			break;
		case R.id.commit_btn:
			// A sales type is required at every stage, because the check request and the sale
			// request both send it.
			if(TextUtils.isEmpty(salesType)){
				showToast("\u8bf7\u9009\u62e9\u9500\u552e\u7c7b\u578b");
				return;
			}
			checkBtnWay();
			break;
		}
	}

	/**
	 * The first comparison is the check stage. The other two labels are the ones freshCodeState
	 * and the row delete handler assign.
	 */
	private void checkBtnWay() {
		String btnText = mCommitBtn.getText().toString().trim();
		if(btnText.equals("\u9500\u552e\u6821\u9a8c")){
			requstCheckCode();
		}
		if(btnText.equals("\u91cd\u65b0\u626b\u63cf")){
			finish();
		}
		if(btnText.equals("\u786e\u8ba4\u9500\u552e")){
			requestBatchSales();
		}
	}

	private void requestBatchSales() {
		showDefProgressDialog(R.string.loading_data);
		// If the SSID lookup or its encoding throws, a toast is shown but the request still goes
		// out. In that case ssid is empty, or raw if only the encoding failed.
		String ssid = "";
		try {
			ssid = Utils.getSSID(getBContext());
			ssid = URLEncoder.encode(ssid, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			showToast("\u83b7\u53d6ssid\u5931\u8d25");
		}
		// The codes are joined into one string by Utils.stringlistToStr, and userid fills two of
		// the format placeholders.
		String urlString = String.format(NetUrl.URL_GET_EBAG_SALES_BATCH,
				salesType,
				Utils.stringlistToStr(mModelCodeList),
				getGUser().userid,
				getGUser().userid,
				getGUser().networkId,
				Utils.getUTF8En(getGUser().true_name),
				Utils.getMac(getBContext()),
				ssid				
				);
		requestString(urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				JSONObject js;
				try {
					js = new JSONObject(s);
					// This request treats 301 as success, while the check and type requests look
					// for 302. Any other code shows the server's message. A response that does not
					// parse is only logged, so the progress dialog closes with no message.
					if(js.getInt("msgCode") == 301){
						showToast("\u9500\u552e\u6210\u529f");
						setResult(RESULT_OK);
						finish();
					}else{
						showToast(js.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToast(volleyError.getMessage());
				dismissDefProgressDialog();
			}
		});
	}

	private void requstCheckCode() {
		showDefProgressDialog(R.string.loading_data);
		String urlString = String.format(NetUrl.URL_GET_SNCODE_CHECK,
				salesType,
				Utils.stringlistToStr(mModelCodeList)
				);
		requestString(urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				JSONObject js;
				try {
					js = new JSONObject(s);
					if(js.getInt("msgCode") == 302){
						JSONObject data = js.getJSONObject("data");
						// optString returns an empty string when "sn" is absent, and
						// freshCodeState treats that as every code passing.
						String snErroeStrs = data.optString("sn");
						String modeName = data.getString("product_name");
						mModelNameTv.setText(modeName);
						freshCodeState(snErroeStrs);
					}else{
						showToast(js.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToast(volleyError.getMessage());
				dismissDefProgressDialog();
			}
		});
	}

	/**
	 * Commas are stripped because the adapter flags a row when this string contains its code. For
	 * example, "AB120015,AB120017" becomes "AB120015AB120017", which contains "AB120017".
	 */
	protected void freshCodeState(String snErroeStrs) {
		if(!TextUtils.isEmpty(snErroeStrs)){
			mAdapter.freshCode(snErroeStrs.replace(",", ""));
			mAdapter.notifyDataSetChanged();
			mCommitBtn.setText("\u91cd\u65b0\u626b\u63cf");
		}else{
			showToast("\u6761\u7801\u9a8c\u8bc1\u901a\u8fc7");
			mCommitBtn.setText("\u786e\u8ba4\u9500\u552e");
		}
	}

	/**
	 * The adapter holds the same list object as mModelCodeList, so rows removed by the delete
	 * handler immediately change getCount and getItem.
	 */
	public class ModeCodeAdapter extends BaseAdapter{
		private final LayoutInflater  mInflater;
		private List<String> mData;
		private Context mContext;
		public boolean mIsCancel = false;
		/**
		 * Holds the failing codes joined with no separator. An empty string means no row is
		 * flagged.
		 */
		private String snErroeStrs = "";
		public ModeCodeAdapter(Context context , List<String> data) {
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mContext = context;
			this.mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		public void freshCode(String snErroeStrs){
			this.snErroeStrs = snErroeStrs;
		}
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, which is why getView below sets visibility in both
			// branches.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_mode_code, null);
			}
			final TextView mModelCodeTv = (TextView) convertView.findViewById(R.id.model_code_tv);
			final TextView mCodeStateTv = (TextView) convertView.findViewById(R.id.model_state_tv);
			final ImageView mDelBtn = (ImageView) convertView.findViewById(R.id.del_btn);
			mDelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//直接删除
					snErroeStrs = snErroeStrs.replace(mModelCodeList.get(position), "");
					mModelCodeList.remove(position);
					mTotalCountTv.setText(String.valueOf(mModelCodeList.size()));
					mAdapter.notifyDataSetChanged();
					if(mModelCodeList.size() == 0){
						showToast("\u6761\u7801\u5df2\u5168\u90e8\u5220\u9664\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf");
						mCommitBtn.setText("\u91cd\u65b0\u626b\u63cf");
						return;
					}else if(TextUtils.isEmpty(snErroeStrs)){
						showToast("\u6761\u7801\u9a8c\u8bc1\u901a\u8fc7");
						mCommitBtn.setText("\u786e\u8ba4\u9500\u552e");
					}
				}

			});
			mModelCodeTv.setText(mData.get(position));
			// Flagged rows show the delete button and state text, and other rows hide both, so a
			// recycled row never keeps a flag from its earlier code.
			if(!TextUtils.isEmpty(snErroeStrs) && snErroeStrs.contains(mData.get(position))){
				mDelBtn.setVisibility(View.VISIBLE);
				mCodeStateTv.setVisibility(View.VISIBLE);
			}else{
				mDelBtn.setVisibility(View.GONE);
				mCodeStateTv.setVisibility(View.GONE);

			}
			return convertView;
		}

	}

	/**
	 * 请求销售类型
	 */
	private void requstSalesType() {
		// The type list is fetched again on every tap of the layout. If Gson throws, the response
		// stays null and a generic error toast is shown.
		showDefProgressDialog(R.string.loading_data);
		requestString(NetUrl.URL_GET_EBAG_TYPE, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				dismissDefProgressDialog();
				GKeyValue mKeyValueResponse = null;
				try {
					mKeyValueResponse = new Gson().fromJson(s, GKeyValue.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mKeyValueResponse == null) {
					showToast(getString(R.string.get_data_error));
					return;
				}
				if (mKeyValueResponse.msgCode == 302 && mKeyValueResponse.data != null) {
					showSalesTypeDialog(mKeyValueResponse.data);
				} else {
					showToast(mKeyValueResponse.message);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToast(volleyError.getMessage());
				dismissDefProgressDialog();
			}
		});
	}

	protected void showSalesTypeDialog(List<GKeyValue.KeyValue> mKeyValueList) {
		final KeyValueSelectDialog dialog = new KeyValueSelectDialog(this,
				mKeyValueList);
		dialog.setOnClickedListener(new KeyValueSelectDialog.OnClickedListener() {

			@Override
			public void onClicked(Dialog dialog, String id, String name) {
				// The name is shown to the user, while the id is what the check and sale requests
				// send.
				mSalesTypeTv.setText(name);
				salesType = id;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showDialogillegal() {
		final DefDialog defDialog = new DefDialog(this, "", "\u622a\u81f3\u6761\u7801\u65e0\u6cd5\u4e0e\u8d77\u70b9\u6761\u7801\u505a\u8d77\u6b62\u5339\u914d\u8fd0\u7b97\u30021\u6b21\u6700\u591a\u53ea\u80fd\u62a5100\u4e2a\u6761\u7801\uff0c\u5373\u6761\u7801\u6700\u540e\u4e24\u4f4d\u6570\u505a\u6279\u91cf\u987a\u5e8f\u8ba1\u7b97", false);
		defDialog.setRightBtn("\u786e\u5b9a", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				defDialog.dismiss();
			}

		}); 
		defDialog.show();
	}
}
