/*
 * Tests the OpenAudio singleton's recording path. The tests run init, then startRecording, then
 * attach an OutputTrack, then drive onEndOfFrame, and each frame while recording hands one block
 * to the track. Before each test the static sInstance is reset by reflection so that getInstance()
 * starts out null. After each test any existing instance is stopped. A block holds
 * getBufferSizeInByte()/2 shorts. No write reaches the track once the track is set to null or
 * recording has stopped.
 */
package com.melvodor.lobi.libnakamap.rec.cocos2dx;

import com.melvodor.lobi.libnakamap.rec.recorder.RecorderAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenAudioTest {

    /** A track that keeps the lengths it is given. */
    private final List<Integer> lengths = new ArrayList<>();
    /**
     * Kept per test instance, so the lengths list starts empty in each test. The assertion inside
     * write requires every call to pass an array exactly as long as the length it reports.
     */
    private final RecorderAudio.OutputTrack track = new RecorderAudio.OutputTrack() {
        @Override
        public void write(short[] data, int length, int arg2, int arg3) {
            assertEquals(data.length, length);
            lengths.add(length);
        }
    };

    /**
     * Robolectric's sandbox keeps static fields from one test to the next, so this reset runs
     * before every test to give it a new singleton.
     */
    @Before
    public void forgetInstance() throws Exception {
        // The sandbox keeps static fields between tests: start each one before init.
        final Field instance = OpenAudio.class.getDeclaredField("sInstance");
        // setAccessible lets reflection write the field whatever its access modifier. In set(null,
        // null), the first null is the target object, which is ignored for a static field.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        // Guarded because the reset in @Before leaves no instance, and a test that fails before
        // init would otherwise hit null here.
        if (OpenAudio.getInstance() != null) {
            OpenAudio.getInstance().stopRecording();
        }
    }

    /**
     * Leaves the instance recording with no track attached. Each test attaches or detaches its
     * track itself.
     */
    private static OpenAudio recording() {
        OpenAudio.init();
        final OpenAudio audio = OpenAudio.getInstance();
        audio.startRecording();
        return audio;
    }

    @Test
    public void initMakesTheOneInstance() {
        assertNull(OpenAudio.getInstance());
        OpenAudio.init();
        final OpenAudio audio = OpenAudio.getInstance();
        assertNotNull(audio);
        // A second init keeps the existing instance instead of replacing it.
        OpenAudio.init();
        assertSame(audio, OpenAudio.getInstance());
    }

    @Test
    public void recordingHandsEachBlockToTheTrack() {
        final OpenAudio audio = recording();
        audio.setAudioOutputTrack(track);
        audio.onEndOfFrame();
        audio.onEndOfFrame();
        // Each sample is a 16-bit short of two bytes, so the byte size halves into a sample count.
        // For example, 4096 bytes would give blocks of 2048 samples.
        final int block = audio.getBufferSizeInByte() / 2;
        // Each onEndOfFrame call produces exactly one write.
        assertEquals(2, lengths.size());
        assertEquals(block, (int) lengths.get(0));
        assertEquals(block, (int) lengths.get(1));
    }

    @Test
    public void blocksWithNoTrackAreDropped() {
        final OpenAudio audio = recording();
        audio.setAudioOutputTrack(track);
        // Setting null detaches the track, so the next frame's block is dropped rather than
        // written to the old track.
        audio.setAudioOutputTrack(null);
        audio.onEndOfFrame();
        assertTrue(lengths.isEmpty());
    }

    @Test
    public void nothingReachesTheTrackAfterStop() {
        final OpenAudio audio = recording();
        audio.setAudioOutputTrack(track);
        // Stopping before the frame means onEndOfFrame must write nothing, even with a track
        // attached.
        audio.stopRecording();
        audio.onEndOfFrame();
        assertTrue(lengths.isEmpty());
    }
}
