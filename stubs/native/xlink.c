/*
 * Stand-in for the native local-server library that XlinkService loads (libxlink): the engine
 * that relays the app to its host over the internet is outside code and is not rebuilt here.
 * Start starts no relay, so XlinkService never reports a bound port and the app keeps to the
 * LAN path; Stop has nothing to stop.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_io_xlink_net_XlinkService_Start(JNIEnv *env, jobject service,
		jstring deviceId, jstring channelId, jint port, jint gport) {
	return -1;
}

JNIEXPORT void JNICALL Java_io_xlink_net_XlinkService_Stop(JNIEnv *env, jobject service) {
}
