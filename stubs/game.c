/* Stand-in for the game's native library libgame (the Cocos2d-x C++ side): each native method of
   FantasyTown logs its name and arguments with android.util.Log under the tag "libgame". */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, msg));
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_welririx_fantasyTown_FantasyTown_##name

NATIVE(nativeCopyFinish)(JNIEnv *env, jclass c, jint value) {
    char msg[64];
    snprintf(msg, sizeof msg, "nativeCopyFinish %d", value);
    say(env, msg);
}

NATIVE(nativeUnZipDataFinish)(JNIEnv *env, jclass c) { say(env, "nativeUnZipDataFinish"); }
NATIVE(nativeExitGame)(JNIEnv *env, jclass c) { say(env, "nativeExitGame"); }
NATIVE(nativePaySuccess)(JNIEnv *env, jclass c) { say(env, "nativePaySuccess"); }
NATIVE(nativeInitFinish)(JNIEnv *env, jclass c) { say(env, "nativeInitFinish"); }

NATIVE(nativeGetVersion)(JNIEnv *env, jclass c, jstring name, jint version, jstring package) {
    char msg[512];
    const char *n = (*env)->GetStringUTFChars(env, name, 0), *p = (*env)->GetStringUTFChars(env, package, 0);
    snprintf(msg, sizeof msg, "nativeGetVersion %s %d %s", n, version, p);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, package, p);
    say(env, msg);
}

NATIVE(nativeLoginSuccess)(JNIEnv *env, jclass c, jstring user, jstring token) {
    char msg[512];
    const char *u = (*env)->GetStringUTFChars(env, user, 0), *t = (*env)->GetStringUTFChars(env, token, 0);
    snprintf(msg, sizeof msg, "nativeLoginSuccess %s %s", u, t);
    (*env)->ReleaseStringUTFChars(env, user, u);
    (*env)->ReleaseStringUTFChars(env, token, t);
    say(env, msg);
}
