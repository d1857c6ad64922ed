/*
 * Stand-in for the handheld's scanner device, which is not here: the part that the stand-in
 * engine libraries share. The device is a folder named by SCANNER_DEVICE_DIR (see the README):
 * "engine" holds the fitted engine's name, "window" what lies in front of the scanner (one
 * barcode a line, type<TAB>data), "led" the last LED code set.
 */
#ifndef DEVICE_H
#define DEVICE_H

#include <jni.h>

/* Reads a whole device file into a new malloc'd buffer, 0-terminated; NULL when it is missing. */
char *device_read(const char *name, int *size);
void device_write_int(const char *name, int value);

/* The int field name of obj, and a new byte[] holding size bytes of text. */
jfieldID device_int_field(JNIEnv *env, jobject obj, const char *name);
jbyteArray device_bytes(JNIEnv *env, const char *text, int size);

/* The settings table, keyed by the native id: an unset id reads 0. */
int param_get(int id);
void param_set(int id, int value);
void param_clear(void);
/* Reads or writes a ScanParam (fields id and value) through the table. */
void param_read(JNIEnv *env, jobject param);
void param_write(JNIEnv *env, jobject param);

/*
 * Waits up to time_ms (at least one look) for a line in the window. On a read, sets the
 * object's String field "type", its field "data" (a String, or a byte[] when as_bytes) and its
 * int field "length" (the data's byte count), and returns 1; returns 0 when nothing is in view by
 * then or device_stop was called meanwhile.
 */
int device_decode(JNIEnv *env, jobject obj, int time_ms, int as_bytes);
void device_stop(void);

#endif
