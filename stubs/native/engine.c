/*
 * Stand-in for the game engine's native side (the Lua engine's JNI library, libengine), which is
 * not rebuilt here. It serves the natives that the app's Java side declares: ExtHttpConnection's
 * initJNI, releaseJNI, jniCallLuaCallback and jniCallLuaProgressCallback, AndroidUtils'
 * sendMessageToLua and the forum's JniBridge.notifyNative. Instead of running Lua it keeps each
 * call, with its arguments, in a list that host.Engine.take() hands to a run (and empties).
 * A call is one string: the function, the connection's name (ExtHttpConnection's connectionName,
 * by which the engine tells its requests apart; "" for the static calls), then each argument,
 * separated by 0x1F; a Java null is "null".
 * Built by the Maven build with the machine's gcc into target/native/libengine.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls;
static int count, capacity;

typedef struct { char *text; size_t length; } call;

static void put(call *c, const char *part) {
    size_t size = strlen(part);
    c->text = realloc(c->text, c->length + size + 2);
    if (c->length) c->text[c->length++] = 0x1f;
    memcpy(c->text + c->length, part, size + 1);
    c->length += size;
}

static void put_string(JNIEnv *env, call *c, jstring s) {
    if (s == NULL) { put(c, "null"); return; }
    const char *text = (*env)->GetStringUTFChars(env, s, NULL);
    put(c, text);
    (*env)->ReleaseStringUTFChars(env, s, text);
}

static void put_int(call *c, long v) {
    char text[24];
    snprintf(text, sizeof text, "%ld", v);
    put(c, text);
}

/* Starts a call: the function and the name of the connection it belongs to. */
static call begin(JNIEnv *env, const char *function, jobject connection) {
    call c = {NULL, 0};
    put(&c, function);
    if (connection == NULL) { put(&c, ""); return c; }
    jclass cls = (*env)->GetObjectClass(env, connection);
    jfieldID name = (*env)->GetFieldID(env, cls, "connectionName", "Ljava/lang/String;");
    put_string(env, &c, (jstring) (*env)->GetObjectField(env, connection, name));
    return c;
}

static void keep(call c) {
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 16;
        calls = realloc(calls, capacity * sizeof *calls);
    }
    calls[count++] = c.text;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_vellavia_engine_ExtHttpConnection_initJNI(JNIEnv *env, jclass cls) {
    keep(begin(env, "initJNI", NULL));
}

JNIEXPORT void JNICALL Java_com_vellavia_engine_ExtHttpConnection_releaseJNI(JNIEnv *env, jclass cls) {
    keep(begin(env, "releaseJNI", NULL));
}

JNIEXPORT void JNICALL Java_com_vellavia_engine_ExtHttpConnection_jniCallLuaCallback(
        JNIEnv *env, jobject self, jint status, jstring text, jstring error) {
    call c = begin(env, "jniCallLuaCallback", self);
    put_int(&c, status);
    put_string(env, &c, text);
    put_string(env, &c, error);
    keep(c);
}

JNIEXPORT void JNICALL Java_com_vellavia_engine_ExtHttpConnection_jniCallLuaProgressCallback(
        JNIEnv *env, jobject self, jint size) {
    call c = begin(env, "jniCallLuaProgressCallback", self);
    put_int(&c, size);
    keep(c);
}

JNIEXPORT void JNICALL Java_com_vellavia_engine_AndroidUtils_sendMessageToLua(JNIEnv *env, jclass cls, jstring json) {
    call c = begin(env, "sendMessageToLua", NULL);
    put_string(env, &c, json);
    keep(c);
}

JNIEXPORT void JNICALL Java_sh_lilith_lilithforum_jni_JniBridge_notifyNative(JNIEnv *env, jclass cls, jint type, jstring data) {
    call c = begin(env, "notifyNative", NULL);
    put_int(&c, type);
    put_string(env, &c, data);
    keep(c);
}

/* host.Engine.take(): the calls so far, oldest first; the list is emptied. */
JNIEXPORT jobjectArray JNICALL Java_host_Engine_take(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jobjectArray all = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, calls[i]);
        (*env)->SetObjectArrayElement(env, all, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(calls[i]);
    }
    count = 0;
    pthread_mutex_unlock(&lock);
    return all;
}
