/*
 * Stand-in for the native local-server library that XlinkService loads (libxlink), whose engine
 * relays the app to its host over the internet. The engine is not rebuilt: Start and Stop hand
 * the work to the relay stand-in standin.Relay (stubs/standin/Relay.java).
 */
#include <jni.h>

static jint relay(JNIEnv *env, const char *name, const char *signature, jvalue *args) {
	jclass relay = (*env)->FindClass(env, "standin/Relay");
	jmethodID method = (*env)->GetStaticMethodID(env, relay, name, signature);
	return (*env)->CallStaticIntMethodA(env, relay, method, args);
}

JNIEXPORT jint JNICALL Java_io_xlink_net_XlinkService_Start(JNIEnv *env, jobject service,
		jstring deviceId, jstring channelId, jint port, jint gport) {
	jvalue args[3];
	args[0].l = channelId;
	args[1].i = port;
	args[2].i = gport;
	return relay(env, "start", "(Ljava/lang/String;II)I", args);
}

JNIEXPORT void JNICALL Java_io_xlink_net_XlinkService_Stop(JNIEnv *env, jobject service) {
	relay(env, "stop", "()I", NULL);
}
