/*
 * Native library "app". The values it serves (API home, weather keys, donation data) are not
 * kept in the source: each one is read from this machine's environment, which points them at the
 * local stand-ins (see README). An unset variable gives an empty string.
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_string(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

static jobject new_bundle(JNIEnv *env, const char **keys, const char **vars, int n) {
    jclass cls = (*env)->FindClass(env, "android/os/Bundle");
    jobject bundle = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, cls, "putString", "(Ljava/lang/String;Ljava/lang/String;)V");
    for (int i = 0; i < n; i++) {
        jstring key = (*env)->NewStringUTF(env, keys[i]);
        jstring value = env_string(env, vars[i]);
        (*env)->CallVoidMethod(env, bundle, put, key, value);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
    }
    return bundle;
}

JNIEXPORT jstring JNICALL
Java_breeze_pixel_weather_apps_1util_utils_API_getApiHome(JNIEnv *env, jclass clazz) {
    return env_string(env, "PIXEL_API_HOME");
}

JNIEXPORT jobject JNICALL
Java_breeze_pixel_weather_service_app_1widget_WeatherUtils_getKeyData(JNIEnv *env, jclass clazz) {
    const char *keys[] = {"name_1", "key_1", "name_2", "key_2"};
    const char *vars[] = {"PIXEL_KEY_NAME_1", "PIXEL_KEY_1", "PIXEL_KEY_NAME_2", "PIXEL_KEY_2"};
    return new_bundle(env, keys, vars, 4);
}

JNIEXPORT jobject JNICALL
Java_breeze_pixel_weather_activity_DonateActivity_getDonateData(JNIEnv *env, jclass clazz) {
    const char *keys[] = {"notice", "return", "amount"};
    const char *vars[] = {"PIXEL_DONATE_NOTICE", "PIXEL_DONATE_RETURN", "PIXEL_DONATE_AMOUNT"};
    return new_bundle(env, keys, vars, 3);
}
