/* Stand-in for netinfo.dll of com.alroza.utility.net.NetworkInfo. netInterfaces reads this
 * machine's IPv4 interfaces (getifaddrs, /sys/class/net/NAME/address for the MAC, the default
 * route of /proc/net/route for the gateway). The Windows edition and version come from the
 * environment variables WINDOWS_SERVER_EDITION (true/false, default false) and
 * WINDOWS_VERSION_NUMBER (default 10.0.19045). */
#include <jni.h>
#include <arpa/inet.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void set(JNIEnv *env, jobject obj, jclass cls, const char *setter, const char *value)
{
	jmethodID m = (*env)->GetMethodID(env, cls, setter, "(Ljava/lang/String;)V");
	jstring s = value ? (*env)->NewStringUTF(env, value) : NULL;
	(*env)->CallVoidMethod(env, obj, m, s);
	if (s)
		(*env)->DeleteLocalRef(env, s);
}

static void ipv4(const struct sockaddr *sa, char *buf, size_t size)
{
	buf[0] = 0;
	if (sa && sa->sa_family == AF_INET)
		inet_ntop(AF_INET, &((const struct sockaddr_in *) sa)->sin_addr, buf, size);
}

static void mac(const char *name, char *buf, size_t size)
{
	char path[256];
	FILE *f;
	buf[0] = 0;
	snprintf(path, sizeof path, "/sys/class/net/%s/address", name);
	f = fopen(path, "r");
	if (!f)
		return;
	if (fgets(buf, size, f))
		buf[strcspn(buf, "\n")] = 0;
	fclose(f);
}

static void gateway(const char *name, char *buf, size_t size)
{
	char line[512], iface[64];
	unsigned long dest, gw;
	FILE *f = fopen("/proc/net/route", "r");
	buf[0] = 0;
	if (!f)
		return;
	while (fgets(line, sizeof line, f)) {
		if (sscanf(line, "%63s %lx %lx", iface, &dest, &gw) == 3 && dest == 0 && strcmp(iface, name) == 0) {
			struct in_addr a;
			a.s_addr = (in_addr_t) gw;
			inet_ntop(AF_INET, &a, buf, size);
			break;
		}
	}
	fclose(f);
}

JNIEXPORT jobject JNICALL Java_com_alroza_utility_net_NetworkInfo_netInterfaces(JNIEnv *env, jobject self, jobject net)
{
	jclass vectorClass = (*env)->FindClass(env, "java/util/Vector");
	jobject vector = (*env)->NewObject(env, vectorClass, (*env)->GetMethodID(env, vectorClass, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, vectorClass, "add", "(Ljava/lang/Object;)Z");
	jclass cls = (*env)->FindClass(env, "com/alroza/utility/net/NetInterface");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	jmethodID setFlag = (*env)->GetMethodID(env, cls, "setFlag", "(I)V");
	jmethodID setLoopback = (*env)->GetMethodID(env, cls, "setLoopback", "(Z)V");
	struct ifaddrs *all, *ifa;
	char buf[64];

	if (getifaddrs(&all) != 0)
		return vector;
	for (ifa = all; ifa; ifa = ifa->ifa_next) {
		jobject ni;
		if (!ifa->ifa_addr || ifa->ifa_addr->sa_family != AF_INET)
			continue;
		ni = (*env)->NewObject(env, cls, init);
		set(env, ni, cls, "setName", ifa->ifa_name);
		set(env, ni, cls, "setDisplayName", ifa->ifa_name);
		ipv4(ifa->ifa_addr, buf, sizeof buf);
		set(env, ni, cls, "setAddress", buf);
		ipv4(ifa->ifa_netmask, buf, sizeof buf);
		set(env, ni, cls, "setNetmask", buf);
		ipv4((ifa->ifa_flags & IFF_BROADCAST) ? ifa->ifa_broadaddr : NULL, buf, sizeof buf);
		set(env, ni, cls, "setBroadcastAddress", buf);
		gateway(ifa->ifa_name, buf, sizeof buf);
		set(env, ni, cls, "setGateway", buf);
		mac(ifa->ifa_name, buf, sizeof buf);
		set(env, ni, cls, "setMac", buf);
		(*env)->CallVoidMethod(env, ni, setFlag, (jint) ifa->ifa_flags);
		(*env)->CallVoidMethod(env, ni, setLoopback, (ifa->ifa_flags & IFF_LOOPBACK) ? JNI_TRUE : JNI_FALSE);
		(*env)->CallBooleanMethod(env, vector, add, ni);
		(*env)->DeleteLocalRef(env, ni);
	}
	freeifaddrs(all);
	return vector;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_net_NetworkInfo_isServerEdition(JNIEnv *env, jobject self)
{
	const char *v = getenv("WINDOWS_SERVER_EDITION");
	return v && strcmp(v, "true") == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_alroza_utility_net_NetworkInfo_getWindowsVersionNumber(JNIEnv *env, jobject self)
{
	const char *v = getenv("WINDOWS_VERSION_NUMBER");
	return (*env)->NewStringUTF(env, v && *v ? v : "10.0.19045");
}
