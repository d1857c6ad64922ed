/*
 * Stand-in for the handheld's scanner device, which is not here: reading the device folder, the
 * settings table and the decode wait, shared by the stand-in engine libraries (see device.h).
 */
#include "device.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_PARAMS 1024
#define LOOK_MS 20

static int param_ids[MAX_PARAMS];
static int param_values[MAX_PARAMS];
static int param_count;
static volatile int stopped;

static FILE *device_open(const char *name, const char *mode)
{
    const char *dir = getenv("SCANNER_DEVICE_DIR");
    char path[4096];

    if (dir == NULL)
        return NULL;
    snprintf(path, sizeof(path), "%s/%s", dir, name);
    return fopen(path, mode);
}

char *device_read(const char *name, int *size)
{
    FILE *f = device_open(name, "rb");
    char *buf;
    long n;

    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    rewind(f);
    buf = malloc(n + 1);
    n = fread(buf, 1, n, f);
    buf[n] = 0;
    fclose(f);
    if (size != NULL)
        *size = n;
    return buf;
}

void device_write_int(const char *name, int value)
{
    FILE *f = device_open(name, "w");

    if (f != NULL) {
        fprintf(f, "%d\n", value);
        fclose(f);
    }
}

int param_get(int id)
{
    for (int i = 0; i < param_count; i++)
        if (param_ids[i] == id)
            return param_values[i];
    return 0;
}

void param_set(int id, int value)
{
    int i = 0;

    while (i < param_count && param_ids[i] != id)
        i++;
    if (i == MAX_PARAMS)
        return;
    if (i == param_count)
        param_count++;
    param_ids[i] = id;
    param_values[i] = value;
}

void param_clear(void)
{
    param_count = 0;
}

jfieldID device_int_field(JNIEnv *env, jobject obj, const char *name)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
}

void param_read(JNIEnv *env, jobject param)
{
    int id = (*env)->GetIntField(env, param, device_int_field(env, param, "id"));

    (*env)->SetIntField(env, param, device_int_field(env, param, "value"), param_get(id));
}

void param_write(JNIEnv *env, jobject param)
{
    param_set((*env)->GetIntField(env, param, device_int_field(env, param, "id")),
              (*env)->GetIntField(env, param, device_int_field(env, param, "value")));
}

jbyteArray device_bytes(JNIEnv *env, const char *text, int size)
{
    jbyteArray bytes = (*env)->NewByteArray(env, size);

    (*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) text);
    return bytes;
}

/* A String from UTF-8 bytes, decoded by String(byte[], String). */
static jstring new_string(JNIEnv *env, const char *text)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");

    return (*env)->NewObject(env, cls, init, device_bytes(env, text, strlen(text)),
                             (*env)->NewStringUTF(env, "UTF-8"));
}

static void set_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);

    (*env)->SetObjectField(env, obj, field, value);
}

/* The first non-empty line of the window split at its first tab; 0 when there is none. */
static int look(char **type, char **data)
{
    char *window = device_read("window", NULL);
    char *line = window, *end, *tab;

    while (line != NULL && (*line == '\n' || *line == '\r'))
        line++;
    if (line == NULL || *line == 0) {
        free(window);
        return 0;
    }
    end = line + strcspn(line, "\r\n");
    *end = 0;
    tab = strchr(line, '\t');
    if (tab != NULL)
        *tab = 0;
    *type = strdup(line);
    *data = strdup(tab != NULL ? tab + 1 : "");
    free(window);
    return 1;
}

int device_decode(JNIEnv *env, jobject obj, int time_ms, int as_bytes)
{
    struct timespec pause = { 0, LOOK_MS * 1000000L };
    char *type, *data;
    int waited = 0;

    stopped = 0;
    for (;;) {
        if (stopped)
            return 0;
        if (look(&type, &data))
            break;
        if (waited >= time_ms)
            return 0;
        nanosleep(&pause, NULL);
        waited += LOOK_MS;
    }
    set_object(env, obj, "type", "Ljava/lang/String;", new_string(env, type));
    if (as_bytes)
        set_object(env, obj, "data", "[B", device_bytes(env, data, strlen(data)));
    else
        set_object(env, obj, "data", "Ljava/lang/String;", new_string(env, data));
    (*env)->SetIntField(env, obj, device_int_field(env, obj, "length"), strlen(data));
    free(type);
    free(data);
    return 1;
}

void device_stop(void)
{
    stopped = 1;
}
