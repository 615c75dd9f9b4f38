/*
 * Stand-in for the native library of Zomato's photo filters (libNativeImageProcessor.so), which
 * MainActivity loads before any filter runs. The stand-in Filter does its pixel work in Java, so
 * this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
