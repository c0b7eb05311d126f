/*
 * Stand-in for the game engine's native library (liblilithgame.so). It implements the native
 * methods the Java side declares and hands every call to the engine stand-in's recorder,
 * com.unity3d.player.IGameUnityPlayer.nativeCall(String, String[]), which prints and keeps it.
 */
#include <jni.h>
#include <stdio.h>

static jint record(JNIEnv *env, const char *name, jstring *args, int count) {
    jclass recorder = (*env)->FindClass(env, "com/unity3d/player/IGameUnityPlayer");
    if (recorder == NULL) return -1;
    jmethodID call = (*env)->GetStaticMethodID(env, recorder, "nativeCall",
                                               "(Ljava/lang/String;[Ljava/lang/String;)I");
    if (call == NULL) return -1;
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, args[i]);
    }
    return (*env)->CallStaticIntMethod(env, recorder, call, (*env)->NewStringUTF(env, name), array);
}

static jstring number(JNIEnv *env, long value) {
    char text[32];
    snprintf(text, sizeof text, "%ld", value);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL Java_com_solravik_igame_IJavaInterface_msgCallback(
        JNIEnv *env, jclass cls, jint message, jstring m1, jstring m2, jstring m3, jstring m4) {
    jstring args[] = {number(env, message), m1, m2, m3, m4};
    record(env, "msgCallback", args, 5);
}

JNIEXPORT void JNICALL Java_com_solravik_igame_IGameHelper_nativeSetContext(
        JNIEnv *env, jclass cls, jobject context, jobject assetManager) {
    jstring args[] = {(*env)->NewStringUTF(env, context != NULL ? "context" : "null"),
                      (*env)->NewStringUTF(env, assetManager != NULL ? "assets" : "null")};
    record(env, "setContext", args, 2);
}

JNIEXPORT void JNICALL Java_com_solravik_igame_IGameHelper_nativeNotifyNetworkAvailabilityChanged(
        JNIEnv *env, jclass cls, jboolean available) {
    jstring args[] = {(*env)->NewStringUTF(env, available ? "true" : "false")};
    record(env, "networkAvailable", args, 1);
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_callLuaFunction(
        JNIEnv *env, jclass cls, jint function, jstring method,
        jstring p1, jstring p2, jstring p3, jstring p4, jstring p5) {
    jstring args[] = {number(env, function), method, p1, p2, p3, p4, p5};
    return record(env, "callLuaFunction", args, 7);
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_callLuaGlobalFunction(
        JNIEnv *env, jclass cls, jstring function,
        jstring p1, jstring p2, jstring p3, jstring p4, jstring p5, jstring p6) {
    jstring args[] = {function, p1, p2, p3, p4, p5, p6};
    return record(env, "callLuaGlobalFunction", args, 7);
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_retainLuaFunction(
        JNIEnv *env, jclass cls, jint function) {
    jstring args[] = {number(env, function)};
    return record(env, "retainLuaFunction", args, 1);
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_releaseLuaFunction(
        JNIEnv *env, jclass cls, jint function) {
    jstring args[] = {number(env, function)};
    return record(env, "releaseLuaFunction", args, 1);
}
