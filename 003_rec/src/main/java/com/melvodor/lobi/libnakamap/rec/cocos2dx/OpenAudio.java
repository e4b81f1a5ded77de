/*
 * Bridges a native audio library into the recorder as an audio source. A single instance is
 * created on first init, which also sets up the native state. At each end of frame, the instance
 * pulls a block of samples from native code and hands it to whichever output track is currently
 * set. Start and stop go straight to native calls.
 */
package com.melvodor.lobi.libnakamap.rec.cocos2dx;

import android.util.Log;

import com.melvodor.lobi.libnakamap.rec.recorder.RecorderAudio;

public class OpenAudio implements RecorderAudio.Source {
	private static final String TAG = OpenAudio.class.getSimpleName();

	static {
		try {
			System.loadLibrary("lobirecaudio");
			Log.d(TAG, "load liblobirecaudio.so");
		} catch (final UnsatisfiedLinkError e) {
			Log.d(TAG, "failed to load liblobirecaudio.so");
		}
	}

	/**
	 * Lock for mOutputTrack, so replacing the track and writing to it never overlap.
	 */
	private final Object[] mOutputTrackMutex = new Object[0];
	private RecorderAudio.OutputTrack mOutputTrack = null;
	private int mBufferSizeInByte;

	private OpenAudio() {
		// Fixed size that getBufferSizeInByte reports.
		mBufferSizeInByte = 10240;
		nativeInit();
	}

	private static OpenAudio sInstance = null;

	/**
	 * getInstance returns null until this has run once.
	 */
	public static void init() {
		if (sInstance == null) {
			sInstance = new OpenAudio();
		}
	}

	public static OpenAudio getInstance() {
		return sInstance;
	}

	@Override
	public void onEndOfFrame() {
		final short[] buffer = nativeGetAudioData();
		// Null or empty means there are no samples this frame, so nothing is written.
		if (buffer == null || buffer.length == 0) {
			return;
		}

		synchronized (mOutputTrackMutex) {
			// With no track set, the samples are dropped.
			if (mOutputTrack != null) {
				mOutputTrack.write(buffer, buffer.length, 0, 0);
			}
		}
	}

	@Override
	public void startRecording() {
		nativeStartRecording();
	}

	@Override
	public void stopRecording() {
		nativeStopRecording();
	}

	@Override
	public int getBufferSizeInByte() {
		return mBufferSizeInByte;
	}

	@Override
	public void setAudioOutputTrack(final RecorderAudio.OutputTrack track) {
		synchronized (mOutputTrackMutex) {
			mOutputTrack = track;
		}
	}

	// used by the native library
	private int mNativeContext;

	public native static void nativeInit();

	public native static short[] nativeGetAudioData();

	public native static void nativeStartRecording();

	public native static void nativeStopRecording();

}
