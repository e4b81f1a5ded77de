package com.melvodor.lobi.libnakamap.rec.recorder;

import com.melvodor.lobi.libnakamap.rec.utils.VersionUtils;

/**
 * ネイティブのオーディオリサンプラーをコールする
 */
public class AudioResampler {
	private static boolean nativeLoaded;

	static {
		nativeLoaded = false;
		try {
			System.loadLibrary("lobiresampler");
			nativeLoaded = true;
		} catch (final UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if the native library is available
	 *
	 * @return true if the native library can be used
	 */
	public static final boolean isAvailable() {
		// Short-circuit order matters: isNativeSupported is only called once the library has
		// loaded.
		if (nativeLoaded && isNativeSupported()) {
			return VersionUtils.isRecordingSupported();
		}
		return false;
	}

	/**
	 * Resample audio
	 *
	 * @param data audio data to be resample
	 * @param inputSampleRate sample rate of the input data
	 * @param inputChannelCount channel count of the input data
	 * @return resampled data
	 */
	public static short[] process(final short[] data, final int inputSampleRate, final int inputChannelCount) {
		// just return data
		if (AudioOutputFormat.SAMPLE_RATE == inputSampleRate && AudioOutputFormat.CHANNEL_COUNT == inputChannelCount) {
			// Cloned so every path returns a fresh array the caller owns.
			return data.clone();
		}

		// mixdown only
		if (AudioOutputFormat.SAMPLE_RATE == inputSampleRate && AudioOutputFormat.CHANNEL_COUNT != inputChannelCount) {
			// Assumes two interleaved channels. An odd trailing sample is dropped, so 1025 input
			// samples give 512.
			final short[] monoData = new short[data.length / 2];
			toMono(monoData, monoData.length, data, data.length);
			return monoData;
		}

		short[] inData = data;

		// Even indices are the first channel of interleaved stereo. Other channels are discarded.
		if (inputChannelCount != 1) {
			// keep only the first channel
			inData = new short[data.length / 2];
			for (int i = 0; i < inData.length; i++) {
				inData[i] = data[i * 2];
			}
		}

		// Multiplying before dividing keeps precision lost to integer truncation to the final
		// step.
		final int outputLength = inData.length * AudioOutputFormat.SAMPLE_RATE * AudioOutputFormat.CHANNEL_COUNT / inputSampleRate;
		final short[] outData = new short[outputLength];
		// Lengths are doubled into byte counts of the 16-bit arrays, unlike toMono, which takes
		// sample counts.
		resample(outData, outData.length * 2, inData, inData.length * 2, inputSampleRate, AudioOutputFormat.CHANNEL_COUNT);
		return outData;
	}

	private static native boolean isNativeSupported();

	private static native void toMono(short[] outputData, int outputLength, short[] inputData, int inputLength);

	private static native void resample(short[] outputData, int outputLength, short[] inputData, int inputLength, int inputSampleRate, int inputChannelCount);
}
