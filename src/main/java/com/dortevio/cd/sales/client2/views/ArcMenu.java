/*
 * Lays out its last child as a toggle button in the bottom-right corner and stacks every other
 * child, hidden, behind it. Tapping the button fans the items upward with staggered animations,
 * and tapping it again folds them back. mStatus records whether the menu is open; changeStatus
 * flips it after each toggle or item tap and notifies the optional listener. Tapping an item pops
 * it while the others shrink away, resets every item to its hidden start state and reports the
 * item's index. A layout pass must run before any toggle, because it finds the button, sets the
 * radius and installs the click handlers.
 */
package com.dortevio.cd.sales.client2.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcMenu extends ViewGroup implements View.OnClickListener{
    private static final int STATUS_CLOSE = 0;
    private static final int STATUS_OPEN = 1;

    /**
     * Vertical room for the fan, taken from the measured height at layout; the items spread over
     * this height minus the button's height.
     */
    private int mRadius = 0;

    /**
     * The toggle button, which is always the last child and is found at layout.
     */
    private View mCButton;

    private int mStatus = STATUS_CLOSE;

    private ArcMenuListener mMenuListener;

    public interface ArcMenuListener{
        public void onItemClick(View view ,int position);
        public void onMenuClose();
        public void onMenuOpen();
    }
    public void setMenuListener(ArcMenuListener l){
        this.mMenuListener = l;
    }

    public ArcMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArcMenu(Context context) {
        this(context,null);
    }

    /**
     * Measures each child with the parent's specs before taking the default size, so layoutButton
     * can read the children's measured sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for(int i=0;i<count;i++){
            measureChild(getChildAt(i),widthMeasureSpec,heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 布局菜单
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
       // Positions are set only when the bounds change; on later passes the children keep where
       // they were placed.
       if(changed){
           mRadius = getMeasuredHeight();
           layoutButton();
       }
    }

    private void layoutButton() {
        int count = getChildCount();
        //找到标识位的自控件,布局到右下角
        mCButton = getChildAt(count - 1);
        //获得中间按钮的宽和高
        int cWidth = mCButton.getMeasuredWidth();
        int cHeight = mCButton.getMeasuredHeight();

        // Pins the button to the bottom-right corner; for example, a 300x600 group with a 60x60
        // button gives bounds from 240,540 to 300,600.
        int cLeft = getMeasuredWidth() - cWidth;
        int cTop = getMeasuredHeight() - cHeight;
        int cRight = cLeft + cWidth;
        int cBottom = cTop + cHeight;

        mCButton.layout(cLeft,cTop,cRight,cBottom);
        mCButton.setClickable(true);
        mCButton.setFocusable(true);
        //设置按钮的点击事件
        mCButton.setOnClickListener(this);
        for(int i=0;i<count-1;i++){
            View child = getChildAt(i);

            int child_width = child.getMeasuredWidth();
            int child_height = child.getMeasuredHeight();

            // 子菜单与中间按钮居中对齐,叠放在按钮位置
            int dWidth = cWidth/2 - child_height/2;
            int dHeight = cHeight/2 - child_height/2;
            child.layout(cRight - dWidth - child_width,cBottom - dHeight - child_height,cRight - dWidth,cBottom - dHeight);
            child.setVisibility(GONE);
            //for buttons click event
            child.setTag(i);
            child.setOnClickListener(mChildClickListener);
            /**
             * 动画初始状态
             */
            if(child instanceof ViewGroup){
                // For a group item, its first child starts at zero width, shifted right by its own
                // width, and the open animation expands it from there.
                View cc = ((ViewGroup)child).getChildAt(0);
                cc.setScaleX(0.0f);
                cc.setTranslationX(cc.getMeasuredWidth());
            }
        }
    }

    @Override
    public void onClick(View v) {
        toggleMenu();
    }

    /**
     * 动画点击菜单
     */
    private void toggleMenu(){
        // Animates every item according to mStatus before it flips, so a closed menu opens and an
        // open one closes, and then flips the status.
        rotateCButton();
        int itemCount = getChildCount() - 1;
        for(int i= 0;i<itemCount;i++){
            final View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.setClickable(true);
            child.setFocusable(true);
            // Each item rises by an equal share per step, and lower indexes rise higher; with
            // mRadius 600, a 60px button and 3 items, the share is 180, so items 0, 1 and 2 rise
            // 540, 360 and 180.
            int y = (mRadius-mCButton.getMeasuredHeight())/(itemCount) * (itemCount - i);
            // Negative because an upward translationY is negative.
            int y_flag = -1;
            if(mStatus == STATUS_CLOSE){
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleXAnimator = null;
                ObjectAnimator transXAnimator = null;
                if(child instanceof ViewGroup){
                    View cc = ((ViewGroup)child).getChildAt(0);
                    scaleXAnimator = ObjectAnimator.ofFloat(cc,"scaleX",0.0f,1.0f);
                    transXAnimator = ObjectAnimator.ofFloat(cc,"translationX",cc.getTranslationX(),0.0f);
                }
                ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(child,
                        "translationY",
                        0.0f,
                        y * y_flag);
                if(scaleXAnimator!=null){
                    // When opening, the item slides up first, and then its inner child expands and
                    // slides in.
                    animatorSet.play(scaleXAnimator).with(transXAnimator).after(transYAnimator);
                }else {
                    animatorSet.play(transYAnimator);
                }

                animatorSet.setDuration(300);
                // Each item starts 50ms after the previous one, which staggers the fan.
                animatorSet.setStartDelay(i*50);
                animatorSet.start();
            }else {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleXAnimator = null;
                ObjectAnimator transXAnimator = null;
                if(child instanceof ViewGroup){
                    View cc = ((ViewGroup)child).getChildAt(0);
                    scaleXAnimator = ObjectAnimator.ofFloat(cc,"scaleX",1.0f,0.0f);
                    transXAnimator = ObjectAnimator.ofFloat(cc,"translationX",0.0f,cc.getMeasuredWidth());
                }
                // When closing, each item slides back down from wherever it is now.
                ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(child,"translationY",child.getTranslationY(),0);
                if(scaleXAnimator!=null){
                    // Closing reverses the order: the inner child collapses first, and then the
                    // item slides down.
                    animatorSet.play(scaleXAnimator).with(transXAnimator).before(transYAnimator);
                }else {
                    animatorSet.play(transYAnimator);
                }
                animatorSet.setDuration(300);
                animatorSet.setStartDelay(i*50);
                animatorSet.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // changeStatus has already set mStatus to closed when this runs, so items
                        // are hidden and made unclickable only if the menu was not reopened in the
                        // meantime.
                        if(mStatus ==  STATUS_CLOSE){
                            child.setVisibility(View.GONE);
                            child.setClickable(false);
                            child.setFocusable(false);

                        }
                    }
                });
                animatorSet.start();
            }
        }
        changeStatus();
    }

    /**
     * Pops the tapped item and shrinks the rest. When each animation ends, the item returns to its
     * hidden, stacked start state, including the collapsed inner child, so the next open animates
     * from scratch.
     */
    private void clickItemAnim(int index){
        int itemCount = getChildCount() - 1;
        for(int i= 0;i< itemCount;i++) {
            final View childView = getChildAt(i);
            AnimatorSet animatorSet;
            if (i == index) {
                animatorSet = scaleBigAnim(childView);
            } else {
                animatorSet = scaleSmallAnim(childView);
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    childView.setScaleX(1.0f);
                    childView.setScaleY(1.0f);
                    childView.setAlpha(1.0f);
                    childView.setX(0);
                    childView.setTranslationX(0f);
                    childView.setTranslationY(0f);
                    childView.setVisibility(View.GONE);
                    if (childView instanceof ViewGroup) {
                        View cc = ((ViewGroup) childView).getChildAt(0);
                        cc.setScaleX(0.0f);
                        cc.setTranslationX(cc.getMeasuredWidth());
                    }
                }
            });
            animatorSet.start();
            // Items stop taking taps at once, while their animations are still running.
            childView.setClickable(false);
            childView.setFocusable(false);
        }
    }

    /**
     * The tapped item starts at 120% size and settles to 100% while fading out over 300ms.
     */
    private AnimatorSet scaleBigAnim(View v) {
        ObjectAnimator big1 = ObjectAnimator.ofFloat(v, "scaleX",1.2f,1.0f);
        ObjectAnimator big2 = ObjectAnimator.ofFloat(v, "scaleY",1.2f,1.0f);
        ObjectAnimator big3 = ObjectAnimator.ofFloat(v, "alpha",1f,0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(big1,big2,big3);
        animatorSet.setDuration(300);
        return animatorSet;
    }
    /**
     * Every other item shrinks to nothing while fading out over 300ms.
     */
    private AnimatorSet scaleSmallAnim(View v) {
        ObjectAnimator big1 = ObjectAnimator.ofFloat(v, "scaleX",1.0f,0.0f);
        ObjectAnimator big2 = ObjectAnimator.ofFloat(v, "scaleY",1.0f,0.0f);
        ObjectAnimator big3 = ObjectAnimator.ofFloat(v, "alpha",1f,0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(big1,big2,big3);
        animatorSet.setDuration(300);
        return animatorSet;
    }


    //点击变化状态
    private void changeStatus() {
       // The status flips before the listener is called, so the listener sees the new state.
       mStatus = mStatus == STATUS_CLOSE? STATUS_OPEN:STATUS_CLOSE;
        if(mMenuListener!=null){
            if(mStatus == STATUS_CLOSE){
                mMenuListener.onMenuClose();
            } else {
                mMenuListener.onMenuOpen();
            }
        }

    }

    /**
     * Rotates the button to -135 degrees when opening and back to 0 from its current angle when
     * closing; it must run before mStatus flips.
     */
    private void rotateCButton() {
        ObjectAnimator anim;
        if(mStatus == STATUS_CLOSE){
            anim = ObjectAnimator.ofFloat(mCButton,"rotation",0,-135);
        }else {
            anim = ObjectAnimator.ofFloat(mCButton,"rotation",mCButton.getRotation(),0);
        }
        anim.setDuration(300);
        anim.start();
    }


    /**
     * An item tap closes the menu: the button rotates back, the items animate, the status flips to
     * closed, and then the index stored in the tag is reported.
     */
    private OnClickListener mChildClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int)v.getTag();
            rotateCButton();
            clickItemAnim(index);
            changeStatus();
            if(mMenuListener!=null){
                mMenuListener.onItemClick(v,index);
            }
        }
    };

    /**
     * open and close toggle only from the opposite state, so repeated calls do nothing.
     */
    public void open(){
        if(mStatus == STATUS_CLOSE){
           toggleMenu();
        }
    }

    public void close(){
        if(mStatus == STATUS_OPEN){
            toggleMenu();
        }
    }

}
