/*
 * Press-and-hold recording button. A touch down moves it from Idle to Recodering, which opens the
 * recording view and starts a timer. Dragging outside the bounds switches between Recodering and
 * Cancle, and releasing or running out of time returns it to Idle. Every change goes through
 * setState, which updates the label and view and tells the listener. The press and release
 * timestamps are shared by setState and onTouchEvent and are zeroed on each return to Idle.
 */
package cn.quatarex.library.AudioRecoder.Gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.quatarex.library.R;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.CountDownTimer;

import com.joanzapata.iconify.widget.IconButton;

public class AudioRecorderButton extends IconButton {

	private RecorderState state;
	private RecordListener recordListener;
	private long pressTime;
	private long releaseTime;
	private int maxInterval = 60;
	private int minInterval = 1;

	private RecordingView recordingView;

	private CountDownTimer timer;
	/**
	 * Called on each timer tick. When fewer than 10 ticks remain it shows a countdown: 60 total
	 * and 51 elapsed leave 9, which gives level 0. On the last tick it posts a synthetic
	 * ACTION_UP, so a timeout takes the same release path as lifting the finger.
	 */
	private CountDownTimer.Listener timerListener = new CountDownTimer.Listener() {
		@Override
		public void onTick(int totalTicks, int elapsedTicks) {
			//最大显示10秒
			int left = totalTicks - elapsedTicks;
			RfCxt.log(totalTicks + ", " + elapsedTicks + ", " + left);
			if (10 > left) {
				showCountDown(9 - left);
			}
			if (totalTicks == elapsedTicks) {
				AudioRecorderButton.this.handler.post(new Runnable() {
					@Override
					public void run() {
						AudioRecorderButton.this.onTouchEvent(MotionEvent.obtain(100l, 100l, MotionEvent.ACTION_UP, 0f, 0f, 0));
					}
				});
			}
		}
	};

	private Handler handler = new Handler();

	private boolean isTouchOutside(int x, int y) {
		// Outside means left of 0 or past the width, or more than 50 pixels above the top or below
		// the bottom, so small vertical drift still counts as inside.
		if (0 > x || x > getWidth() || -50 > y || y > (getHeight() + 50)) {
			return true;
		}

		return false;
	}

	private void showCountDown(int level) {
		setText(R.string.audio_recordering_count_down_timer_with_icon);
		getRecordingView().showCountDown(level);
	}

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = RecorderState.Idle;
	}

	public AudioRecorderButton setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
		return this;
	}

	public void setState(RecorderState state) {
		// Calls with the current state do nothing, so move events don't redraw or notify again.
		if (this.state != state) {
			switch (state) {
				case Idle:
					setText(R.string.audio_recordering_normal_with_icon);
					if (recordListener != null) {
						recordListener.onStateChanged(this, this.state, RecorderState.Idle, releaseTime - pressTime);
					}
					releaseTime = 0;
					pressTime = 0;
					break;
				case Recodering:
					if (!getRecordingView().isDialogShowing()) {
						getRecordingView().showDialog();
						pressTime = System.currentTimeMillis();
						int result = recordListener != null
								? recordListener.onStateChanged(this, this.state, RecorderState.Recodering, 0)
								: 0;
						// A listener result of -1 aborts the start: the timer isn't started and
						// the state field keeps its old value, though the dialog stays shown.
						if (result == -1) {
							return;
						}
						// Created once with the clamped maximum and 1000, then reused through
						// reset until stopRecording or reset drops it.
						if (null == this.timer) {
							this.timer = new CountDownTimer(getMaxInterval(), 1000, timerListener);
						}
						this.timer.reset();
						this.timer.start();
					}

					setText(R.string.audio_recordering_recordering_with_icon);
					getRecordingView().showRecording();
					break;
				case Cancle:
					setText(R.string.audio_recordering_cancle_with_icon);
					getRecordingView().showCancel();
					break;
			}
			this.state = state;
		}
	}

	public AudioRecorderButton setMaxInterval(int maxInterval) {
		this.maxInterval = maxInterval;
		return this;
	}

	public AudioRecorderButton setMinInterval(int minInterval) {
		this.minInterval = minInterval;
		return this;
	}

	/**
	 * Unlike stopRecording, this forces Idle even from Idle and reports interval 0, so the
	 * listener is told on every call.
	 */
	public AudioRecorderButton reset() {
		RecorderState oldState = state;
		state = RecorderState.Idle;
		getRecordingView().dismissDialog();
		setText(R.string.audio_recordering_normal_with_icon);
		if (recordListener != null) {
			recordListener.onStateChanged(this, oldState, RecorderState.Idle, 0);
		}
		releaseTime = 0;
		pressTime = 0;
		if (null != this.timer) {
			this.timer.stop();
			this.timer = null;
		}
		return this;
	}

	public void stopRecording() {
		getRecordingView().dismissDialog();
		setState(RecorderState.Idle);
		if (null != this.timer) {
			this.timer.stop();
			this.timer = null;
		}
	}

	public RecordingView getRecordingView() {
		if (null == this.recordingView) {
			this.recordingView = new RecordingDialog(getContext());
		}
		return this.recordingView;
	}

	public int getMaxInterval() {
		// Clamps the limit to 10..60 and stores it, so setMaxInterval(5) later reads as 10.
		if (10 > maxInterval) maxInterval = 10;
		if (60 < maxInterval) maxInterval = 60;
		return maxInterval;
	}

	public int getMinInterval() {
		if (1 > minInterval) minInterval = 1;
		return minInterval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (RecorderState.Idle == state) {
					setState(RecorderState.Recodering);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (RecorderState.Cancle == state || RecorderState.Recodering == state) {
					if (isTouchOutside(x, y)) {
						setState(RecorderState.Cancle);
					} else {
						setState(RecorderState.Recodering);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				releaseTime = System.currentTimeMillis();
				// Whole seconds, truncated: a 1800 ms hold gives 1 and a 900 ms hold gives 0. A
				// result below the minimum (at least 1) shows the too-short view for one second
				// before stopping.
				long interval = (releaseTime - pressTime) / 1000;
				if (getMinInterval() > interval) {
					getRecordingView().showTooShort();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stopRecording();
						}
					}, 1000);
				} else {
					stopRecording();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A parent took the gesture: the recording is dropped as on reset.
				if (RecorderState.Idle != state) {
					reset();
				}
				break;

		}

		return super.onTouchEvent(event);
	}

	/**
	 * Called on each transition. The int result is read only when entering Recodering, where -1
	 * cancels the start.
	 */
	public interface RecordListener {
		int onStateChanged(AudioRecorderButton button, RecorderState oldState, RecorderState newState, long interval);
	}
}
