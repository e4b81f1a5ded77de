/*
 * Checks AudioResampler.process(samples, inputRate, channels), whose output in every case here is
 * mono at 44100 Hz. Input already in that format comes back as an equal, separate array. Stereo
 * input is averaged in pairs, and a trailing odd sample is dropped. Mono at 22050 Hz doubles in
 * length, with midpoints inserted between samples. Stereo at 48000 Hz keeps only the first
 * channel, resampled to the lower rate.
 */
package com.melvodor.lobi.libnakamap.rec.recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioResamplerTest {

    @Test
    public void availableWithTheLibraryBuilt() {
        assertTrue(AudioResampler.isAvailable());
    }

    @Test
    public void outputFormatGivesAnEqualCopy() {
        // Includes both 16-bit extremes, so any change to a sample's value would fail the test.
        final short[] data = {1, -2, 3, 32767, -32768};
        final short[] out = AudioResampler.process(data, 44100, 1);
        assertArrayEquals(data, out);
        assertNotSame(data, out);
    }

    @Test
    public void stereoAtOutputRateIsMixedDownToPairAverages() {
        // An odd count of 1025 leaves 512 full pairs and one unpaired last sample, which the
        // expected length of 512 excludes.
        final short[] data = new short[1025];
        for (int i = 0; i < data.length; i++) {
            // Produces values from -30000 to 29999. For example, i = 1 gives 7919 - 30000 =
            // -22081.
            data[i] = (short) ((i * 7919) % 60000 - 30000);
        }
        final short[] out = AudioResampler.process(data, 44100, 2);
        assertEquals(512, out.length);
        for (int i = 0; i < out.length; i++) {
            // The sum is computed as an int and Java's division truncates toward zero, so a pair
            // of 3 and -4 gives 0. The output must round the same way.
            assertEquals((data[i * 2] + data[i * 2 + 1]) / 2, out[i]);
        }
    }

    @Test
    public void monoAtHalfRateKeepsKnownPointsAndInterpolatesBetween() {
        final short[] data = {0, 1000, -2000, 3000, 32000, -32000};
        // Each input sample is followed by the midpoint to the next one: (0+1000)/2 = 500,
        // (1000-2000)/2 = -500, (-2000+3000)/2 = 500, (3000+32000)/2 = 17500, (32000-32000)/2 = 0.
        // The last sample has no successor and is repeated, giving 6 inputs and 12 outputs.
        assertArrayEquals(new short[] {0, 500, 1000, -500, -2000, 500, 3000, 17500, 32000, 0, -32000, -32000},
                AudioResampler.process(data, 22050, 1));
    }

    @Test
    public void stereoAt48000KeepsTheFirstChannelResampled() {
        // The first channel rises 147 a sample at 48000 Hz, which is 160 a sample at 44100 Hz.
        final short[] data = new short[400];
        for (int i = 0; i < 200; i++) {
            data[i * 2] = (short) (147 * i);
            data[i * 2 + 1] = -30000;
        }
        final short[] out = AudioResampler.process(data, 48000, 2);
        // 200 * 44100 / 48000 = 183.75, which integer division truncates to 183 samples.
        assertEquals(200 * 44100 / 48000, out.length);
        for (int i = 0; i < out.length; i++) {
            // The constant second channel at -30000 never appears in the output, so only channel
            // one is kept. The largest expected value, 160 * 182 = 29120, fits in a short.
            assertEquals(160 * i, out[i]);
        }
    }
}
