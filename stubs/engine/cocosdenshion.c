/*
 * Stand-in for libcocosdenshion, the engine's sound library (see engine.h for the whole stand-in). The engine reaches
 * sound through com.tq.audio.Cocos2dxAudioEngine in Java; this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
