/* Stand-in for winbeep.dll of com.alroza.utility.WindowsBeep: prints "beep" on standard output
 * instead of sounding the speaker. */
#include <jni.h>
#include "standin.h"

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_WindowsBeep_beep(JNIEnv *env, jobject self)
{
	standin_print(env, "out", "beep");
	return JNI_TRUE;
}
