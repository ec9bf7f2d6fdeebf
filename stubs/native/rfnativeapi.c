/*
 * A stand-in for the maker's native library libRfNativeApi, which is not in the tree and is served
 * by no registry. It keeps no values of its own: each getter returns the Java system property of the
 * run that names it (read back through JNI), so a test or the start example says which server, key
 * and pages the app uses. An unset property gives "" (the port gives 0). Only the functions
 * the app calls are here.
 *
 * Properties: rf.native.svrHost, rf.native.svrPort, rf.native.cryptKey, rf.native.homePageUrl.
 */
#include <jni.h>
#include <stdlib.h>

/* System.getProperty(name), or "" when it is unset. */
static jstring property(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL;
    }
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring empty = (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, empty);
}

/* cn.quatarex.library.Net.RfHttp */

JNIEXPORT jstring JNICALL Java_cn_quatarex_library_Net_RfHttp_getSvrHost(JNIEnv *env, jclass cls)
{
    return property(env, "rf.native.svrHost");
}

JNIEXPORT jint JNICALL Java_cn_quatarex_library_Net_RfHttp_getSvrPort(JNIEnv *env, jclass cls)
{
    jstring value = property(env, "rf.native.svrPort");
    if (value == NULL) {
        return 0;
    }
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jint port = (jint) strtol(text, NULL, 10);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return port;
}

/* cn.quatarex.library.Native.RfNativeApi */

JNIEXPORT jstring JNICALL Java_cn_quatarex_library_Native_RfNativeApi_getCryptKey(JNIEnv *env, jclass cls)
{
    return property(env, "rf.native.cryptKey");
}

JNIEXPORT jstring JNICALL Java_cn_quatarex_library_Native_RfNativeApi_getHomePageUrl(JNIEnv *env, jclass cls)
{
    return property(env, "rf.native.homePageUrl");
}
