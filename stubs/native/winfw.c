/* Stand-in for winfw.dll, the Windows Firewall library of com.alroza.utility.WindowsFirewall.
 * It changes no firewall: the rules live in winfw_rules.txt in the working directory, so separate
 * runs see each other's; one a line, its fields separated by tabs ("port PORT PROTOCOL DESCRIPTION"
 * or "app LOCATION NAME"), so a rule is found by its whole port and protocol, or whole location. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define RULES "winfw_rules.txt"
#define MAX_RULES 1024
#define LINE 1024

static char rules[MAX_RULES][LINE];
static int count;

static void load(void)
{
	FILE *f = fopen(RULES, "r");
	count = 0;
	if (!f)
		return;
	while (count < MAX_RULES && fgets(rules[count], LINE, f))
		count++;
	fclose(f);
}

static int save(void)
{
	FILE *f = fopen(RULES, "w");
	int i;
	if (!f)
		return 0;
	for (i = 0; i < count; i++)
		fputs(rules[i], f);
	return fclose(f) == 0;
}

/* index of the rule that starts with prefix, or -1 */
static int find(const char *prefix)
{
	int i;
	for (i = 0; i < count; i++)
		if (strncmp(rules[i], prefix, strlen(prefix)) == 0)
			return i;
	return -1;
}

static int add(const char *prefix, const char *rest)
{
	load();
	if (find(prefix) >= 0)
		return 1;
	if (count >= MAX_RULES)
		return 0;
	snprintf(rules[count++], LINE, "%s%s\n", prefix, rest);
	return save();
}

static int removeRule(const char *prefix)
{
	int i;
	load();
	i = find(prefix);
	if (i < 0)
		return 0;
	for (; i < count - 1; i++)
		strcpy(rules[i], rules[i + 1]);
	count--;
	return save();
}

static void portPrefix(char *buf, size_t size, jint port, jint protocol)
{
	snprintf(buf, size, "port\t%d\t%s\t", (int) port, protocol == 1 ? "udp" : "tcp");
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_WindowsFirewall_addPort(JNIEnv *env, jobject self, jint port, jint protocol, jstring description)
{
	char prefix[64];
	const char *text;
	int ok;
	if (port < 1 || port > 65535)
		return JNI_FALSE;
	portPrefix(prefix, sizeof prefix, port, protocol);
	text = (*env)->GetStringUTFChars(env, description, NULL);
	ok = add(prefix, text);
	(*env)->ReleaseStringUTFChars(env, description, text);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_WindowsFirewall_removePort(JNIEnv *env, jobject self, jint port, jint protocol)
{
	char prefix[64];
	if (port < 1 || port > 65535)
		return JNI_FALSE;
	portPrefix(prefix, sizeof prefix, port, protocol);
	return removeRule(prefix) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_WindowsFirewall_addApplication(JNIEnv *env, jobject self, jstring name, jstring location)
{
	char prefix[LINE];
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *l = (*env)->GetStringUTFChars(env, location, NULL);
	int ok;
	snprintf(prefix, sizeof prefix, "app\t%s\t", l);
	ok = add(prefix, n);
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, location, l);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_WindowsFirewall_removeApplication(JNIEnv *env, jobject self, jstring location)
{
	char prefix[LINE];
	const char *l = (*env)->GetStringUTFChars(env, location, NULL);
	snprintf(prefix, sizeof prefix, "app\t%s\t", l);
	(*env)->ReleaseStringUTFChars(env, location, l);
	return removeRule(prefix) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_alroza_utility_WindowsFirewall_isSupport(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}
