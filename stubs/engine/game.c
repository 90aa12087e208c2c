/* Stand-in for the game engine's native library (libGame.so).
 * It provides every native method of the com.netease.messiah helpers and does no engine work:
 * each call it receives is reported, with its arguments, through android.util.Log under the tag
 * "MessiahEngine". Dump's NativeGet* getters answer from Java system properties
 * (messiah.projectId, messiah.appKey, messiah.engineVersion, messiah.uploadUrl,
 * messiah.scriptStack), empty when unset, so a run can point crash uploads at this machine. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "MessiahEngine: %s\n", msg);
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "MessiahEngine");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf; a null string becomes "null". */
static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) {
        snprintf(buf, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buf;
}

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring empty = (*env)->NewStringUTF(env, "");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, empty);
    char buf[1024], msg[1200];
    snprintf(msg, sizeof msg, "Dump.%s -> %s", name, utf(env, value, buf, sizeof buf));
    report(env, msg);
    return value;
}

#define REGISTER(cls) \
    JNIEXPORT void JNICALL Java_com_netease_messiah_##cls##_NativeRegisterClass(JNIEnv *env, jclass c) { \
        report(env, #cls ".NativeRegisterClass()"); \
    }

REGISTER(CCChat)
REGISTER(CCLive)
REGISTER(Dump)
REGISTER(Font)
REGISTER(Photo)
REGISTER(Push)
REGISTER(Record)
REGISTER(Social)

JNIEXPORT void JNICALL Java_com_netease_messiah_CCChat_OnGetJsonDataCallback(JNIEnv *env, jclass c,
        jstring json, jint context) {
    char buf[4096], msg[4200];
    snprintf(msg, sizeof msg, "CCChat.OnGetJsonDataCallback(%s, %d)", utf(env, json, buf, sizeof buf), context);
    report(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_CCLive_OnNotify(JNIEnv *env, jclass c, jstring json) {
    char buf[4096], msg[4200];
    snprintf(msg, sizeof msg, "CCLive.OnNotify(%s)", utf(env, json, buf, sizeof buf));
    report(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_CCLive_OnVbrsUpdate(JNIEnv *env, jclass c,
        jstring vbrs, jstring url) {
    char a[2048], b[2048], msg[4200];
    snprintf(msg, sizeof msg, "CCLive.OnVbrsUpdate(%s, %s)", utf(env, vbrs, a, sizeof a), utf(env, url, b, sizeof b));
    report(env, msg);
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetProjectId(JNIEnv *env, jclass c, jobject mgr) {
    return property(env, "messiah.projectId");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetAppKey(JNIEnv *env, jclass c, jobject mgr) {
    return property(env, "messiah.appKey");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetEngineVersion(JNIEnv *env, jclass c, jobject mgr) {
    return property(env, "messiah.engineVersion");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetUploadUrl(JNIEnv *env, jclass c, jobject mgr) {
    return property(env, "messiah.uploadUrl");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetScriptStack(JNIEnv *env, jclass c) {
    return property(env, "messiah.scriptStack");
}

/* Reports the glyph's size, its byte count and how many of its pixels are drawn (alpha > 0). */
JNIEXPORT void JNICALL Java_com_netease_messiah_Font_nativeInitBitmapDC(JNIEnv *env, jclass c,
        jint width, jint height, jbyteArray bytes) {
    jsize length = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    int drawn = 0;
    if (length > 0) {
        jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
        for (jsize i = 3; i < length; i += 4) {
            if (data[i] != 0) {
                drawn++;
            }
        }
        (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    }
    char msg[200];
    snprintf(msg, sizeof msg, "Font.nativeInitBitmapDC(%d, %d, %d bytes, %d drawn)", width, height, length, drawn);
    report(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Photo_OnGetPhotoPathCallback(JNIEnv *env, jclass c,
        jstring path, jint width, jint height) {
    char buf[2048], msg[2200];
    snprintf(msg, sizeof msg, "Photo.OnGetPhotoPathCallback(%s, %d, %d)", utf(env, path, buf, sizeof buf), width, height);
    report(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Record_NativePlayRecordingFinishCallback(JNIEnv *env, jclass c) {
    report(env, "Record.NativePlayRecordingFinishCallback()");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Social_NativeOnShareEnd(JNIEnv *env, jclass c,
        jint type, jint code, jstring text) {
    char buf[2048], msg[2200];
    snprintf(msg, sizeof msg, "Social.NativeOnShareEnd(%d, %d, %s)", type, code, utf(env, text, buf, sizeof buf));
    report(env, msg);
}
