/* Stand-in for shutdown.dll of com.alroza.utility.os.power.ShutdownWin: records the request on
 * standard error and answers true; the machine is not shut down. */
#include <jni.h>
#include "standin.h"

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_ShutdownWin_invoke(JNIEnv *env, jobject self)
{
	standin_print(env, "err", "stand-in: Windows shutdown requested");
	return JNI_TRUE;
}
