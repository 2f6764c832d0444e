/* Stand-in for hibernate.dll of com.alroza.utility.os.power.HibernateWin: the enabled state is
 * kept in memory, and enter records the request on standard error; nothing hibernates. */
#include <jni.h>
#include <stdio.h>
#include "standin.h"

static int enabled = 1;

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_HibernateWin_supported(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_HibernateWin_enter(JNIEnv *env, jobject self, jlong delay)
{
	char line[128];
	if (!enabled)
		return JNI_FALSE;
	snprintf(line, sizeof line, "stand-in: Windows hibernate requested in %lld ms", (long long) delay);
	standin_print(env, "err", line);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_HibernateWin_enable(JNIEnv *env, jobject self)
{
	enabled = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_HibernateWin_disable(JNIEnv *env, jobject self)
{
	enabled = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_HibernateWin_isEnabled(JNIEnv *env, jobject self)
{
	return enabled ? JNI_TRUE : JNI_FALSE;
}
