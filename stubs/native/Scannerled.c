/*
 * Stand-in for the device's scan LED library, which is not here: the LED is the device's "led"
 * file, holding the last code set, and 0 when closed.
 */
#include "device.h"

JNIEXPORT jboolean JNICALL Java_com_brivavio_scanner_ScanLed_JNIOpen(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_brivavio_scanner_ScanLed_JNIClose(JNIEnv *env, jclass cls)
{
    device_write_int("led", 0);
}

JNIEXPORT jint JNICALL Java_com_brivavio_scanner_ScanLed_JNISetScanled(JNIEnv *env, jclass cls, jint code)
{
    device_write_int("led", code);
    return 0;
}
