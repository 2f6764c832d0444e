/* Stand-in for wtsmsg.dll, the Terminal Services message library of
 * com.alroza.utility.TerminalServiceMessage: a post is printed on standard output instead of
 * shown in a session; the service states are kept in memory. */
#include <jni.h>
#include <stdio.h>
#include "standin.h"

static int disabled, running = 1;

static void print(JNIEnv *env, jstring server, jstring title, jstring message, jstring name)
{
	char line[4096];
	const char *s = server ? (*env)->GetStringUTFChars(env, server, NULL) : NULL;
	const char *t = (*env)->GetStringUTFChars(env, title, NULL);
	const char *m = (*env)->GetStringUTFChars(env, message, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(line, sizeof line, "wtsmsg to %s%s%s: [%s] %s", s ? s : "", s ? "/" : "", n, t, m);
	standin_print(env, "out", line);
	if (s)
		(*env)->ReleaseStringUTFChars(env, server, s);
	(*env)->ReleaseStringUTFChars(env, title, t);
	(*env)->ReleaseStringUTFChars(env, message, m);
	(*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL Java_com_alroza_utility_TerminalServiceMessage_post(JNIEnv *env, jobject self, jstring title, jstring message, jstring name)
{
	print(env, NULL, title, message, name);
}

JNIEXPORT void JNICALL Java_com_alroza_utility_TerminalServiceMessage_postServer(JNIEnv *env, jobject self, jstring server, jstring title, jstring message, jstring name)
{
	print(env, server, title, message, name);
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_TerminalServiceMessage_stop(JNIEnv *env, jobject self)
{
	running = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_TerminalServiceMessage_start(JNIEnv *env, jobject self)
{
	if (disabled)
		return JNI_FALSE;
	running = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_TerminalServiceMessage_isRunning(JNIEnv *env, jobject self)
{
	return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_TerminalServiceMessage_enable(JNIEnv *env, jobject self)
{
	disabled = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_TerminalServiceMessage_disable(JNIEnv *env, jobject self)
{
	disabled = 1;
	running = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_TerminalServiceMessage_isDisabled(JNIEnv *env, jobject self)
{
	return disabled ? JNI_TRUE : JNI_FALSE;
}
