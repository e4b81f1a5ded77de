package com.melvodor.lobi.libnakamap.rec.recorder;

/**
 * The recorder's audio plumbing: a source of audio and the track it writes to. The recorder
 * creates the track and hands it to the source with setAudioOutputTrack.
 */
public class RecorderAudio {
    /** An audio source. */
    public interface Source {
        /** Called once per frame: passes the audio gathered since the last frame to the track. */
        void onEndOfFrame();

        void startRecording();

        void stopRecording();

        int getBufferSizeInByte();

        /** The track the audio goes to; null detaches it. */
        void setAudioOutputTrack(OutputTrack track);
    }

    /** The track a source writes to. */
    public interface OutputTrack {
        /**
         * Takes length samples of data. OpenAudio passes 0 for the two further ints.
         */
        void write(short[] data, int length, int arg2, int arg3);
    }
}
