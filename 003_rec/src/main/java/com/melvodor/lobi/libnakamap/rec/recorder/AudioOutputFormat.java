package com.melvodor.lobi.libnakamap.rec.recorder;

/**
 * The recorder's audio output format.
 */
public class AudioOutputFormat {
    /** Output sample rate in Hz. */
    public static final int SAMPLE_RATE = 44100;

    /** Output channel count: mono. */
    public static final int CHANNEL_COUNT = 1;
}
