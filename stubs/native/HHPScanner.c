/*
 * Stand-in for the HHP imager's driver library (HHPScanner), which is not here: the methods that
 * both imagers share (imager.h), the OCR template it keeps, and a preview frame made from the
 * device's "window" file.
 */
#include <stdlib.h>
#include <string.h>

#include "imager.h"

#define OCR_MAX 256

static int ocr_id;
static char ocr_command[OCR_MAX];
static int ocr_size;

IMAGER_METHODS(HHPScanner)

IMAGER_JNI(HHPScanner, jboolean, set_1ocr_1native)(JNIEnv *env, jobject thiz, jobject id, jbyteArray command)
{
    ocr_id = (*env)->GetIntField(env, id, device_int_field(env, id, "value"));
    ocr_size = 0;
    if (command != NULL) {
        ocr_size = (*env)->GetArrayLength(env, command);
        if (ocr_size > OCR_MAX)
            ocr_size = OCR_MAX;
        (*env)->GetByteArrayRegion(env, command, 0, ocr_size, (jbyte *) ocr_command);
    }
    return JNI_TRUE;
}

IMAGER_JNI(HHPScanner, jboolean, get_1ocr_1native)(JNIEnv *env, jobject thiz, jobject id, jbyteArray command)
{
    int size = ocr_size;

    (*env)->SetIntField(env, id, device_int_field(env, id, "value"), ocr_id);
    if (command != NULL) {
        if (size > (*env)->GetArrayLength(env, command))
            size = (*env)->GetArrayLength(env, command);
        (*env)->SetByteArrayRegion(env, command, 0, size, (const jbyte *) ocr_command);
    }
    return JNI_TRUE;
}

/* One frame: the bytes of the window, as width = their count and height 1. */
IMAGER_JNI(HHPScanner, jint, start_1video_1native)(JNIEnv *env, jobject thiz, jint camera)
{
    int size = 0;
    char *frame = device_read("window", &size);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "postVideoDataFromNative", "(II[B)Z");

    (*env)->CallStaticBooleanMethod(env, cls, post, size, 1, device_bytes(env, frame, size));
    free(frame);
    return 0;
}

IMAGER_JNI(HHPScanner, jboolean, stop_1video_1native)(JNIEnv *env, jobject thiz)
{
    return JNI_TRUE;
}
