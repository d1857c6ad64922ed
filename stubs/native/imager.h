/*
 * Stand-in for the imagers' driver libraries (HHPScanner, SDLScanner), which are not here: the
 * native methods that both imager classes declare, defined for the class cls. They read what
 * lies in front of the scanner from the device's "window" file and keep the settings in a table
 * in memory (see device.h). True means success.
 */
#ifndef IMAGER_H
#define IMAGER_H

#include "device.h"

#define IMAGER_JNI(cls, type, name) JNIEXPORT type JNICALL Java_com_brivavio_scanner_##cls##_##name

#define IMAGER_METHODS(cls) \
IMAGER_JNI(cls, jboolean, open_1native)(JNIEnv *env, jobject thiz) \
{ \
    return JNI_TRUE; \
} \
IMAGER_JNI(cls, void, close_1native)(JNIEnv *env, jobject thiz) \
{ \
} \
IMAGER_JNI(cls, void, enable_1native)(JNIEnv *env, jobject thiz) \
{ \
} \
IMAGER_JNI(cls, void, disable_1native)(JNIEnv *env, jobject thiz) \
{ \
} \
IMAGER_JNI(cls, jboolean, get_1param_1native)(JNIEnv *env, jobject thiz, jobject param) \
{ \
    param_read(env, param); \
    return JNI_TRUE; \
} \
IMAGER_JNI(cls, jboolean, set_1param_1native)(JNIEnv *env, jobject thiz, jobject param) \
{ \
    param_write(env, param); \
    return JNI_TRUE; \
} \
IMAGER_JNI(cls, jboolean, set_1params_1default_1native)(JNIEnv *env, jobject thiz) \
{ \
    param_clear(); \
    return JNI_TRUE; \
} \
IMAGER_JNI(cls, jboolean, start_1decode_1native)(JNIEnv *env, jobject thiz, jobject obj, jint time) \
{ \
    return device_decode(env, obj, time, 1) ? JNI_TRUE : JNI_FALSE; \
} \
IMAGER_JNI(cls, jboolean, stop_1decode_1native)(JNIEnv *env, jobject thiz) \
{ \
    device_stop(); \
    return JNI_TRUE; \
}

#endif
