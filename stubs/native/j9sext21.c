/*
 * Stands in for the handset: its native library j9sext21. The device's values
 * are Java system properties, read and written through JNI.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

/* com.zenvario.util.System's S_NAI .. S_WAP */
static const char *protectedNames[] = {
	"sprint.user.nai", "sprint.user.mdn", "sprint.user.meid", "sprint.device.esn", "sprint.user.wap-profile"
};

/* com.zenvario.util.System's S_NETWORK .. S_DDTM */
static const char *systemNames[] = {
	"sprint.device.network", "sprint.device.headset", "sprint.device.battery", "sprint.device.formfactor",
	"sprint.device.setting.silenceall", "sprint.device.setting.location", "sprint.device.setting.keytonevolume",
	"sprint.device.setting.netguard", "sprint.device.setting.dataroamguard", "sprint.device.setting.airplanemode",
	"sprint.device.setting.dataservice", "sprint.device.setting.vibration", "sprint.device.setting.backlight.display",
	"sprint.device.setting.backlight.keypad", "sprint.device.setting.keytone", "sprint.device.setting.pppteardown",
	"sprint.device.setting.ddtm"
};

#define COUNT(a) ((jint) (sizeof(a) / sizeof((a)[0])))

static jstring getProperty(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

static void setProperty(JNIEnv *env, const char *name, const char *value)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, value));
}

JNIEXPORT jstring JNICALL Java_com_zenvario_util_System_getDeviceProtectedProperty(JNIEnv *env, jclass cls, jint name)
{
	return name >= 0 && name < COUNT(protectedNames) ? getProperty(env, protectedNames[name]) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zenvario_util_System_getDeviceSystemState(JNIEnv *env, jclass cls, jint name)
{
	return name >= 0 && name < COUNT(systemNames) ? getProperty(env, systemNames[name]) : NULL;
}

JNIEXPORT void JNICALL Java_com_zenvario_util_System_setDeviceSystemSetting(JNIEnv *env, jclass cls, jint name, jint value)
{
	char text[16];
	if (name < 0 || name >= COUNT(systemNames))
		return;
	snprintf(text, sizeof text, "%d", (int) value);
	setProperty(env, systemNames[name], text);
}

/* The handset shows its volume control: the count of prompts is kept in handset.volumeprompts. */
JNIEXPORT void JNICALL Java_com_zenvario_util_System_promptDeviceMasterVolume(JNIEnv *env, jclass cls)
{
	char text[16];
	jstring old = getProperty(env, "handset.volumeprompts");
	const char *chars = old == NULL ? NULL : (*env)->GetStringUTFChars(env, old, NULL);
	snprintf(text, sizeof text, "%d", (chars == NULL ? 0 : atoi(chars)) + 1);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, old, chars);
	setProperty(env, "handset.volumeprompts", text);
}

JNIEXPORT jdouble JNICALL Java_com_zenvario_media_DualTone_log(JNIEnv *env, jclass cls, jdouble x)
{
	return log(x);
}

/* The memory card folder is named by handset.memorycard; unset, there is none. */
JNIEXPORT jstring JNICALL Java_com_ibm_ive_midp_zenvario_file_Connection_getPlatformExternalMemoryRoot(JNIEnv *env, jobject self)
{
	return getProperty(env, "handset.memorycard");
}
