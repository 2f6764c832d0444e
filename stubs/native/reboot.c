/* Stand-in for reboot.dll of com.alroza.utility.os.power.RebootWin: records the request on
 * standard error and answers true; the machine is not rebooted. */
#include <jni.h>
#include "standin.h"

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_os_power_RebootWin_invoke(JNIEnv *env, jobject self)
{
	standin_print(env, "err", "stand-in: Windows reboot requested");
	return JNI_TRUE;
}
