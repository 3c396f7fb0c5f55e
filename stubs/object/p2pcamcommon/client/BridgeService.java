/*
 * Stand-in for the brand-1 camera SDK's BridgeService (object.p2pcamcommon.client): the service
 * through which the camera library reports to the app. The camera is a device; the NativeCaller
 * stand-in (vstc2.nativecaller) reports through the static notify methods below.
 */
package object.p2pcamcommon.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Carries the camera library's callbacks to the app: connection statuses and user parameters to
 * the registered IpcamClientInterface, LAN search hits to the AddCameraInterface and pictures of a
 * live stream to the PlayInterface. One receiver of each kind; setting another replaces it.
 */
public class BridgeService extends Service {

	private static IpcamClientInterface ipcamClientInterface;
	private static AddCameraInterface addCameraInterface;
	private static PlayInterface playInterface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setIpcamClientInterface(IpcamClientInterface ipcInterface) {
		ipcamClientInterface = ipcInterface;
	}

	public static void setAddCameraInterface(AddCameraInterface addInterface) {
		addCameraInterface = addInterface;
	}

	public static void setPlayInterface(PlayInterface play) {
		playInterface = play;
	}

	/** Status of a camera session: type 0 is the connection status (param 0 connecting, 2 online...). */
	public static void notifyMsg(String did, int type, int param) {
		IpcamClientInterface i = ipcamClientInterface;
		if (i != null)
			i.BSMsgNotifyData(did, type, param);
	}

	public static void notifyUserParams(String did, String user1, String pwd1, String user2,
			String pwd2, String user3, String pwd3) {
		IpcamClientInterface i = ipcamClientInterface;
		if (i != null)
			i.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
	}

	public static void notifySearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		AddCameraInterface i = addCameraInterface;
		if (i != null)
			i.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
	}

	public static void notifyVideoData(String did, byte[] data, int len) {
		PlayInterface i = playInterface;
		if (i != null)
			i.callBackVideoData(did, data, len);
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
				String user3, String pwd3);

		void CameraStatus(String did, int status);
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);
	}

	/** Receives the JPEG pictures of a live stream started with NativeCaller.StartPPPPLivestream. */
	public interface PlayInterface {
		void callBackVideoData(String did, byte[] data, int len);
	}
}
