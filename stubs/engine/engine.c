/*
 * Stand-in for the game engine (the native libraries c++_shared, Nimble and app_android that
 * GameActivity loads). It is not the engine: it exports every native method the Java code
 * declares and prints each call with its arguments on one line starting "engine:". The build
 * compiles this one file into each of the three libraries. Each call also goes to the file that
 * the environment variable ENGINE_LOG names, where it is set, so that tests can read it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* Prints one call to stdout and, when ENGINE_LOG names a file, appends it there too. */
static void engine_print(const char *format, ...)
{
    va_list args;
    const char *path = getenv("ENGINE_LOG");
    va_start(args, format);
    vprintf(format, args);
    va_end(args);
    fflush(stdout);
    if (path != NULL && *path != '\0') {
        FILE *log = fopen(path, "a");
        if (log != NULL) {
            va_start(args, format);
            vfprintf(log, format, args);
            va_end(args);
            fclose(log);
        }
    }
}

/* Copies a Java string into buf, or "null". */
static void string_arg(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *chars;
    if (s == NULL) {
        snprintf(buf, size, "null");
        return;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Copies o.toString() into buf, or "null". */
static void object_arg(JNIEnv *env, jobject o, char *buf, size_t size)
{
    jclass cls;
    jmethodID toString;
    if (o == NULL) {
        snprintf(buf, size, "null");
        return;
    }
    cls = (*env)->FindClass(env, "java/lang/Object");
    toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    string_arg(env, (jstring) (*env)->CallObjectMethod(env, o, toString), buf, size);
}

/* GetFramePixels reports that no frame is available: there is no renderer behind this stand-in. */

JNIEXPORT void JNICALL Java_com_renverel_android_sensors_SensorsManager_NativeInit(JNIEnv *env, jobject self)
{
    engine_print("engine: SensorsManager.NativeInit()\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_sensors_SensorsManager_didAccelerate(JNIEnv *env, jobject self, jint delta, jfloat x, jfloat y, jfloat z)
{
    engine_print("engine: SensorsManager.didAccelerate(%d, %g, %g, %g)\n", delta, (double) x, (double) y, (double) z);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_NativeInit(JNIEnv *env, jobject self)
{
    engine_print("engine: AndroidTools.NativeInit()\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_AbortImpl(JNIEnv *env, jobject self)
{
    engine_print("engine: AndroidTools.AbortImpl()\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_OnTimer(JNIEnv *env, jobject self, jlong methodPtr, jlong arg)
{
    engine_print("engine: AndroidTools.OnTimer(%lld, %lld)\n", (long long) methodPtr, (long long) arg);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_OnLocalVideoEnd(JNIEnv *env, jobject self)
{
    engine_print("engine: AndroidTools.OnLocalVideoEnd()\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_OnSystemPermissionEvent(JNIEnv *env, jobject self, jstring permission, jstring result)
{
    char permission_s[512];
    string_arg(env, permission, permission_s, sizeof permission_s);
    char result_s[512];
    string_arg(env, result, result_s, sizeof result_s);
    engine_print("engine: AndroidTools.OnSystemPermissionEvent(%s, %s)\n", permission_s, result_s);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_SetLaunchUrl(JNIEnv *env, jobject self, jstring launchUrl)
{
    char launchUrl_s[512];
    string_arg(env, launchUrl, launchUrl_s, sizeof launchUrl_s);
    engine_print("engine: AndroidTools.SetLaunchUrl(%s)\n", launchUrl_s);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_MediaScannerComplete(JNIEnv *env, jobject self, jstring path, jobject uri, jlong userData)
{
    char path_s[512];
    string_arg(env, path, path_s, sizeof path_s);
    char uri_s[512];
    object_arg(env, uri, uri_s, sizeof uri_s);
    engine_print("engine: AndroidTools.MediaScannerComplete(%s, %s, %lld)\n", path_s, uri_s, (long long) userData);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_nativeOnDialogButtonOKClick(JNIEnv *env, jclass self, jlong msgHandle)
{
    engine_print("engine: AndroidTools.nativeOnDialogButtonOKClick(%lld)\n", (long long) msgHandle);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_nativeOnDialogButtonCancelClick(JNIEnv *env, jclass self, jlong msgHandle)
{
    engine_print("engine: AndroidTools.nativeOnDialogButtonCancelClick(%lld)\n", (long long) msgHandle);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_SharePictureComplete(JNIEnv *env, jobject self, jboolean success, jobject err, jlong userData)
{
    char err_s[512];
    object_arg(env, err, err_s, sizeof err_s);
    engine_print("engine: AndroidTools.SharePictureComplete(%s, %s, %lld)\n", success ? "true" : "false", err_s, (long long) userData);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_view_TextInputViewUiBridge_OnTextChanged(JNIEnv *env, jobject self, jstring sText)
{
    char sText_s[512];
    string_arg(env, sText, sText_s, sizeof sText_s);
    engine_print("engine: TextInputViewUiBridge.OnTextChanged(%s)\n", sText_s);
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_view_TextInputViewUiBridge_OnTextEditDismissed(JNIEnv *env, jobject self)
{
    engine_print("engine: TextInputViewUiBridge.OnTextEditDismissed()\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_view_TextInputViewUiBridge_OnTextEditFinished(JNIEnv *env, jobject self)
{
    engine_print("engine: TextInputViewUiBridge.OnTextEditFinished()\n");
}

JNIEXPORT jboolean JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_GetFramePixels(JNIEnv *env, jclass self, jint w, jint h, jobject bitmap)
{
    char bitmap_s[512];
    object_arg(env, bitmap, bitmap_s, sizeof bitmap_s);
    engine_print("engine: NativeMethods.GetFramePixels(%d, %d, %s)\n", w, h, bitmap_s);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renverel_android_battery_BatteryMonitor_batteryChanged(JNIEnv *env, jclass self, jint level, jfloat charging)
{
    engine_print("engine: BatteryMonitor.batteryChanged(%d, %g)\n", level, (double) charging);
}

JNIEXPORT void JNICALL Java_com_ea_firemonkeys_singular_SingularWrapper_HandleSingularDeepLink(JNIEnv *env, jclass self, jstring aDeeplink, jstring aPassthrough, jboolean aIsDeferred)
{
    char aDeeplink_s[512];
    string_arg(env, aDeeplink, aDeeplink_s, sizeof aDeeplink_s);
    char aPassthrough_s[512];
    string_arg(env, aPassthrough, aPassthrough_s, sizeof aPassthrough_s);
    engine_print("engine: SingularWrapper.HandleSingularDeepLink(%s, %s, %s)\n", aDeeplink_s, aPassthrough_s, aIsDeferred ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ea_games_simsfreeplay_MotionData_onSensorChanged(JNIEnv *env, jclass self, jfloat X, jfloat Y, jfloat Z, jfloat W)
{
    engine_print("engine: MotionData.onSensorChanged(%g, %g, %g, %g)\n", (double) X, (double) Y, (double) Z, (double) W);
}

JNIEXPORT void JNICALL Java_com_ea_games_simsfreeplay_EventRecorder_recordEvent(JNIEnv *env, jclass self, jint eventLevel, jint eventType, jstring category, jstring name, jstring extraInfo, jstring parentEvent)
{
    char category_s[512];
    string_arg(env, category, category_s, sizeof category_s);
    char name_s[512];
    string_arg(env, name, name_s, sizeof name_s);
    char extraInfo_s[512];
    string_arg(env, extraInfo, extraInfo_s, sizeof extraInfo_s);
    char parentEvent_s[512];
    string_arg(env, parentEvent, parentEvent_s, sizeof parentEvent_s);
    engine_print("engine: EventRecorder.recordEvent(%d, %d, %s, %s, %s, %s)\n", eventLevel, eventType, category_s, name_s, extraInfo_s, parentEvent_s);
}

JNIEXPORT void JNICALL Java_com_ea_games_simsfreeplay_EventRecorder_recordEventDurationEnd(JNIEnv *env, jclass self, jint eventLevel)
{
    engine_print("engine: EventRecorder.recordEventDurationEnd(%d)\n", eventLevel);
}

JNIEXPORT void JNICALL Java_com_ea_ironmonkey_notification_LocalNotification_nativeHandleIntentStrings(JNIEnv *env, jclass self, jstring notificationName, jstring launchUrl)
{
    char notificationName_s[512];
    string_arg(env, notificationName, notificationName_s, sizeof notificationName_s);
    char launchUrl_s[512];
    string_arg(env, launchUrl, launchUrl_s, sizeof launchUrl_s);
    engine_print("engine: LocalNotification.nativeHandleIntentStrings(%s, %s)\n", notificationName_s, launchUrl_s);
}

JNIEXPORT void JNICALL Java_com_ea_ironmonkey_notification_LocalNotification_nativeOnResume(JNIEnv *env, jclass self)
{
    engine_print("engine: LocalNotification.nativeOnResume()\n");
}

JNIEXPORT void JNICALL Java_com_ea_ironmonkey_notification_LocalNotification_nativeOnPause(JNIEnv *env, jclass self)
{
    engine_print("engine: LocalNotification.nativeOnPause()\n");
}
