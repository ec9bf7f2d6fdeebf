/*
 * The display steps the recording button drives through for its dialog states.
 */
package cn.quatarex.library.AudioRecoder.Gui;

public interface RecordingView {

	void showDialog();

	void showCountDown(int level);

	void showRecording();

	void showCancel();

	void showTooShort();

	void dismissDialog();

	boolean isDialogShowing();
}
