/*
 * liblobiresampler.so: the natives of com.melvodor.lobi.libnakamap.rec.recorder.AudioResampler.
 */
#include <jni.h>
#include <stdint.h>

/* The recorder's output sample rate, AudioOutputFormat.SAMPLE_RATE. */
#define OUTPUT_SAMPLE_RATE 44100

JNIEXPORT jboolean JNICALL
Java_com_melvodor_lobi_libnakamap_rec_recorder_AudioResampler_isNativeSupported(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

/* Lengths in samples: each interleaved pair of the input becomes their average. */
JNIEXPORT void JNICALL
Java_com_melvodor_lobi_libnakamap_rec_recorder_AudioResampler_toMono(JNIEnv *env, jclass cls,
        jshortArray outputData, jint outputLength, jshortArray inputData, jint inputLength)
{
    jshort *out = (*env)->GetShortArrayElements(env, outputData, NULL);
    jshort *in = (*env)->GetShortArrayElements(env, inputData, NULL);
    for (jint i = 0; i < outputLength && i * 2 + 1 < inputLength; i++) {
        out[i] = (jshort) ((in[i * 2] + in[i * 2 + 1]) / 2);
    }
    (*env)->ReleaseShortArrayElements(env, inputData, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, outputData, out, 0);
}

/*
 * Lengths in bytes. Converts inputSampleRate to OUTPUT_SAMPLE_RATE by linear interpolation between
 * the two input samples around each output sample's time; past the last input sample it is held.
 * The caller keeps one channel before the call and passes AudioOutputFormat.CHANNEL_COUNT (1) as
 * inputChannelCount, so the input is one channel.
 */
JNIEXPORT void JNICALL
Java_com_melvodor_lobi_libnakamap_rec_recorder_AudioResampler_resample(JNIEnv *env, jclass cls,
        jshortArray outputData, jint outputLength, jshortArray inputData, jint inputLength,
        jint inputSampleRate, jint inputChannelCount)
{
    jint outCount = outputLength / 2;
    jint inCount = inputLength / 2;
    jshort *out = (*env)->GetShortArrayElements(env, outputData, NULL);
    jshort *in = (*env)->GetShortArrayElements(env, inputData, NULL);
    for (jint i = 0; i < outCount && inCount > 0; i++) {
        int64_t time = (int64_t) i * inputSampleRate;
        int64_t index = time / OUTPUT_SAMPLE_RATE;
        int64_t part = time % OUTPUT_SAMPLE_RATE;
        if (index + 1 < inCount) {
            out[i] = (jshort) (in[index] + (in[index + 1] - in[index]) * part / OUTPUT_SAMPLE_RATE);
        } else {
            out[i] = in[inCount - 1];
        }
    }
    (*env)->ReleaseShortArrayElements(env, inputData, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, outputData, out, 0);
}
