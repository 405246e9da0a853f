/*
 * Stand-in for libEnvRelayUpdate, the engine's updater (see engine.h). It finds nothing to
 * update: nativeInitUpdate calls back MyUpdateDialog.startGame(), which the Java side waits for.
 * nativeOnConfirm answers 0 (keep the dialog open) for the special choice, 1 for the others.
 * It also serves the two RelayNative calls the updater makes before the game library is loaded.
 */
#include "engine.h"

#define UPDATE(name) JNICALL Java_com_tq_my_MyUpdateDialog_##name
#define RELAY(name) JNICALL Java_com_tq_impt_RelayNative_##name

JNIEXPORT void RELAY(SetFullResPackage)(JNIEnv *env, jclass c, jint full) { engine_log(env, "SetFullResPackage", "%d", full); }
JNIEXPORT void RELAY(TrySendMsgUserPercentCoversion)(JNIEnv *env, jclass c, jint code) { engine_log(env, "TrySendMsgUserPercentCoversion", "%d", code); }

JNIEXPORT void UPDATE(setUpBreakpad)(JNIEnv *env, jobject self, jstring path)
{
    engine_log(env, "setUpBreakpad", "%S", path);
}

JNIEXPORT void UPDATE(setJNIEnv)(JNIEnv *env, jobject self, jstring className, jobject handler,
                                 jstring packageName, jstring channel)
{
    engine_log(env, "setJNIEnv", "%S, %S, %S", className, packageName, channel);
}

JNIEXPORT void UPDATE(InitSystemInfo)(JNIEnv *env, jclass cls, jstring verName, jstring mac,
        jstring model, jstring osVersion, jstring deviceId, jstring ip, jstring imei, jstring imsi,
        jstring netMode, jstring iccid)
{
    engine_log(env, "InitSystemInfo", "%S, %S, %S, %S, %S, %S, %S, %S, %S, %S", verName, mac, model,
               osVersion, deviceId, ip, imei, imsi, netMode, iccid);
}

JNIEXPORT void UPDATE(setMetaData)(JNIEnv *env, jobject self, jint recharge, jint loginOffNetwork,
        jint showSwitch, jint showExit, jstring channel, jstring platformKey)
{
    engine_log(env, "setMetaData", "%d, %d, %d, %d, %S, %S", recharge, loginOffNetwork, showSwitch,
               showExit, channel, platformKey);
}

JNIEXPORT jint UPDATE(nativeWriteLibsVersion)(JNIEnv *env, jobject self)
{
    engine_log(env, "nativeWriteLibsVersion", "");
    return 1;
}

JNIEXPORT void UPDATE(nativeInitUpdate)(JNIEnv *env, jobject self, jstring resPath)
{
    engine_log(env, "nativeInitUpdate", "%S", resPath);
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID startGame = (*env)->GetStaticMethodID(env, cls, "startGame", "()V");
    if (startGame != NULL)
        (*env)->CallStaticVoidMethod(env, cls, startGame);
}

JNIEXPORT jint UPDATE(nativeOnConfirm)(JNIEnv *env, jobject self, jint type, jint index)
{
    engine_log(env, "nativeOnConfirm", "%d, %d", type, index);
    return index == 2 ? 0 : 1;     /* the special choice keeps the dialog open */
}
