/*
 * Adds pull-to-refresh to a ListView. An inflated header is inserted as child 0 and hidden by a
 * negative top margin equal to its height, and the ListView must be child 1. A touch listener on
 * the list moves mCurStatus through pull, release and refreshing, shifting the header margin by
 * half the drag. Releasing past a zero margin runs RefreshingTask, which slides the header to 0
 * and calls onPullDown. The caller must then call finishRefreshing, which stores the time under an
 * id-based key and runs HideHeaderTask.
 */
package com.dortevio.cd.sales.client2.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortevio.cd.sales.client.R;

/**
 *
 * 协助实现下拉刷新的自定义组件
 *
 */
public class RefreshableView extends LinearLayout {
    /**
     * 下拉状态
     */
    public static final int STATUS_PULL_TO_REFRESH = 0;

    /**
     * 释放立即刷新状态
     */
    public static final int STATUS_RELEASE_TO_REFRESH = 1;

    /**
     * 正在刷新状态
     */
    public static final int STATUS_REFRESHING = 2;

    /**
     * 刷新完成或未刷新状态
     */
    public static final int STATUS_REFRESH_FINISHED = 3;

    /**
     * 下拉头部回滚的速度
     */
    public static final int SCROLL_SPEED = -20;

    /**
     * 一分钟的毫秒值，用于判断上次的更新时间
     */
    public static final long ONE_MINUTE = 60 * 1000;

    /**
     * 一小时的毫秒值，用于判断上次的更新时间
     */
    public static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * 一天的毫秒值，用于判断上次的更新时间
     */
    public static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * 一月的毫秒值，用于判断上次的更新时间
     */
    public static final long ONE_MONTH = 30 * ONE_DAY;

    /**
     * 一年的毫秒值，用于判断上次的更新时间
     */
    public static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * 上次更新时间的字符串常量，用于作为SharedPreferences的键值
     */
    private static final String UPDATED_AT = "updated_at";

    /**
     * 下拉刷新的回调接口
     */
    private PullToRefreshListener mListener;

    /**
     * 下拉头的View
     */
    private View mHeaderView;

    /**
     * 需要去下拉刷新的ListView
     */
    private ListView mListView;

    /**
     * 刷新时显示的进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 指示下拉和释放的箭头
     */
    private ImageView mArrowImgv;

    /**
     * 提示文本
     */
    private TextView mTipTV;

    /**
     * 最后更新时间显示的View
     */
    private TextView mUpdateAtTV;

    /**
     * 用于保存上次更新时间
     */
    private SharedPreferences mPreferences;

    /**
     * 上次更新的毫秒值
     */
    private long mLastUpdateTime;

    /**
     * 为了防止不同界面的下拉刷新在上次更新时间上互相有冲突， 使用id来做区分
     */
    private int mId = -1;

    /**
     * 下拉头的高度
     */
    private int mHeaderViewHideHeight;

    /**
     * 下拉头的状态
     */
    private int mCurStatus = STATUS_REFRESH_FINISHED;

    /**
     * 上一个状态
     */
    private int mLastStatus = mCurStatus;

    /**
     * 手指按下时的屏幕纵坐标
     */
    private float mDownY;

    /**
     * 在被判定为滚动之前用户手指可以移动的最大值
     */
    private int mTouchSlop;

    /**
     * 下拉头布局的参数
     */
    private MarginLayoutParams mHeaderViewParams;

    /**
     * 上一次移动事件的屏幕纵坐标，抬起后归零
     */
    private float mTempY = 0;

    /**
     * The stored time is read here before setOnRefreshListener can set the id, so the first text
     * comes from key "updated_at-1".
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.ly_pull_refresh_list, null);
        mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.progress_bar);
        mArrowImgv = (ImageView) mHeaderView.findViewById(R.id.arrow);
        mTipTV = (TextView) mHeaderView.findViewById(R.id.description);
        mUpdateAtTV = (TextView) mHeaderView.findViewById(R.id.updated_at);
        refreshUpdatedAtValue();
        addView(mHeaderView, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The header is measured by now, so the negative of its height puts it just above the top
        // edge; a 150 px header gets -150.
        mHeaderViewHideHeight = -mHeaderView.getMeasuredHeight();
        mHeaderViewParams = (MarginLayoutParams) mHeaderView.getLayoutParams();
        mHeaderViewParams.topMargin = mHeaderViewHideHeight;
        mHeaderView.setLayoutParams(mHeaderViewParams);
        // The second child must be a ListView or the cast fails. The touch listener is set again
        // on every size change, replacing the previous one.
        mListView = (ListView) getChildAt(1);
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onListViewTouch(v, event);
            }
        });
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private boolean onListViewTouch(View v, MotionEvent event) {
        boolean handled = false;
        // getAction is not masked, so every action other than DOWN and MOVE, including UP and
        // CANCEL, goes to the default branch.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            if (mCurStatus == STATUS_REFRESH_FINISHED) {
                // setAbleToPull runs before mTempY is updated so it compares this move with the
                // previous one; after a release mTempY is 0, so a pull can start only from the
                // second move on.
                setAbleToPull(event);
            }
            mTempY = event.getRawY();
            if (mCurStatus == STATUS_PULL_TO_REFRESH || mCurStatus == STATUS_RELEASE_TO_REFRESH) {
                float currentY = event.getRawY();
                int yOffset = (int) (currentY - mDownY);
                // The header follows at half the finger distance. With a 150 px header, a 200 px
                // drag gives -150 + 100 = -50, the pull state; a 320 px drag gives 10, the release
                // state; dragging back to -150 or less ends the pull.
                mHeaderViewParams.topMargin = mHeaderViewHideHeight + yOffset / 2;
                mHeaderView.setLayoutParams(mHeaderViewParams);
                if (mHeaderViewParams.topMargin > 0) {
                    mCurStatus = STATUS_RELEASE_TO_REFRESH;
                } else if (mHeaderViewParams.topMargin <= mHeaderViewHideHeight) {
                    mCurStatus = STATUS_REFRESH_FINISHED;
                } else {
                    mCurStatus = STATUS_PULL_TO_REFRESH;
                }
                updateHeaderView();
                // Clears press and focus so the row under the finger does not show as pressed
                // while the header is dragged.
                mListView.setPressed(false);
                mListView.setFocusable(false);
                mListView.setFocusableInTouchMode(false);

                // Returning true consumes the move so the ListView does not scroll during a pull
                // or while refreshing.
                handled = true;
            } else if (mCurStatus == STATUS_REFRESHING) {
                handled = true;
            }
            break;
        default:
            mTempY = 0;
            // A release past zero margin starts the refresh; a release short of it slides the
            // header back up.
            if (mCurStatus == STATUS_RELEASE_TO_REFRESH) {
                new RefreshingTask().execute();
                handled = true;

            } else if (mCurStatus == STATUS_PULL_TO_REFRESH) {
                new HideHeaderTask().execute();
                handled = true;
            } else if (mCurStatus == STATUS_REFRESHING)
                handled = true;
            break;
        }
        if (!handled) {
            // Restores the touch-mode focus that a drag turned off.
            mListView.setFocusableInTouchMode(true);
        }
        return handled;
    }

    /**
     * 设置下拉刷新的回调接口。
     *
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        // The id keeps the stored update times of different screens apart.
        mListener = listener;
        mId = id;
    }

    /**
     * 当所有的刷新逻辑完成后，记录调用一下，否则你的ListView将一直处于正在刷新状态。
     *
     */
    public void finishRefreshing() {
        mCurStatus = STATUS_REFRESH_FINISHED;
        // apply writes asynchronously. The time is saved before hiding, so the next pull shows an
        // update time measured from this moment.
        mPreferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
        new HideHeaderTask().execute();
    }

    /**
     * 根据当前ListView的滚动状态来设定 {@link #mDownY} 以及
     * {@link #mCurStatus}的值，第一个item完全显示的时候才能下拉
     *
     *
     */
    private void setAbleToPull(MotionEvent event) {
        View firstChild = mListView.getChildAt(0);
        float currentY = event.getRawY();
        float offsetY = currentY - mTempY;
        // With rows present, a pull starts only when the first row is fully at the top and the
        // finger moved down since the last move; with an empty list any downward move starts it.
        if (mTempY > 0 && firstChild != null) {
            int firstVisiblePos = mListView.getFirstVisiblePosition();
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                if (offsetY > 0) {
                    // The start point is the previous move's Y, so the header offset grows from
                    // the small step just made instead of jumping.
                    mDownY = mTempY;
                    mCurStatus = STATUS_PULL_TO_REFRESH;
                }
            }
        } else if (mTempY > 0 && offsetY > 0) {
            mDownY = mTempY;
            mCurStatus = STATUS_PULL_TO_REFRESH;
        }
    }

    /**
     * 更新下拉头中的信息
     */
    private void updateHeaderView() {
        // Acts only when the status changes. The finished status has no branch of its own but
        // still refreshes the time text and is recorded.
        if (mLastStatus != mCurStatus) {
            if (mCurStatus == STATUS_PULL_TO_REFRESH) {
                mTipTV.setText(getResources().getString(R.string.pull_to_refresh));
                mArrowImgv.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (mCurStatus == STATUS_RELEASE_TO_REFRESH) {
                mTipTV.setText(getResources().getString(R.string.release_to_refresh));
                mArrowImgv.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (mCurStatus == STATUS_REFRESHING) {
                mTipTV.setText(getResources().getString(R.string.refreshing));
                mProgressBar.setVisibility(View.VISIBLE);
                mArrowImgv.clearAnimation();
                mArrowImgv.setVisibility(View.GONE);
            }
            refreshUpdatedAtValue();
            mLastStatus = mCurStatus;
        }
    }

    /**
     * 根据当前的状态来旋转箭头。
     */
    private void rotateArrow() {
        float pivotX = mArrowImgv.getWidth() / 2f;
        float pivotY = mArrowImgv.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // With fillAfter the arrow holds its end angle. Pulling turns it from 180 to 360 and
        // release from 0 to 180, so each switch flips it half a turn.
        if (mCurStatus == STATUS_PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (mCurStatus == STATUS_RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        mArrowImgv.startAnimation(animation);
    }

    /**
     * 刷新下拉头中上次更新时间的文字描述。
     */
    private void refreshUpdatedAtValue() {
        // -1 is the default when nothing is stored for this id.
        mLastUpdateTime = mPreferences.getLong(UPDATED_AT + mId, -1);
        long currentTime = System.currentTimeMillis();
        long timePassed = currentTime - mLastUpdateTime;
        long timeIntoFormat;
        String updateAtValue;
        // Picks the largest unit that fits and floors by integer division, with a month as 30 days
        // and a year as 360 days. Example: 90 minutes is under ONE_DAY, so 90 / 60 gives 1 with
        // the hour unit in the updated_at format.
        if (mLastUpdateTime == -1) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (timePassed < ONE_MINUTE) {
            updateAtValue = getResources().getString(R.string.updated_just_now);
        } else if (timePassed < ONE_HOUR) {
            timeIntoFormat = timePassed / ONE_MINUTE;
            String value = timeIntoFormat + "分钟";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_DAY) {
            timeIntoFormat = timePassed / ONE_HOUR;
            String value = timeIntoFormat + "小时";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_MONTH) {
            timeIntoFormat = timePassed / ONE_DAY;
            String value = timeIntoFormat + "天";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_YEAR) {
            timeIntoFormat = timePassed / ONE_MONTH;
            String value = timeIntoFormat + "个月";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else {
            timeIntoFormat = timePassed / ONE_YEAR;
            String value = timeIntoFormat + "年";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        }
        mUpdateAtTV.setText(updateAtValue);
    }

    /**
     * 正在刷新的任务，在此任务中会去回调注册进来的下拉刷新监听器。
     *
     */
    class RefreshingTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread. The margin drops by 20 px every 10 ms and each step is
            // published to the UI thread; from 55 it publishes 35 and 15, and -5 ends the loop.
            int topMargin = mHeaderViewParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= 0) {
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            // The status is set before publishing 0 so that updateHeaderView in onProgressUpdate
            // switches the header to the refreshing look.
            mCurStatus = STATUS_REFRESHING;
            publishProgress(0);
            if (mListener != null) {
                // onPullDown runs on this background thread, not the UI thread, so the listener
                // has to post any view changes itself.
                mListener.onPullDown();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            // While sliding, the status is still release, so updateHeaderView changes nothing
            // until the final 0 update.
            updateHeaderView();
            mHeaderViewParams.topMargin = (int) topMargin[0];
            mHeaderView.setLayoutParams(mHeaderViewParams);
        }
    }

    /**
     * 隐藏下拉头的任务，当未进行下拉刷新或下拉刷新完成后，此任务将会使下拉头重新隐藏。
     */
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Slides up by 20 px every 10 ms until at or past the hidden margin, then clamps to
            // it. From 0 with a -150 hide margin it publishes -20 through -140, and -160 becomes
            // -150.
            int topMargin = mHeaderViewParams.topMargin;
            while (true) {
                topMargin = topMargin + SCROLL_SPEED;
                if (topMargin <= mHeaderViewHideHeight) {
                    topMargin = mHeaderViewHideHeight;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            mHeaderViewParams.topMargin = topMargin[0];
            mHeaderView.setLayoutParams(mHeaderViewParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            // The clamped margin is applied here, and only after it does the status return to
            // finished.
            mHeaderViewParams.topMargin = topMargin;
            mHeaderView.setLayoutParams(mHeaderViewParams);
            mCurStatus = STATUS_REFRESH_FINISHED;
        }
    }

    /**
     * 使当前线程睡眠指定的毫秒数。
     *
     */
    private void sleep(int time) {
        try {
            // An interruption is logged and the sleep just ends early.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新的监听器，使用下拉刷新的地方应该注册此监听器来获取刷新回调。
     *
     */
    public interface PullToRefreshListener {
        /**
         * 当下拉时调用
         */
        void onPullDown();

        /**
         * 当上拉时调用
         */
        void onPullUpFinish();
    }
}
