/*
 * The three states of the recording button: idle, recording and canceling.
 */
package cn.quatarex.library.AudioRecoder.Gui;

public enum RecorderState {
	Idle, Recodering, Cancle;
}
