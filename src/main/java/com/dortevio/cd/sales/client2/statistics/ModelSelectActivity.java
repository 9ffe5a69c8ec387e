/*
 * Shows a list of models grouped under header rows (showType 0, carrying a mark) with selectable
 * rows (showType 1) after them, and returns the chosen model ids as a comma-separated "models"
 * extra. Rows come from the static list in MainActivity, which is fetched over the network first
 * if it is empty. initFastBar then builds a mark-to-header-position index that drives both the
 * quick-jump bar and the floating header, which the scroll listener keeps current. Item clicks,
 * the select-all icon, the adapter and the confirm button all share the id list in
 * mSelectedModels, and checkAllSelected keeps the select-all icon in step with it.
 */
package com.dortevio.cd.sales.client2.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.base.BaseActivity;
import com.dortevio.cd.sales.client2.gson.GModelList;
import com.dortevio.cd.sales.client2.main.MainActivity;
import com.dortevio.cd.sales.client2.moudles.Model;
import com.dortevio.cd.sales.client2.utils.Debug;
import com.dortevio.cd.sales.client2.utils.NetUrl;
import com.dortevio.cd.sales.client2.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Refers to the same list object as MainActivity.sModels, not a copy, so header and model rows
	 * are read directly from the shared static list.
	 */
	private ArrayList<Model> mModels = MainActivity.sModels;
	/**
	 * Maps each header mark to that header row's position in mModels; the fast bar and the
	 * floating header both look positions up here.
	 */
	private HashMap<String, Integer> mModelMarkMap = new HashMap<String, Integer>();
	/**
	 * Header marks in list order, one entry per header row; its size is also used as the header
	 * count in checkAllSelected.
	 */
	private ArrayList<String> mModelMarks = new ArrayList<String>();
	/**
	 * Ids of checked models in the order they were checked; that order is kept in the returned
	 * comma-separated string.
	 */
	private ArrayList<String> mSelectedModels = new ArrayList<String>();

	private View mCurModelLayout;

	private LinearLayout mFastBarLayout;
	private TextView mCurModelNameTv;
	private ListView mListView;
	private ImageView mAllSelectIV;
	private ModelAdapter mModelAdapter;

	private String mCurMark = "";// 当前选择的型号mark(滑动过程中当前型号)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_select);

		setTopBarView(true, null, "机型筛选", "确定", this);

		initViews();
		initData();
	}

	/** 快速查找栏-点击 */
	private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each fast-bar entry's text is a header mark, so the text itself is the key into
			// mModelMarkMap.
			TextView view = (TextView) v;
			String mark = view.getText().toString();
			Integer position = mModelMarkMap.get(mark);
			// setSelection puts the header row of that mark at the top of the list.
			mListView.setSelection(position);
		}
	};

	/**
	 * Must run after mModels holds data, because it reads header rows to fill both mark
	 * collections before inflating one weighted entry per mark into the bar.
	 */
	private void initFastBar() {
		mModelMarks.clear();
		mModelMarkMap.clear();

		Debug.log(mModels.toString());
		for (int j = 0; j < mModels.size(); j++) {
			Model model2 = mModels.get(j);
			if (model2.showType == 0) {
				String mark = model2.mark;
				mModelMarks.add(mark);
				mModelMarkMap.put(mark, j);
			}
		}
		Debug.log(mModelMarks.toString());

		for (int i = 0; i < mModelMarks.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_fast_bar, null);
			TextView tv = (TextView) view.findViewById(R.id.ifb_tv);
			tv.setText(mModelMarks.get(i));
			tv.setOnClickListener(mFastBarClickListener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			// With a height of 0 and a weight of 1, the entries share the bar's height equally.
			lp.weight = 1;
			mFastBarLayout.addView(view, lp);
		}

	}

	private void initData() {
		// An empty shared list triggers a fetch; the response handler fills it, builds the fast
		// bar and refreshes the adapter created further down.
		if (MainActivity.sModels.size() <= 0) {
			showDefProgressDialog(R.string.tip_loading_data);
			requestString(NetUrl.URL_GET_STATICS_MODEL_LIST,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissDefProgressDialog();
							MainActivity.parseModelsResponse(response);
							mModels = MainActivity.sModels;
							initFastBar();
							checkAllSelected();
							mModelAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissDefProgressDialog();
							showToast(error.getMessage());
						}
					});
		} else {
			mModels = MainActivity.sModels;
			initFastBar();
		}

		// Preselected ids arrive in the same "models" extra that onClick returns, e.g. "12,15"
		// becomes two entries.
		Intent intent = getIntent();
		if (intent != null) {
			String models = intent.getStringExtra("models");
			Debug.log(models);
			if (!TextUtils.isEmpty(models)) {
				String[] split = models.split(",");
				for (String model : split) {
					mSelectedModels.add(model);
				}
				checkAllSelected();
			}
		}

		mModelAdapter = new ModelAdapter(this, mModels);
		mListView.setAdapter(mModelAdapter);

		mListView.setOnScrollListener(mScrollListener);

	}

	private void checkAllSelected() {
		Debug.log(mSelectedModels.size()+","+mModels.size()+","+mModelMarks.size());
		// A row counts as selectable when it is not a header, so for 10 rows with 3 headers the
		// icon turns on only once exactly 7 ids are selected.
		if (mSelectedModels.size() == mModels.size() - mModelMarks.size()) {
			mAllSelectIV.setSelected(true);
		} else {
			mAllSelectIV.setSelected(false);
		}
	}

	private void addSelect(String id) {
		// Skipping ids that are already present keeps the count in checkAllSelected from running
		// past the number of selectable rows.
		if (mSelectedModels.indexOf(id) < 0) {
			mSelectedModels.add(id);
		}
		checkAllSelected();
	}

	private void removeSelect(String id) {
		mSelectedModels.remove(id);
		checkAllSelected();
	}

	/**
	 * 顶部滚动显示当前型号视图(悬浮)
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				mCurModelLayout.setVisibility(View.VISIBLE);

				// The rows grouped under a header share its mark, so the first visible row's mark
				// identifies the section currently at the top.
				Model firstModel = mModels.get(firstVisibleItem);
				String firstMark = firstModel.mark;
				// The lookup and text update happen only when the section changes; mCurMark starts
				// as "" so the first scroll with items always sets the name.
				if (!mCurMark.equals(firstMark)) {
					mCurMark = firstMark;
					Debug.log(mModelMarkMap.toString());
					int firstModelPosition = mModelMarkMap.get(mCurMark);
					Model model2 = mModels.get(firstModelPosition);
					mCurModelNameTv.setText(model2.name);
				}

				Model secondModel = firstVisibleItem + 1 < mModels.size() ? mModels.get(firstVisibleItem + 1) : null;
				String secondmark = secondModel == null ? mCurMark : secondModel.mark;
				// While the next row is still in the same section, the floating header stays fully
				// in place.
				if (mCurMark.equals(secondmark)) {
					mCurModelLayout.setTranslationY(0);
				} else {
					// The next row's view can be found by position because getView sets each row
					// view's id to its position.
					View findViewById = mListView.findViewById(firstVisibleItem + 1);
					int top = findViewById.getTop();
					if (top <= mCurModelLayout.getHeight()) {
						// The next section's row pushes the floating header up: with a header
						// height of 40 and a row top of 25, the translation is -15.
						mCurModelLayout.setTranslationY(top- mCurModelLayout.getHeight());
					} else {
						mCurModelLayout.setTranslationY(0);
					}
				}
			} else {
				mCurModelLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mCurModelLayout = findViewById(R.id.ams_cur_model_view);
		mCurModelNameTv = (TextView) mCurModelLayout
				.findViewById(R.id.irmn_name_tv);

		mListView = (ListView) findViewById(R.id.ams_model_list);
		mFastBarLayout = (LinearLayout) findViewById(R.id.ams_fast_bar_layout);

		mAllSelectIV = (ImageView) findViewById(R.id.ams_select_all_iv);
		mAllSelectIV.setSelected(false);

		mAllSelectIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling first and then rebuilding the list means a second tap clears every
				// selection.
				mAllSelectIV .setSelected(!mAllSelectIV.isSelected());
				boolean allSelected = mAllSelectIV.isSelected();
				mSelectedModels.clear();
				for (Model model : mModels) {
					if (model.showType == 1) {
						allSelected = mAllSelectIV.isSelected();
						if (allSelected) {
							mSelectedModels.add(model.id);
						}
					}
				}
				// Row indicators are redrawn from mSelectedModels by getView, so the adapter must
				// be refreshed after a bulk change.
				mModelAdapter.notifyDataSetChanged();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Model model = mModels.get(position);
				// Header rows ignore taps; only showType 1 rows toggle.
				if (model.showType == 1) {
					View viewById = view.findViewById(R.id.ism_select_siv);
					String modelId = mModels.get(position).id;//型号id(用来判断是否选中)
					// The row's indicator view holds the current state, and it is flipped directly
					// so the row updates without redrawing the list.
					boolean selected = viewById.isSelected();
					if (selected) {
						viewById.setSelected(false);
						removeSelect(modelId);
					} else {
						viewById.setSelected(true);
						addSelect(modelId);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btb_top_right_btn:// 确定
			// With nothing selected, finish runs without setResult, so the caller receives the
			// default cancelled result and no extra.
			if (mSelectedModels.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mSelectedModels.size(); i++) {
					if (i == 0) {
						sb.append(mSelectedModels.get(i));
					} else {
						sb.append(",");
						sb.append(mSelectedModels.get(i));
					}
				}
				Debug.log("mSelectedModels.size():"+mSelectedModels.size()+","+mSelectedModels.toString());

				Intent intent = new Intent();
				intent.putExtra("models", sb.toString());
				setResult(RESULT_OK, intent);
			}
			finish();
			break;

		default:
			break;
		}
	}

	class ModelAdapter extends ArrayAdapter<Model> {

		public ModelAdapter(Context context, List<Model> objects) {
			// Passes -1 as the layout resource because getView inflates every row itself.
			super(context, -1, objects);
		}

		/*
		 * 重写这两个方法展示不同的布局
		 */
		@Override
		public int getViewTypeCount() {
			// Two view types let the list recycle header views and model views separately.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns showType directly, so it must be 0 or 1 to fit the two declared view types.
			return getItem(position).showType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Model model = getItem(position);
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_repair_model_name, null);
				}
				TextView nameTV = ViewHolder.get(convertView,
						R.id.irmn_name_tv);
				// A literal "null" string is shown as blank, just like a missing name.
				if (TextUtils.isEmpty(model.name) || model.name.equals("null")) {
					nameTV.setText("");
				} else {
					nameTV.setText(model.name);
				}
			} else if (getItemViewType(position) == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_select_model, null);
				}

				TextView markTV = ViewHolder.get(convertView,
						R.id.ism_mark_tv);
				if (TextUtils.isEmpty(model.mark)
						|| model.mark.equals("null")) {
					markTV.setText("");
				} else {
					markTV.setText(model.mark);
				}
				TextView nameTV = ViewHolder.get(convertView,
						R.id.ism_type_tv);
				if (TextUtils.isEmpty(model.name) || model.name.equals("null")) {
					nameTV.setText("");
				} else {
					nameTV.setText(model.name);
				}
				View selecTV = ViewHolder.get(convertView,
						R.id.ism_select_siv);
				// Each model row's indicator is rebuilt from mSelectedModels, so recycled views
				// never keep a stale checked state.
				boolean contains = (mSelectedModels.indexOf(model.id)>=0);//是否选中
				selecTV.setSelected(contains);
			}

			// The position set as the view id is what the scroll listener uses to find the next
			// row's view.
			convertView.setId(position);
			return convertView;
		}

	}

	/**
	 * 解析数据
	 */
	private GModelList parseData(String data) {
		Gson gson = new Gson();
		return gson.fromJson(data, GModelList.class);
	}

}
