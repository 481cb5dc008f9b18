#include <jni.h>

/* AES key and IV of this project, handed to utils/EncriptarAes (16 bytes each). */

JNIEXPORT jstring JNICALL
Java_mx_valdevo_driver_utils_EncriptarAes_invokeValdeVoSecKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "ValdeVoDrvKey#26");
}

JNIEXPORT jstring JNICALL
Java_mx_valdevo_driver_utils_EncriptarAes_invokeValdeVoIvKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "ValdeVoDrvIv@026");
}
