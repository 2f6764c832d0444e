/* Shared helper of the native stand-ins: prints a line on Java's System.out or System.err, so
 * that what a stand-in reports shows where the Java program's own output goes. */
#ifndef STANDIN_H
#define STANDIN_H
#include <jni.h>

static void standin_print(JNIEnv *env, const char *stream, const char *text)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID field = (*env)->GetStaticFieldID(env, system, stream, "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, field);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring line = (*env)->NewStringUTF(env, text);
	(*env)->CallVoidMethod(env, out, println, line);
	(*env)->DeleteLocalRef(env, line);
}

#endif
