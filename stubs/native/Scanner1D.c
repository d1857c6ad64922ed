/*
 * Stand-in for the 1-D laser engines' driver library (Scanner1D), which is not here: it reads
 * what lies in front of the scanner from the device's "window" file and keeps the settings in a
 * table in memory (see device.h). 0 means success.
 */
#include "device.h"

#define JNI(name) JNIEXPORT jint JNICALL Java_com_brivavio_scanner_Scanner1D_##name
#define JNI_VOID(name) JNIEXPORT void JNICALL Java_com_brivavio_scanner_Scanner1D_##name

JNI(open_1native)(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNI_VOID(close_1native)(JNIEnv *env, jobject thiz)
{
}

JNI_VOID(enable_1native)(JNIEnv *env, jobject thiz)
{
}

JNI_VOID(disable_1native)(JNIEnv *env, jobject thiz)
{
}

JNI(get_1param_1native)(JNIEnv *env, jobject thiz, jobject param)
{
    param_read(env, param);
    return 0;
}

JNI(set_1param_1native)(JNIEnv *env, jobject thiz, jobject param)
{
    param_write(env, param);
    return 0;
}

JNI(set_1params_1default_1native)(JNIEnv *env, jobject thiz)
{
    param_clear();
    return 0;
}

JNI(set_1all_1params)(JNIEnv *env, jobject thiz, jintArray ids, jintArray values, jint count)
{
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jint *value = (*env)->GetIntArrayElements(env, values, NULL);

    for (int i = 0; i < count; i++)
        param_set(id[i], value[i]);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, values, value, JNI_ABORT);
    return 0;
}

JNI(start_1decode_1native)(JNIEnv *env, jobject thiz, jobject info, jint time)
{
    return device_decode(env, info, time, 0) ? 0 : -1;
}

JNI(stop_1decode_1native)(JNIEnv *env, jobject thiz)
{
    device_stop();
    return 0;
}
