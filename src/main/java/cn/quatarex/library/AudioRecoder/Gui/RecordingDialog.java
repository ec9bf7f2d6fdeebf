/*
 * Shows recording feedback as a dialog. showDialog builds and shows a new one, and the other show
 * methods switch its icon, indicator and caption, each doing nothing unless a dialog is showing.
 * The indicator's frame animation is started by the recording state. It is stopped and forgotten
 * by every other state and by dismissal, so the next recording state starts it again.
 */
package cn.quatarex.library.AudioRecoder.Gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatarex.library.R;

public class RecordingDialog implements RecordingView {

	private Dialog dialog;

	private ImageView levelIcon;

	private ImageView levelIndicator;

	private TextView textView;

	private Context context;

	private AnimationDrawable levelAnimation;

	/**
	 * Nine icons counting down from 9 to 1. showCountDown picks one by level, so level 0 shows the
	 * 9.
	 */
	private int[] countDownIcons = {R.mipmap.audio_recordering_count_down_09, R.mipmap.audio_recordering_count_down_08, R.mipmap.audio_recordering_count_down_07, R.mipmap.audio_recordering_count_down_06, R.mipmap.audio_recordering_count_down_05, R.mipmap.audio_recordering_count_down_04, R.mipmap.audio_recordering_count_down_03, R.mipmap.audio_recordering_count_down_02, R.mipmap.audio_recordering_count_down_01};

	public RecordingDialog(Context context) {
		this.context = context;
	}

	private void showCountDownLevel(int level) {
		if (null != this.dialog && this.dialog.isShowing()) {
			this.levelIcon.setVisibility(View.VISIBLE);
			this.levelIndicator.setVisibility(View.GONE);
			this.textView.setVisibility(View.VISIBLE);
			// abs and modulo keep any level in 0..8: level -3 picks index 3, and level 9 wraps to
			// index 0.
			this.levelIcon.setImageResource(countDownIcons[(Math.abs(level) % countDownIcons.length)]);
			this.textView.setText(R.string.audio_recordering_count_down_timer);
			// Leaving the recording state stops the indicator animation, which is hidden here.
			if (null != levelAnimation) {
				levelAnimation.stop();
				levelAnimation = null;
			}
		}
	}

	private void showNewDialog() {
		com.litesuits.common.b.a.a(context);
		View view = LayoutInflater.from(context).inflate(R.layout.audio_recordering_dialog, null);
		// A new dialog is built on every call, so the view fields below always refer to the latest
		// dialog's layout.
		dialog = new Dialog(context, R.style.AudioRecorderDialogTheme);
		dialog.setContentView(view);
		levelIcon = view.findViewById(R.id.audio_recordering_dialog_iv1);
		levelIndicator = view.findViewById(R.id.audio_recordering_dialog_iv2);
		// This background is the drawable that showRecordingState casts to AnimationDrawable and
		// starts.
		levelIndicator.setBackgroundResource(R.drawable.audio_recordering_level_indicator_anim);
		textView = view.findViewById(R.id.audio_recordering_dialog_tx);
		dialog.show();
	}

	private void showRecordingState() {
		if (null != this.dialog && this.dialog.isShowing()) {
			this.levelIcon.setVisibility(View.VISIBLE);
			this.levelIndicator.setVisibility(View.VISIBLE);
			this.textView.setVisibility(View.VISIBLE);
			this.levelIcon.setImageResource(R.mipmap.audio_recordering_recorder);
			this.textView.setText(R.string.audio_recordering_slide_up_to_cancel);
			this.textView.setBackgroundResource(R.color.full_transparent);
			// Started only when the field is null, and the other states null it, so repeated
			// recording states don't restart a running animation.
			if (null == levelAnimation) {
				levelAnimation = (AnimationDrawable) this.levelIndicator.getBackground();
				levelAnimation.start();
			}
		}
	}

	private void showCancelState() {
		if (null != this.dialog && this.dialog.isShowing()) {
			this.levelIcon.setVisibility(View.VISIBLE);
			this.levelIndicator.setVisibility(View.GONE);
			this.textView.setVisibility(View.VISIBLE);
			this.levelIcon.setImageResource(R.mipmap.audio_recordering_cancel);
			this.textView.setText(R.string.audio_recordering_cancle);
			this.textView.setBackgroundResource(R.color.red);
			if (null != levelAnimation) {
				levelAnimation.stop();
				levelAnimation = null;
			}
		}
	}

	private boolean hasShowingDialog() {
		return null != this.dialog && this.dialog.isShowing();
	}

	private void showTooShortState() {
		if (null != this.dialog && this.dialog.isShowing()) {
			this.levelIcon.setVisibility(View.VISIBLE);
			this.levelIndicator.setVisibility(View.GONE);
			this.textView.setVisibility(View.VISIBLE);
			this.levelIcon.setImageResource(R.mipmap.audio_recordering_voice_to_short);
			this.textView.setText(R.string.audio_recordering_too_short);
			this.textView.setBackgroundResource(R.color.red);
			if (null != levelAnimation) {
				levelAnimation.stop();
				levelAnimation = null;
			}
		}
	}

	private void closeDialog() {
		// The dialog is dropped only if it was showing, but the animation is stopped either way.
		if (null != this.dialog && this.dialog.isShowing()) {
			this.dialog.dismiss();
			this.dialog = null;
		}

		if (null != levelAnimation) {
			levelAnimation.stop();
			levelAnimation = null;
		}
	}

	/**
	 * Each public method delegates to its private counterpart.
	 */
	@Override
	public void showDialog() {
		showNewDialog();
	}

	@Override
	public void showCountDown(int level) {
		showCountDownLevel(level);
	}

	@Override
	public void showRecording() {
		showRecordingState();
	}

	@Override
	public void showCancel() {
		showCancelState();
	}

	@Override
	public void showTooShort() {
		showTooShortState();
	}

	@Override
	public void dismissDialog() {
		closeDialog();
	}

	@Override
	public boolean isDialogShowing() {
		return hasShowingDialog();
	}
}
