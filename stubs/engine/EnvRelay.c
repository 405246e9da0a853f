/*
 * Stand-in for libEnvRelay, the game engine itself (see engine.h): the natives of
 * com.tq.impt.RelayNative (but the two the updater calls, in EnvRelayUpdate.c) and
 * com.tq.my.MyNdlhAPI. InitEngine answers 1 (success); the touch
 * and gesture calls answer true (handled); everything else only prints its line.
 */
#include "engine.h"

#define RELAY(name) JNICALL Java_com_tq_impt_RelayNative_##name
#define SDK(name) JNICALL Java_com_tq_my_MyNdlhAPI_##name

JNIEXPORT jint RELAY(InitEngine)(JNIEnv *env, jclass c, jint width, jint height, jint dpi,
        jboolean debug, jstring sdCardRoot, jstring resRoot, jstring assetsPath)
{
    engine_log(env, "InitEngine", "%d, %d, %d, %d, %S, %S, %S", width, height, dpi, debug,
               sdCardRoot, resRoot, assetsPath);
    return 1;
}

JNIEXPORT void RELAY(onSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height)
{
    engine_log(env, "onSurfaceChanged", "%d, %d", width, height);
}

JNIEXPORT void RELAY(Render)(JNIEnv *env, jclass c) { engine_log(env, "Render", ""); }
JNIEXPORT void RELAY(DestroyEngine)(JNIEnv *env, jclass c) { engine_log(env, "DestroyEngine", ""); }
JNIEXPORT void RELAY(onConfigurationChanged)(JNIEnv *env, jclass c) { engine_log(env, "onConfigurationChanged", ""); }
JNIEXPORT void RELAY(nativeOnKeyBack)(JNIEnv *env, jclass c) { engine_log(env, "nativeOnKeyBack", ""); }

JNIEXPORT void RELAY(KeyboardHeightChangeTo)(JNIEnv *env, jclass c, jint height)
{
    engine_log(env, "KeyboardHeightChangeTo", "%d", height);
}

JNIEXPORT void RELAY(InitSystemInfo)(JNIEnv *env, jclass c, jstring versionName, jstring mac,
        jstring model, jstring buildVersion, jstring deviceId, jstring ip, jstring imei, jstring imsi,
        jstring netType, jstring iccid, jstring oaid, jstring udid, jstring udidEx, jstring unionId)
{
    engine_log(env, "InitSystemInfo", "%S, %S, %S, %S, %S, %S, %S, %S, %S, %S, %S, %S, %S, %S",
               versionName, mac, model, buildVersion, deviceId, ip, imei, imsi, netType, iccid, oaid,
               udid, udidEx, unionId);
}

JNIEXPORT void RELAY(SetDeviceInfo)(JNIEnv *env, jclass c, jstring glInfo) { engine_log(env, "SetDeviceInfo", "%S", glInfo); }
JNIEXPORT void RELAY(nativeInsertText)(JNIEnv *env, jclass c, jstring text, jint type) { engine_log(env, "nativeInsertText", "%S, %d", text, type); }
JNIEXPORT void RELAY(OnInputString)(JNIEnv *env, jclass c, jstring text) { engine_log(env, "OnInputString", "%S", text); }
JNIEXPORT void RELAY(nativeOnNetWorkChange)(JNIEnv *env, jclass c, jint kind) { engine_log(env, "nativeOnNetWorkChange", "%d", kind); }
JNIEXPORT void RELAY(OnPlayVideoEvent)(JNIEnv *env, jclass c, jint event) { engine_log(env, "OnPlayVideoEvent", "%d", event); }

JNIEXPORT jboolean RELAY(OnSingleTap)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
    engine_log(env, "OnSingleTap", "%f, %f", (double) x, (double) y);
    return JNI_TRUE;
}

JNIEXPORT jboolean RELAY(OnDoubleTap)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
    engine_log(env, "OnDoubleTap", "%f, %f", (double) x, (double) y);
    return JNI_TRUE;
}

JNIEXPORT jboolean RELAY(OnTouchBegin)(JNIEnv *env, jclass c, jfloat x, jfloat y, jlong time)
{
    engine_log(env, "OnTouchBegin", "%f, %f, %ld", (double) x, (double) y, time);
    return JNI_TRUE;
}

JNIEXPORT jboolean RELAY(OnTouchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y, jlong time)
{
    engine_log(env, "OnTouchMove", "%f, %f, %ld", (double) x, (double) y, time);
    return JNI_TRUE;
}

JNIEXPORT jboolean RELAY(OnTouchEnd)(JNIEnv *env, jclass c, jfloat x, jfloat y, jlong time)
{
    engine_log(env, "OnTouchEnd", "%f, %f, %ld", (double) x, (double) y, time);
    return JNI_TRUE;
}

JNIEXPORT void RELAY(OnLongPress)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
    engine_log(env, "OnLongPress", "%f, %f", (double) x, (double) y);
}

JNIEXPORT void RELAY(OnScale)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat scale)
{
    engine_log(env, "OnScale", "%f, %f, %f", (double) x, (double) y, (double) scale);
}

JNIEXPORT jboolean RELAY(OnFling)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat x1, jfloat y1,
        jfloat vx, jfloat vy)
{
    engine_log(env, "OnFling", "%f, %f, %f, %f, %f, %f", (double) x, (double) y, (double) x1,
               (double) y1, (double) vx, (double) vy);
    return JNI_TRUE;
}

JNIEXPORT void SDK(nativeOnRecharge)(JNIEnv *env, jclass c, jint code) { engine_log(env, "nativeOnRecharge", "%d", code); }
JNIEXPORT void SDK(nativeOnLogout)(JNIEnv *env, jclass c, jint code) { engine_log(env, "nativeOnLogout", "%d", code); }
JNIEXPORT void SDK(nativeOnInitResult)(JNIEnv *env, jclass c, jint code) { engine_log(env, "nativeOnInitResult", "%d", code); }

JNIEXPORT void SDK(nativeOnLogin)(JNIEnv *env, jclass c, jint code, jint kind, jstring accountId,
        jstring accountName, jstring sessionId, jstring token, jstring appId)
{
    engine_log(env, "nativeOnLogin", "%d, %d, %S, %S, %S, %S, %S", code, kind, accountId, accountName,
               sessionId, token, appId);
}

JNIEXPORT void SDK(nativeOnExtraData)(JNIEnv *env, jclass c, jint code, jstring data)
{
    engine_log(env, "nativeOnExtraData", "%d, %S", code, data);
}
