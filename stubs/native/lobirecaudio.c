/*
 * STAND-IN for the cocos2d-x engine's audio capture (liblobirecaudio.so), which cannot be had:
 * the natives of com.melvodor.lobi.libnakamap.rec.cocos2dx.OpenAudio. Instead of the engine's
 * mixed audio it generates a tone, a 441 Hz triangle wave at 44100 Hz. Between
 * nativeStartRecording and nativeStopRecording each nativeGetAudioData gives the next block of
 * getBufferSizeInByte() / 2 samples; otherwise it gives an empty array.
 */
#include <jni.h>

#define PERIOD 100
#define AMPLITUDE 8000

static volatile int recording;
static long position;

JNIEXPORT void JNICALL
Java_com_melvodor_lobi_libnakamap_rec_cocos2dx_OpenAudio_nativeInit(JNIEnv *env, jclass cls)
{
    recording = 0;
    position = 0;
}

JNIEXPORT void JNICALL
Java_com_melvodor_lobi_libnakamap_rec_cocos2dx_OpenAudio_nativeStartRecording(JNIEnv *env, jclass cls)
{
    recording = 1;
}

JNIEXPORT void JNICALL
Java_com_melvodor_lobi_libnakamap_rec_cocos2dx_OpenAudio_nativeStopRecording(JNIEnv *env, jclass cls)
{
    recording = 0;
}

JNIEXPORT jshortArray JNICALL
Java_com_melvodor_lobi_libnakamap_rec_cocos2dx_OpenAudio_nativeGetAudioData(JNIEnv *env, jclass cls)
{
    if (!recording) {
        return (*env)->NewShortArray(env, 0);
    }
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance",
            "()Lcom/melvodor/lobi/libnakamap/rec/cocos2dx/OpenAudio;");
    jmethodID getBufferSize = (*env)->GetMethodID(env, cls, "getBufferSizeInByte", "()I");
    jobject instance = (*env)->CallStaticObjectMethod(env, cls, getInstance);
    jint count = (*env)->CallIntMethod(env, instance, getBufferSize) / 2;

    jshortArray block = (*env)->NewShortArray(env, count);
    jshort *samples = (*env)->GetShortArrayElements(env, block, NULL);
    for (jint i = 0; i < count; i++, position++) {
        int p = (int) (position % PERIOD);
        samples[i] = (jshort) (AMPLITUDE * (p < PERIOD / 2 ? p - PERIOD / 4 : PERIOD * 3 / 4 - p) / (PERIOD / 4));
    }
    (*env)->ReleaseShortArrayElements(env, block, samples, 0);
    return block;
}
