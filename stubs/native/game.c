/*
 * game.c: a plain stand-in of the game engine and renderer (native library "game"), for running/testing this
 * project. It implements every native method the Java code declares and does the least that lets the Java side run:
 * each call appends one line "<method> <args...>" to the file named by the Java system property game.engine.log
 * (read at call time; unset: nothing is recorded), backPress answers false, the getters answer plain values.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* appends one line to the file named by game.engine.log */
static void record(JNIEnv *env, const char *format, ...)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "game.engine.log");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, system);
	if (value == NULL)
		return;
	const char *path = (*env)->GetStringUTFChars(env, value, NULL);
	FILE *file = fopen(path, "a");
	(*env)->ReleaseStringUTFChars(env, value, path);
	(*env)->DeleteLocalRef(env, value);
	if (file == NULL)
		return;
	va_list args;
	va_start(args, format);
	vfprintf(file, format, args);
	va_end(args);
	fputc('\n', file);
	fclose(file);
}

/* the UTF-8 text of a Java string ("null" for null); release with release_text */
static const char *text(JNIEnv *env, jstring s)
{
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_text(JNIEnv *env, jstring s, const char *chars)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* com.fendetra.SinaWyxClient.SinaWyxClient */

JNIEXPORT void JNICALL Java_com_fendetra_SinaWyxClient_SinaWyxClient_init(JNIEnv *env, jclass cls)
{
	record(env, "init");
}

JNIEXPORT void JNICALL Java_com_fendetra_SinaWyxClient_SinaWyxClient_triggerTest(JNIEnv *env, jclass cls)
{
	record(env, "triggerTest");
}

JNIEXPORT jstring JNICALL Java_com_fendetra_SinaWyxClient_SinaWyxClient_confirmPaymentSuccess(JNIEnv *env,
		jclass cls, jstring paymentId)
{
	const char *id = text(env, paymentId);
	record(env, "confirmPaymentSuccess %s", id);
	release_text(env, paymentId, id);
	return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring JNICALL Java_com_fendetra_SinaWyxClient_SinaWyxClient_getServerURL(JNIEnv *env, jclass cls)
{
	record(env, "getServerURL");
	return (*env)->NewStringUTF(env, "http://localhost/");
}

JNIEXPORT jstring JNICALL Java_com_fendetra_SinaWyxClient_SinaWyxClient_getUserId(JNIEnv *env, jclass cls)
{
	record(env, "getUserId");
	return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT void JNICALL Java_com_fendetra_SinaWyxClient_SinaWyxClient_clientCallback(JNIEnv *env, jclass cls,
		jstring callbackName, jstring result)
{
	const char *name = text(env, callbackName);
	const char *json = text(env, result);
	record(env, "clientCallback %s %s", name, json);
	release_text(env, callbackName, name);
	release_text(env, result, json);
}

/* com.fendetra.jni.* and com.android.base.tools.Tools */

JNIEXPORT void JNICALL Java_com_fendetra_jni_file_JniFile_initJni(JNIEnv *env, jclass cls)
{
	record(env, "initJni JniFile");
}

JNIEXPORT void JNICALL Java_com_fendetra_jni_sound_JniSound_initJni(JNIEnv *env, jclass cls)
{
	record(env, "initJni JniSound");
}

JNIEXPORT void JNICALL Java_com_fendetra_jni_input_JniInput_initJni(JNIEnv *env, jclass cls)
{
	record(env, "initJni JniInput");
}

JNIEXPORT void JNICALL Java_com_fendetra_jni_input_JniInput_onEvent(JNIEnv *env, jclass cls, jint controlId,
		jint eventType, jstring value)
{
	const char *v = text(env, value);
	record(env, "onEvent %d %d %s", (int) controlId, (int) eventType, v);
	release_text(env, value, v);
}

JNIEXPORT void JNICALL Java_com_android_base_tools_Tools_initJni(JNIEnv *env, jclass cls)
{
	record(env, "initJni Tools");
}

/* com.android.base.tools.ActivityDelegate */

JNIEXPORT void JNICALL Java_com_android_base_tools_ActivityDelegate_sendRegisterID(JNIEnv *env, jclass cls,
		jstring regId)
{
	const char *id = text(env, regId);
	record(env, "sendRegisterID %s", id);
	release_text(env, regId, id);
}

JNIEXPORT void JNICALL Java_com_android_base_tools_ActivityDelegate_onAppPause(JNIEnv *env, jobject self)
{
	record(env, "onAppPause");
}

JNIEXPORT void JNICALL Java_com_android_base_tools_ActivityDelegate_onAppResume(JNIEnv *env, jobject self)
{
	record(env, "onAppResume");
}

JNIEXPORT jboolean JNICALL Java_com_android_base_tools_ActivityDelegate_backPress(JNIEnv *env, jobject self)
{
	record(env, "backPress");
	return JNI_FALSE;
}

/* com.android.base.tools.GLSurfaceViewDelegate: the renderer draws nothing */

JNIEXPORT void JNICALL Java_com_android_base_tools_GLSurfaceViewDelegate_nativeInit(JNIEnv *env, jclass cls)
{
	record(env, "nativeInit");
}

JNIEXPORT void JNICALL Java_com_android_base_tools_GLSurfaceViewDelegate_nativeResize(JNIEnv *env, jclass cls,
		jint width, jint height)
{
	record(env, "nativeResize %d %d", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_com_android_base_tools_GLSurfaceViewDelegate_nativeRender(JNIEnv *env, jclass cls)
{
	record(env, "nativeRender");
}

JNIEXPORT void JNICALL Java_com_android_base_tools_GLSurfaceViewDelegate_nativeTouch(JNIEnv *env, jclass cls,
		jint action, jint pointerId, jfloat x, jfloat y)
{
	record(env, "nativeTouch %d %d %g %g", (int) action, (int) pointerId, (double) x, (double) y);
}
