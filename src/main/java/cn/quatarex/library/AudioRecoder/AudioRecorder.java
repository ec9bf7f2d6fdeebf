package cn.quatarex.library.AudioRecoder;

import android.media.MediaRecorder;

import cn.quatarex.library.RfCxt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Simple audio-only recorder. Just initialize Recorder, call startRecording and stop recording when desired.
 *
 */
public class AudioRecorder {

	MediaRecorder recorder;

	private File outputFile;

	private boolean recording = false;

	private long startTime;

	/**
	 * This method will stop recording audio
	 *
	 * @return 录音时长
	 */
	public int stopRecording() {
		// Returns -1 when stop throws or the file is missing or empty, and 0 when no recorder was
		// running.
		int interval = -1;

		if (recorder != null) {
			try {
				recording = false;
				recorder.stop();
				recorder.release();
				recorder = null;
				if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
					// An empty recording file is deleted, and the call still returns -1.
					if (0l == outputFile.length()) {
						outputFile.delete();
					} else {
						// Elapsed time in milliseconds. For example, a start at 1000 and a stop at
						// 4500 gives 3500.
						interval = (int) (new Date().getTime() - startTime);
						RfCxt.log("AmrVoiceRecorder", "voice recording finished. seconds:" + interval + " file length:" + outputFile.length());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// stop throws when stopped too soon or after an error: the recorder is released
				// all the same
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
			}

		} else {
			interval = 0;
		}

		return interval;
	}

	/**
	 * 开始录音
	 *
	 * @param outputFile     录音文件保存在
	 * @param startRecordingTime 开始录音的时间
	 * @return 准备录音的时长
	 */
	public long startRecording(File outputFile, long startRecordingTime) throws IOException {
		// Cleared first, so getOutputFile() stays null if setup throws before the new file is
		// assigned.
		this.outputFile = null;
		// Releases any earlier recorder so only one MediaRecorder is held at a time.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// AMR格式
		recorder.setAudioChannels(1);// 单声道
		recorder.setAudioSamplingRate(8000);
		recorder.setAudioEncodingBitRate(8 * 8);
		this.outputFile = outputFile;
		// The file starts as an AMR-NB file with no frame yet (its header); the recorder writes it
		// anew with the frames it takes.
		FileOutputStream header = new FileOutputStream(this.outputFile);
		try {
			header.write("#!AMR\n".getBytes("US-ASCII"));
		} finally {
			header.close();
		}
		recorder.setOutputFile(this.outputFile.getAbsolutePath());
		recorder.prepare();
		recording = true;
		recorder.start();
		startTime = System.currentTimeMillis();
		// Milliseconds between the caller's startRecordingTime and the moment recording actually
		// began.
		return System.currentTimeMillis() - startRecordingTime;
	}

	public File getOutputFile() {
		return outputFile;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (recorder != null)
			recorder.release();
	}

}
