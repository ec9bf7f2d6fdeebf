/*
 * Shows a click-through sequence of full-screen drawables over an activity. setActivity must come
 * first to capture the window's decor view, and addDrawables loads resources into the queue. show
 * attaches a MATCH_PARENT image view to the decor view and displays the first drawable. Each click
 * advances to the next drawable, and the view is removed once the list is used up.
 */
package cn.quatarex.library.Widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import cn.quatarex.library.Utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TutorialOverlay {

    private Activity activity;
    private AppCompatImageView imageView;//显示引导页的View。
    private ViewGroup rootView;//整个界面的Decor根View，加入的引导View(比如ImageView)即为这个的子View。

    /**
     * Index of the next drawable to show. Example with three drawables: show displays drawable 0,
     * two clicks show 1 and 2, and the fourth click, with index equal to the size, removes the
     * overlay.
     */
    private int index = 0;
    private List<Drawable> drawables = new ArrayList<Drawable>();//显示的引导页列表，序号从第1个开始以加入的顺序。

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawables.size() == index) {
                removeOverlay();
            } else {
                showNextDrawable();
            }
        }
    };

    /**
     * Guarded by the indexOfChild check, so it only removes the view when the lookup does not
     * return -1.
     */
    private void removeOverlay() {
        if (null != rootView && null != imageView && -1 != ViewUtils.indexOfChild(imageView, rootView))
            rootView.removeView(imageView);
    }

    private void showNextDrawable() {
        Drawable drawable = drawables.get(index++);
        // As a background, the drawable is stretched to the view's bounds. An AnimationDrawable
        // does not play until start is called.
        imageView.setBackgroundDrawable(drawable);
        if (drawable instanceof AnimationDrawable)
            ((AnimationDrawable) drawable).start();
    }

    public TutorialOverlay setActivity(Activity activity) {
        if (null == activity)
            throw new RuntimeException("RfActTutorial.Activity(@NonNull Activity activity)!");
        this.activity = activity;
        rootView = (ViewGroup) activity.getWindow().getDecorView();
        return this;
    }

    /**
     * 添加一系列的(每点击一次后面一页)Drawable 到队列。
     *
     * @return this
     */
    public TutorialOverlay addDrawables(int... drawableIds) {
        //1. Check
        if (null == this.activity)
            throw new RuntimeException("RfActTutorial.Activity(@NonNull Activity activity) first!");
        if (null != drawableIds) {
            // Each id is resolved right away; drawables added after show has started are reached
            // by later clicks.
            for (int drawableId : drawableIds)
                drawables.add(ContextCompat.getDrawable(this.activity, drawableId));
        }
        return this;
    }

    public void show() {
        //1. Check
        if (null == this.activity)
            throw new RuntimeException("RfActTutorial.Activity(@NonNull Activity activity) first!");
        if (this.drawables.size() == 0)
            throw new RuntimeException("RfActTutorial.addDrawableTutorial(@NonNull Drawable drawable) first!");
        //2. Start
        index = 0;
        if (null == imageView)
            imageView = new AppCompatImageView(activity);
        if (-1 == ViewUtils.indexOfChild(imageView, rootView))
            rootView.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(clickListener);
        showNextDrawable();
    }

}
