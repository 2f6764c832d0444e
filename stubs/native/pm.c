/* Stand-in for pm.dll, the Windows power-event hook of com.alroza.utility.os.power.PowerManagement.
 * It hooks nothing: init and destroy only answer; events come from the Java calls themselves. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_PowerManagement_init(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_PowerManagement_destroy(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}
