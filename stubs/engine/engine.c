/*
 * Stand-in for the navigation engine, the native library that TwoNavActivity loads: the real
 * engine cannot be had here. It implements exactly TwoNavActivity's native methods. Each call
 * appends one line, its name and arguments, to the file named by the environment variable
 * ENGINE_LOG when that is set; PDAUIEnginePaint fills the buffer with one solid colour; posts,
 * commands and UpdateMonitor return true; CreateMessageData returns the key event's code; the run
 * entry returns at once. It calls nothing back into the app.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_com_calvitec_twonav_app_TwoNavActivity_##name

static void logCall(const char *format, ...)
{
    const char *path = getenv("ENGINE_LOG");
    FILE *file;
    va_list args;

    if (path == NULL || (file = fopen(path, "a")) == NULL)
        return;
    va_start(args, format);
    vfprintf(file, format, args);
    va_end(args);
    fputc('\n', file);
    fclose(file);
}

/* Copies a Java string for logging; "null" for a null reference. */
static char *text(JNIEnv *env, jstring value)
{
    const char *chars;
    char *copy;
    jsize length;

    if (value == NULL) {
        copy = malloc(5);
        snprintf(copy, 5, "null");
        return copy;
    }
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    length = (*env)->GetStringUTFLength(env, value);
    copy = malloc(length + 1);
    snprintf(copy, length + 1, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

JNIEXPORT jboolean JNICALL FN(PDAUIEnginePostMessage)(JNIEnv *env, jobject self, jint message, jint param1, jint param2)
{
    logCall("PDAUIEnginePostMessage %d %d %d", message, param1, param2);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(PDAUIEnginePostMessageString)(JNIEnv *env, jobject self, jint message, jstring name, jstring value)
{
    char *n = text(env, name), *v = text(env, value);
    logCall("PDAUIEnginePostMessageString %d %s %s", message, n, v);
    free(n);
    free(v);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(PDAUIEnginePostMessageBuffer)(JNIEnv *env, jobject self, jint message, jstring name, jbyteArray buffer, jint length)
{
    char *n = text(env, name);
    jbyte *bytes = buffer == NULL ? NULL : (*env)->GetByteArrayElements(env, buffer, NULL);
    char *hex = malloc(2 * (length > 0 ? length : 0) + 1);
    jint i;

    hex[0] = '\0';
    for (i = 0; bytes != NULL && i < length; i++)
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char) bytes[i]);
    logCall("PDAUIEnginePostMessageBuffer %d %s %s %d", message, n, hex, length);
    if (bytes != NULL)
        (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    free(hex);
    free(n);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(PDAUIEnginePaint)(JNIEnv *env, jobject self, jint width, jint height, jintArray pixels)
{
    jsize count, i;
    jint *data;

    /* The GL view passes no buffer: the real engine draws into the current GL context. */
    if (pixels != NULL) {
        count = (*env)->GetArrayLength(env, pixels);
        data = (*env)->GetIntArrayElements(env, pixels, NULL);
        for (i = 0; i < count; i++)
            data[i] = (jint) 0xFF2E7D32; /* opaque green */
        (*env)->ReleaseIntArrayElements(env, pixels, data, 0);
    }
    logCall("PDAUIEnginePaint %d %d", width, height);
}

JNIEXPORT void JNICALL FN(UpdateLocation)(JNIEnv *env, jobject self, jdouble time, jdouble latitude, jdouble longitude, jfloat speed, jdouble altitude, jfloat bearing, jfloat accuracy)
{
    logCall("UpdateLocation %.0f %f %f %g %g %g %g", time, latitude, longitude, speed, altitude, bearing, accuracy);
}

JNIEXPORT void JNICALL FN(UpdateMagneticBearing)(JNIEnv *env, jobject self, jfloat bearing)
{
    logCall("UpdateMagneticBearing %g", bearing);
}

JNIEXPORT jboolean JNICALL FN(UpdateMonitor)(JNIEnv *env, jobject self, jint done, jint total, jstring textValue, jstring name, jint monitor)
{
    char *t = text(env, textValue), *n = text(env, name);
    logCall("UpdateMonitor %d %d %s %s %d", done, total, t, n, monitor);
    free(t);
    free(n);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(PDAUIEngineRun)(JNIEnv *env, jobject self, jobject jni, jobject internet)
{
    logCall("PDAUIEngineRun %s %s", jni == NULL ? "null" : "TwoNavJNI", internet == NULL ? "null" : "AndroidInternetInterface");
}

JNIEXPORT jboolean JNICALL FN(PDAUIEngineRunCommand)(JNIEnv *env, jclass type, jint command, jstring value)
{
    char *v = text(env, value);
    logCall("PDAUIEngineRunCommand %d %s", command, v);
    free(v);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(SendFacebookData)(JNIEnv *env, jclass type, jstring name, jstring link, jstring username, jstring email, jstring id, jstring firstName, jstring lastName)
{
    jstring values[7] = { name, link, username, email, id, firstName, lastName };
    char *parts[7];
    int i;

    for (i = 0; i < 7; i++)
        parts[i] = text(env, values[i]);
    logCall("SendFacebookData %s %s %s %s %s %s %s", parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]);
    for (i = 0; i < 7; i++)
        free(parts[i]);
}

JNIEXPORT jint JNICALL FN(CreateMessageData)(JNIEnv *env, jclass type, jobject event)
{
    jclass keyEvent = (*env)->GetObjectClass(env, event);
    jmethodID getKeyCode = (*env)->GetMethodID(env, keyEvent, "getKeyCode", "()I");
    jint code = (*env)->CallIntMethod(env, event, getKeyCode);

    logCall("CreateMessageData %d", code);
    return code;
}
