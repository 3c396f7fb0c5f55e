/*
 * Stand-in for the brand-1 camera SDK's native library (vstc2.nativecaller.NativeCaller): PPPP
 * sessions, LAN search and live stream. The cameras are devices; this answers from the cameras of
 * stubs/cameras.json (standin.CameraStore) through object.p2pcamcommon.client.BridgeService.
 */
package vstc2.nativecaller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import object.p2pcamcommon.client.BridgeService;
import standin.CameraStore;

/**
 * Connection statuses (BridgeService.notifyMsg type 0): 0 connecting, 2 online, 4 disconnected
 * (an online session stopped), 5 unknown id, 6 camera not online, 8 wrong user or password.
 */
public class NativeCaller {

	private static final Set<String> sessions = new HashSet<String>();
	private static final Map<String, Thread> streams = new HashMap<String, Thread>();
	private static boolean searching = false;

	/** Sets up the library with its server string; nothing to set up in the stand-in. */
	public static void PPPPInitial(String svr) {
	}

	/** Readies the library before a session; nothing to ready in the stand-in. */
	public static void Init() {
	}

	/** Opens a session to the camera and reports connecting, then online or the failure. */
	public static int StartPPPP(String did, String user, String pwd) {
		BridgeService.notifyMsg(did, 0, 0);
		CameraStore.Cam c = CameraStore.find(did);
		int status;
		if (c == null || c.brand != 1) {
			status = 5;
		} else if (!c.online) {
			status = 6;
		} else if (!c.user.equals(user) || !c.password.equals(pwd)) {
			status = 8;
		} else {
			status = 2;
			synchronized (sessions) {
				sessions.add(did);
			}
		}
		BridgeService.notifyMsg(did, 0, status);
		return 0;
	}

	/** Closes the session; an online session reports disconnected (4). */
	public static void StopPPPP(String did) {
		StopPPPPLivestream(did);
		boolean wasOnline;
		synchronized (sessions) {
			wasOnline = sessions.remove(did);
		}
		if (wasOnline)
			BridgeService.notifyMsg(did, 0, 4);
	}

	/** Type 4 asks for the camera's users; answered through callBackUserParams. */
	public static void PPPPGetSystemParams(String did, int type) {
		CameraStore.Cam c = CameraStore.find(did);
		if (type == 4 && c != null && isOnline(did))
			BridgeService.notifyUserParams(did, c.user, c.password, "", "", "", "");
	}

	/** Every answering brand-1 camera reports itself to the AddCameraInterface. */
	public static void StartSearch() {
		searching = true;
		for (CameraStore.Cam c : CameraStore.online(1)) {
			if (!searching)
				break;
			BridgeService.notifySearchResult(c.type, c.mac, c.name, c.id, c.ip, c.port);
		}
	}

	public static void StopSearch() {
		searching = false;
	}

	/** Pictures of an online session go to the PlayInterface once a second until stopped. */
	public static void StartPPPPLivestream(final String did) {
		CameraStore.Cam c = CameraStore.find(did);
		if (c == null || !isOnline(did))
			return;
		StopPPPPLivestream(did);
		Thread t = CameraStore.stream(c, new CameraStore.FrameSink() {
			public void onFrame(CameraStore.Cam cam) {
				byte[] data = CameraStore.jpeg(cam);
				BridgeService.notifyVideoData(did, data, data.length);
			}
		});
		synchronized (streams) {
			streams.put(did, t);
		}
	}

	public static void StopPPPPLivestream(String did) {
		Thread t;
		synchronized (streams) {
			t = streams.remove(did);
		}
		if (t != null)
			t.interrupt();
	}

	private static boolean isOnline(String did) {
		synchronized (sessions) {
			return sessions.contains(did);
		}
	}
}
