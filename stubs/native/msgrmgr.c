/* Stand-in for msgrmgr.dll, the Windows Messenger service control of
 * com.alroza.utility.MessengerServiceManager. States are kept in memory; no service is touched. */
#include <jni.h>

static int disabled, running;

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_MessengerServiceManager_enable(JNIEnv *env, jobject self)
{
	disabled = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_MessengerServiceManager_disable(JNIEnv *env, jobject self)
{
	disabled = 1;
	running = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_MessengerServiceManager_start(JNIEnv *env, jobject self)
{
	if (disabled)
		return JNI_FALSE;
	running = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_MessengerServiceManager_stop(JNIEnv *env, jobject self)
{
	running = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_MessengerServiceManager_isRunning(JNIEnv *env, jobject self)
{
	return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_MessengerServiceManager_isDisabled(JNIEnv *env, jobject self)
{
	return disabled ? JNI_TRUE : JNI_FALSE;
}
