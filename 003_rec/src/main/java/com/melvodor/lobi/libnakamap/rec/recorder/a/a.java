package com.melvodor.lobi.libnakamap.rec.recorder.a;

/**
 * The recorder's audio output format.
 */
public class a {
    /** Output sample rate in Hz. */
    public static final int b = 44100;

    /** Output channel count: mono. */
    public static final int c = 1;
}
