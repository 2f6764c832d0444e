/* Stand-in for srvmgr.dll, the Windows service manager of com.alroza.utility.ServiceManager.
 * It touches no service: install, run and auto-start states are kept in memory and read back. */
#include <jni.h>

static int installed, running, autoStart;

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_install(JNIEnv *env, jobject self, jstring name)
{
	installed = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_uninstall(JNIEnv *env, jobject self)
{
	if (!installed)
		return JNI_FALSE;
	installed = running = autoStart = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_isInstalled(JNIEnv *env, jobject self)
{
	return installed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_stop(JNIEnv *env, jobject self, jstring name)
{
	if (!running)
		return JNI_FALSE;
	running = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_start(JNIEnv *env, jobject self, jstring name)
{
	if (!installed)
		return JNI_FALSE;
	running = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_isRunning(JNIEnv *env, jobject self)
{
	return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_enableAutoStart(JNIEnv *env, jobject self, jstring name)
{
	if (!installed)
		return JNI_FALSE;
	autoStart = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_disableAutoStart(JNIEnv *env, jobject self)
{
	autoStart = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_ServiceManager_isAutoStart(JNIEnv *env, jobject self)
{
	return autoStart ? JNI_TRUE : JNI_FALSE;
}
