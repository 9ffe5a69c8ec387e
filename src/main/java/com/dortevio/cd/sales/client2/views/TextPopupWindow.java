/*
 * Shows a list of text rows as a dropdown under an anchor view and reports which row the user
 * taps. setTexts fills a vertical LinearLayout inside a ScrollView with one row per string,
 * reusing rows left over from the previous list. Each row gets its index as its view id, so
 * lookups by position go through findViewById. Tapping a row runs setSelection, then the item
 * listener, then dismiss. While the popup is open the anchor is marked selected, and dismissing
 * clears that mark shortly afterwards.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;
import com.dortevio.cd.sales.client2.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class TextPopupWindow {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private LinearLayout mRootLayout;

	/**
	 * Current row strings; null until setTexts runs, and show does nothing while it is null or
	 * empty.
	 */
	private ArrayList<String> mTexts;
	private OnItemClickListener mItemListener = null;
	/**
	 * Index of the highlighted row, -1 when none; setTexts resets it.
	 */
	private int mSelection = -1;
	private Object mTagObject;
	private int mItemDpHeight = 50;
	/**
	 * Row height in pixels, derived from mItemDpHeight; used both for row layout params and for
	 * the popup height in show.
	 */
	private int mItemHeight;

	/**
	 * Rows detached by setTexts, handed out again by getViewFromTmp before any new row is
	 * inflated.
	 */
	private LinkedList<View> mTmpViews = new LinkedList<>();
	
	private View mAnchor;

	public TextPopupWindow(Context context) {
		this(context, null);
	}

	public TextPopupWindow(Context context, ArrayList<String> texts) {
		mContext = context;
		mItemHeight = (int) DisplayUtils.dip2px(context, mItemDpHeight);

		ScrollView hs = new ScrollView(context);
		hs.setVerticalScrollBarEnabled(false);
		hs.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRootLayout = new LinearLayout(context);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		hs.addView(mRootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Width starts as WRAP_CONTENT, but show replaces both width and height before each
		// display.
		mPopupWindow = new PopupWindow(hs, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Together with the non-null background, this lets a touch outside the popup dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The anchor's selected state is cleared 100 ms after dismissal, on the main
				// thread.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						setAnchorSelected(false);
					}
				}, 100);
			}
		});

		if (texts != null && texts.size() > 0) {
			setTexts(texts);
		}
	}

	public void setTexts(ArrayList<String> texts) {
		mTexts = texts;
		mSelection = -1;
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mItemHeight);
		// Old rows go into the pool before removeAllViews, so a list of the same length or shorter
		// inflates nothing new; extra pooled rows stay in the pool.
		for (int i=0; i<mRootLayout.getChildCount(); i++) {
			mTmpViews.add(mRootLayout.getChildAt(i));
		}
		mRootLayout.removeAllViews();
		createTextViews(mRootLayout, lp);
	}

	private void createTextViews(ViewGroup parentView, LinearLayout.LayoutParams lp) {
		for (int i=0; i<mTexts.size(); i++) {
			View view = getView(i);
			view.setOnClickListener(mItemClickListener);
			parentView.addView(view, lp);
		}
	}

	private View getView(int position) {
		View view = getViewFromTmp();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_text_popup, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.pit_text);
		textView.setText(mTexts.get(position));
		// The id equals the position, which is how getItemView and the click listener recover a
		// row's index.
		view.setId(position);

		// Recycled rows may still carry the selected state from the previous list.
		view.setSelected(false);
		return view;
	}

	private View getViewFromTmp() {
		View view = null;
		if (mTmpViews.size() > 0) {
			view = mTmpViews.getLast();
			mTmpViews.removeLast();
		}
		return view;
	}

	public View getItemView(int position) {
		return mRootLayout.findViewById(position);
	}

	public String getItem(int position) {
		return mTexts.get(position);
	}

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			// Tapping the row that is already selected returns false, so neither the listener nor
			// dismiss runs.
			if (setSelection(position)) {
				if (mItemListener != null)
					mItemListener.onItemClick(position, mTexts.get(position));
				dismiss();
			}
		}
	};

	/**
	 * Marks the row at position selected and clears the previous one, returning true only when the
	 * selection moved. Example: with row 1 selected, setSelection(3) selects row 3, unselects row
	 * 1 and returns true; calling setSelection(3) again returns false. A position with no row
	 * returns false and changes nothing.
	 */
	public boolean setSelection(int position) {
		View view = getItemView(position);
		if (view == null) {
			return false;
		} else {
			view.setSelected(true);
		}

		if (position == mSelection) {
			return false;
		} else {
			view = getItemView(mSelection);
			if (view != null)
				view.setSelected(false);
			mSelection = position;
		}
		return true;
	}

	public int getSelection() {
		return mSelection;
	}

	public synchronized void show(View anchor, int xOff, int yOff) {
		if (mTexts == null || mTexts.size() <= 0) {
			return;
		}
		mAnchor=anchor;
		// Size is computed only when the popup is not already showing; a repeated call just marks
		// the anchor selected again.
		if (!mPopupWindow.isShowing()) {
			int[] xy = new int[2];
			anchor.getLocationInWindow(xy);

			// Height is the space from the drop-down top to the screen bottom, capped at the total
			// row height. Example: an anchor at y 400 that is 100 px tall, with yOff 2, gives top
			// 502. On a 1920 px screen that leaves 1418 px, while 5 rows of 150 px need 750, so
			// the popup is 750 px tall.
			int top = xy[1] + anchor.getHeight() + yOff;
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int height = dm.heightPixels - top;
			int eh = mTexts.size() * mItemHeight;
			height = Math.min(height, eh);
			mPopupWindow.setHeight(height);
			mPopupWindow.setWidth(anchor.getWidth());
			mPopupWindow.showAsDropDown(anchor, xOff, yOff);
		}
		setAnchorSelected(true);
	}

	public synchronized void show(View anchor) {
		show(anchor, 0, 2);
	}
	
	/**
	 * Exceptions from PopupWindow.dismiss are caught and printed, so callers never see them.
	 */
	public synchronized void dismiss() {
	    try {
	        if (mPopupWindow.isShowing()) {
	            mPopupWindow.dismiss();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	public void setItemListener(OnItemClickListener itemListener) {
		mItemListener = itemListener;
	}

	public void setTag(Object obj) {
		mTagObject = obj;
	}

	public Object getTag() {
		return mTagObject;
	}

	/**
	 * Affects rows built by later setTexts calls and later show heights; rows already built keep
	 * their size.
	 */
	public void setItemDpHeight(int itemDpHeight) {
		mItemDpHeight = itemDpHeight;
		mItemHeight = (int) DisplayUtils.dip2px(mContext, itemDpHeight);
	}
	
	private void setAnchorSelected(boolean isSelected) {
        if (mAnchor != null) {
            mAnchor.setSelected(isSelected);
        }
    }

	public interface OnItemClickListener {
		void onItemClick(int position, String text);
	}
}
