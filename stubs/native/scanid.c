/*
 * Stand-in for the device's engine id library, which is not here: the fitted engine's name is the
 * text of the device's "engine" file.
 */
#include <stdlib.h>
#include <string.h>

#include "device.h"

JNIEXPORT jstring JNICALL Java_com_brivavio_scanner_scanid_readScanner(JNIEnv *env, jobject thiz)
{
    char *name = device_read("engine", NULL);
    jstring ret;

    if (name == NULL)
        return NULL;
    name[strcspn(name, "\r\n")] = 0;
    ret = (*env)->NewStringUTF(env, name);
    free(name);
    return ret;
}
