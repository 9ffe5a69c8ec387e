/*
 * Builds 2-second keyframe animators for a View without starting them: a fade that pulses opacity,
 * and a "tada" that shrinks the view and rocks it side to side before it returns to normal size
 * and angle. The caller gets an ObjectAnimator back and must call start(), and set any repeat it
 * wants.
 */
package com.veldatix.common.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * 动画工具类
 */
public class AnimationUtils {

    /**
     * Uses a shake factor of 5, so the rotation swings between -15 and +15 degrees.
     */
    public static ObjectAnimator tada(View view) {
        return tada(view, 5f);
    }
    public static ObjectAnimator alpha(View view){
        // Keyframes sit every 0.1 of the 2000 ms run, which is every 200 ms. Alpha climbs from 0.1
        // to fully opaque by 600 ms and holds until 1400 ms. It then falls back to 0.1, so the
        // view ends nearly transparent.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe(View.ALPHA,
                Keyframe.ofFloat(0f, .1f),
                Keyframe.ofFloat(.1f, 0.5f),
                Keyframe.ofFloat(.2f, 0.7f),
                Keyframe.ofFloat(.3f, 1f),
                Keyframe.ofFloat(.4f, 1f),
                Keyframe.ofFloat(.5f, 1f),
                Keyframe.ofFloat(.6f, 1f),
                Keyframe.ofFloat(.7f, 1f),
                Keyframe.ofFloat(.8f, 0.7f),
                Keyframe.ofFloat(.9f, 0.5f),
                Keyframe.ofFloat(1f, 0.1f));

        return ObjectAnimator.ofPropertyValuesHolder(view, alpha).setDuration(2000);
    }
    public static ObjectAnimator tada(View view, float shakeFactor) {
        // Scale drops to 0.7 within 200 ms and steps up through 0.8 and 0.9 back to 1. X and Y
        // share the same frames, so the aspect ratio is kept.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .7f),
                Keyframe.ofFloat(.2f, .7f),
                Keyframe.ofFloat(.3f, .7f),
                Keyframe.ofFloat(.4f, .8f),
                Keyframe.ofFloat(.5f, .8f),
                Keyframe.ofFloat(.6f, .8f),
                Keyframe.ofFloat(.7f, .9f),
                Keyframe.ofFloat(.8f, .9f),
                Keyframe.ofFloat(.9f, .9f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .7f),
                Keyframe.ofFloat(.2f, .7f),
                Keyframe.ofFloat(.3f, .7f),
                Keyframe.ofFloat(.4f, .8f),
                Keyframe.ofFloat(.5f, .8f),
                Keyframe.ofFloat(.6f, .8f),
                Keyframe.ofFloat(.7f, .9f),
                Keyframe.ofFloat(.8f, .9f),
                Keyframe.ofFloat(.9f, .9f),
                Keyframe.ofFloat(1f, 1f)
        );

        // Rotation, in degrees, flips sign every 200 ms at plus or minus 3 × shakeFactor and ends
        // at 0, so the view is left unrotated. A factor of 0 gives a pure scale pulse.
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3 * shakeFactor),
                Keyframe.ofFloat(.2f, -3 * shakeFactor),
                Keyframe.ofFloat(.3f, 3 * shakeFactor),
                Keyframe.ofFloat(.4f, -3 * shakeFactor),
                Keyframe.ofFloat(.5f, 3 * shakeFactor),
                Keyframe.ofFloat(.6f, -3 * shakeFactor),
                Keyframe.ofFloat(.7f, 3 * shakeFactor),
                Keyframe.ofFloat(.8f, -3 * shakeFactor),
                Keyframe.ofFloat(.9f, 3 * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(2000);
    }
}
