/*
 * Hands out YoYo composers for the Techniques and puts back the view properties an animation may
 * leave behind.
 */
package cn.quatarex.library.View.Anim.androidanimations;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * View animations: the techniques of AndroidViewAnimations (YoYo), and putting a view back as it
 * was before one of them.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    public static YoYo.AnimationComposer with(Techniques technique) {
        // The caller sets the duration and other options on the composer and plays it on a view.
        return YoYo.with(technique);
    }

    /**
     * Undoes what an animation left on the view: full alpha, no scale, turn or shift.
     */
    public static void reset(View view) {
        // A running animation is not stopped, so this should follow its end or cancel; otherwise
        // its next frame writes the properties again.
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
    }
}
