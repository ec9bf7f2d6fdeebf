package cn.quatarex.library.Animator.recyclerviewAnimators.animators.callback;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;

/**
 * 对item动画的回调
 */
public interface ItemAnimationCallback {

	/**
	 * prepare added item
	 */
	void prepareAdd(RecyclerView.ViewHolder holder);

	/**
	 * Animate a new item
	 */
	void animateAdd(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat viewPropertyAnimatorCompat);

	/**
	 * Prepare removed item
	 */
	void prepareRemove(RecyclerView.ViewHolder holder);

	/**
	 * animate a removed item
	 */
	void animateRemove(RecyclerView.ViewHolder holder, ViewPropertyAnimatorCompat viewPropertyAnimatorCompat);

}
