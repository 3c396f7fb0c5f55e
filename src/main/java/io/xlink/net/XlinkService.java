package io.xlink.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import io.xlink.net.network.NetRuntime;
import io.xlink.net.dispatch.NetListener;
import io.xlink.net.dispatch.NetListenerRegistry;
import io.xlink.net.storage.PropertyStore;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;

/**
 * Android service hosting the native local server, loaded in the static block, plus a UDP listener
 * thread that receives text messages from it. onCreate and onStartCommand call init, which
 * registers with NetListenerRegistry and starts GuiSocketListener once hostId is non-empty.
 * startLocalServer loads or creates the device id and channel id in PropertyStore, then calls
 * native Start; stopLocalServer calls Stop. The listener parses "~TAG|" messages: it updates the
 * static portBound, serverPort, guiPort and subscribed, and shuts down the XTService connection on
 * disconnect or unsubscribe when that connection is not on the intranet. isLocalServerRunning
 * pings guiPort over UDP to check liveness.
 */
public class XlinkService extends Service implements NetListener {

	/**
	 * Set in onCreate and read by XlinkAgent.exit.
	 */
	private static XlinkService instance = null;
	/**
	 * isLocalServerRunning pings this port; a "~GUI_PORT|" message replaces the default.
	 */
	private static int guiPort = 1231;
	/**
	 * The listener thread binds this port, and Start receives it as its port argument.
	 */
	private static int localPort = 1230;
	/**
	 * Passed to Start as gport; a "~MSG_PORT|" message replaces it.
	 */
	public static int serverPort = 1873;

	private static String deviceIdKey = "xlink.device.id";
	private static String channelIdKey = "xlink.channel.id";

	private static String deviceId = null;
	/**
	 * Cleared before Start and in stopLocalServer, and set when the native side reports its port.
	 */
	public static boolean portBound = false;

	/**
	 * Set by "~XLINK_SUB|2" and cleared by stopLocalServer.
	 */
	public static boolean subscribed = false;

	private static PropertyStore propertyStore;

	private GuiSocketListener guiThread = null;
	private final IBinder binder = new LocalBinder();
	/**
	 * True only while native Stop runs; startLocalServer refuses to start during that window.
	 */
	private boolean stopping = false;

	/**
	 * 是否已经停止运行.
	 */
	private boolean localStopped = false;

	/**
	 * 单例实例.
	 */
	public static XlinkService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		MyLog.d("XLinkService ", "Xlink Service onCreate!");
		instance = this;
		init();
	}

	private void init() {
		MyLog.e("XLinkService ", "XlinkService init");

		// hostId must be non-null here. When it is empty, nothing is registered and no GUI
		// thread is started.
		if (NetRuntime.hostId.equals("")) {
			MyLog.e("XLinkService ", "设备ID为空.拦截init");
			return;
		}
		// A listener thread already exists and its isReady is false; isReady is true only when its
		// socket exists but is not bound.
		if (null != guiThread && !guiThread.isReady()) {
			MyLog.e("XLinkService ", "拦截GUI创建！");
			return;
		}

		NetListenerRegistry.register(this);
		// Start GUI socket thread.
		guiThread = new GuiSocketListener();
		guiThread.start();
		MyLog.e("XLinkService ", "init执行 成功");
	}
	public void exitGui() {
		try {
			// This raises the stop flag and closes the socket so that a blocked receive returns.
			// A null guiThread throws here, and the empty catch swallows it.
			guiThread.stopRequested = true;
			DatagramSocket guiSocket = guiThread.socket;
			if (guiSocket != null) {
				guiSocket.close();
			}
			 // Clearing the field lets onStartCommand or startLocalServer run init again and build
			 // a new thread.
			 guiThread = null;
			MyLog.e("XLinkService ", "exitGui！");
		} catch (Exception e) {
		}
	}
	/**
	 * 当Service启动的时候回调.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		MyLog.i("XLinkService ", "Received start id " + startId + ": "
				+ intent);

		MyLog.e("XLinkService ", "XlinkService onStart");
		if (null == guiThread) {
			init();
		}
		// The system will not recreate this service after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * 服务销毁时注销监听.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e("XLinkService ", "Xlink onDestroy...");
		// Unregisters before the listener thread is stopped.
		NetListenerRegistry.unregister(this);
		exitGui();
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Binder接口.
	 */
	public final class LocalBinder extends Binder {
	}

	@Override
	public void OnInit() {

	}

	/**
	 * native方法.
	 */

	/* 启动内网 */
	public native int Start(String deviceId, String channelId, int port,
			int gport);

	/* 关闭内网 */
	public native void Stop();

	/* 来自服务进程的日志 */
	public void OnLogCallback(String log) {
		MyLog.e("OnLogCallback", log);
	}

	/* 在channel id更新后调用 */
	public void onChannelChanged(String cid) {

	}

	public static void OnStaticInit() {
		MyLog.e("OnStaticInit", "");
	}

	public static void OnStaticLogCallback(String log) {

		MyLog.e("OnStaticLogCallback", log);
	}

	/**
	 * 启动本地服务.
	 */
	public void startLocalServer() {
		String localServerDeviceId = getLocalDeviceId();
		String localCid = getChannelId();

		MyLog.i("XLinkService ", "开始启动start localserver");
		if (stopping) {
			MyLog.e("XLinkService ", "on_stop 正在停止服务中，不能启动..");
			return;
		} else if (isLocalServerRunning()) {
			MyLog.e("XLinkService ", "Xlink 服务正在运行..拦截.startLocalServer");
			return;
		}
		// Without a channel id, neither the stored value nor hostId, native Start is not called.
		if (null == localCid || localCid.equals("")) {
			MyLog.e("XLinkService ", "channelID ==null 禁止 start");
			return;
		}

		// The listener must be up before Start so the native side's port and log messages are
		// received.
		if (null == guiThread) {
			init();
		}
		portBound = false;
		Start(localServerDeviceId, localCid, localPort, serverPort);
		MyLog.i("XLinkService ", "启动完成start localserver");
		localStopped = false;
	}
	/**
	 * Cached in a static field after the first load. When nothing is stored, a 16-character random
	 * id is generated and saved, so later runs reuse it.
	 */
	public static String getLocalDeviceId() {
		if (deviceId == null) {
			deviceId = getProperty(deviceIdKey);
			if (deviceId == null || deviceId.isEmpty()) {
				deviceId = random(16);
				setProperty(deviceIdKey, deviceId);
			}
		}
		return deviceId;
	}
	/**
	 * 获取存储.
	 * 
	 * @param key
	 */
	public static String getProperty(String key) {
		if (propertyStore == null) {
			propertyStore = PropertyStore.getInstance();
		}
		return propertyStore.getValue(key);
	}
	public static String getChannelId() {
		// A stored channel id wins. hostId is used only when nothing is stored.
		return getProperty(channelIdKey, NetRuntime.hostId);
	}
	/**
	 * 设置存储.
	 * 
	 * @param key
	 */
	public static void setProperty(String key, String value) {
		if (propertyStore == null) {
			propertyStore = PropertyStore.getInstance();
		}
		propertyStore.setValue(key, value);
	}
	public static String getProperty(String key, String defaultValue) {
		if (propertyStore == null) {
			propertyStore = PropertyStore.getInstance();
		}
		String value = propertyStore.getValue(key);
		// The default applies only when nothing is stored; a stored empty string is returned as
		// is.
		return value != null ? value : defaultValue;
	}

	/**
	 * 生成随机字符串的函数.
	 */
	public static String random(int length) {
		// The alphabet has 34 characters: digits plus lowercase letters without l and o.
		StringBuffer sb = new StringBuffer(
				"0123456789abcdefghijkmnpqrstuvwxyz");
		StringBuffer sb2 = new StringBuffer();
		Random rd = new Random();
		int len = sb.length();
		for (int i = 0; i < length; i++) {
			sb2.append(sb.charAt(rd.nextInt(len)));
		}
		return sb2.toString();
	}

	/**
	 * 停止本地服务.
	 */
	public synchronized void stopLocalServer() {
		// localStopped starts false, so the first call reaches Stop even when startLocalServer
		// never ran; later calls return until a start clears the flag.
		if (localStopped) {
			MyLog.e("XLinkService ", "stopLocalServer local no run  return!");
			return;
		}
		MyLog.e("XLinkService ", "调用 stop localserver");
		stopping = true;
		portBound = false;
		subscribed = false;
		Stop();
		MyLog.e("XLinkService ", "调用 stop localserver ok");
		stopping = false;
		localStopped = true;
	}

	/**
	 * 本地服务是否运行.
	 * 
	 * @return true for 运行，否则返回false.
	 */
	public static boolean isLocalServerRunning() {
		// Sends "~PING|" to guiPort on the local host and expects "~PONG|" within 100 ms. A
		// timeout, any other reply or any exception yields false, so a call can block for about
		// 100 ms.
		boolean running = false;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			InetAddress address = InetAddress.getLocalHost();
			socket.setSoTimeout(100);
			byte[] txBuf = new String("~PING|").getBytes();
			DatagramPacket packet = new DatagramPacket(txBuf, txBuf.length,
					address, guiPort);
			socket.send(packet);
			byte rxBuf[] = new byte[100];
			packet = new DatagramPacket(rxBuf, rxBuf.length);
			socket.receive(packet);
			String rc = new String(packet.getData()).substring(0,
					packet.getLength());
			if (rc.equals("~PONG|")) {
				running = true;
			} else {
				running = false;
			}
		} catch (Exception e) {
			running = false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}

		return running;
	}

	/**
	 * GUI线程.处理来自JNI层的回调与数据传递.
	 */
	public final class GuiSocketListener extends Thread {
		private XlinkService service;

		public GuiSocketListener() {
			super();
			this.service = XlinkService.this;
		}

		private DatagramSocket socket = null;
		/**
		 * volatile so the write made by exitGui on another thread is seen here.
		 */
		volatile boolean stopRequested = false;

		public final boolean isReady() {
			if (socket != null && !socket.isBound()) {
				return true;
			}
			return false;
		}

		@Override
		public final void run() {
			try {
				// On a bind failure the thread ends, but guiThread stays non-null, so
				// onStartCommand will not call init again.
				socket = new DatagramSocket(localPort);
				this.service.log("GUISocketListener ready...");
			} catch (SocketException e2) {
				this.service.log("GUISocketListener bind socket error:"
						+ e2.getMessage());
				return;
			}

			// The flag is read only between receives. receive has no timeout, so exitGui closes
			// the socket to end a blocked receive.
			while (!stopRequested) {
				// A datagram longer than 1024 bytes is cut to the buffer size.
				byte[] rxBuf = new byte[1024];
				DatagramPacket packet = new DatagramPacket(rxBuf, rxBuf.length);
				try {
					socket.receive(packet);
					String rc = new String(packet.getData()).substring(0,
							packet.getLength());

					// The format is "~LOG|", one level digit, one separator, then the text;
					// "~LOG|4|ready" logs "ready" at info. Levels 0 to 2 map to verbose, and
					// digits above 6 are ignored.
					if (rc.length() > 6 && rc.substring(0, 5).equals("~LOG|")) {
						int type = Integer.parseInt(rc.substring(5, 6));
						String logText = rc.substring(7, rc.length());
						switch (type) {
						case 0:
							MyLog.v("XLinkServiceLocal ", logText);
							break;
						case 1:
							MyLog.v("XLinkServiceLocal ", logText);
							break;
						case 2:
							MyLog.v("XLinkServiceLocal ", logText);
							break;
						case 3:
							MyLog.d("XLinkServiceLocal ", logText);
							break;
						case 4:
							MyLog.i("XLinkServiceLocal ", logText);
							break;
						case 5:
							MyLog.w("XLinkServiceLocal ", logText);
							break;
						case 6:
							MyLog.e("XLinkServiceLocal ", logText);
							break;
						}
					} else if (rc.length() > 10
							&& rc.substring(0, 10).equals("~MSG_PORT|")) {

						// "~MSG_PORT|1873" sets serverPort to 1873.
						rc = rc.substring(10, rc.length());
						serverPort = Integer.parseInt(rc);
						this.service.log("绑定端口：" + rc);
						portBound = true;
					}

					// This is a separate if, so every message also passes through the chain below.
					// After ~MSG_PORT| rc holds only the number, which usually ends in the final
					// else.
					if (rc.length() > 10
							&& rc.substring(0, 10).equals("~GUI_PORT|")) {
						rc = rc.substring(10, rc.length());
						guiPort = Integer.parseInt(rc);
						this.service.log("GUI端口:" + rc);
					} else if (rc.length() > 6
							&& rc.substring(0, 6).equals("~SHOW|")) {
						// The last character is dropped: "~SHOW|hello|" logs "hello".
						rc = rc.substring(6, rc.length() - 1);
						this.service.log(rc);
					} else if (rc.length() > 15
							&& (rc.substring(0, 15)
									.equals("~SERVERSTARTED|") || rc
									.substring(0, 15)
									.equals("~SERVERSTOPPED|"))) {
						this.service.log(rc);
					} else if (rc.length() > 11
							&& rc.substring(0, 11).equals("~CONNECTED|")) {
						rc = rc.substring(11, rc.length() - 1);
						this.service.log(rc);
					} else if (rc.length() > 13
							&& rc.substring(0, 14).equals("~DISCONNECTED|")) {
						// Assumes XTService is running; the connection is only shut down when it
						// is not an intranet one.
						if (!XTService.getInstance().intranet) {
							XTService.getInstance().shutdown(true);
						}
						this.service.log(rc);
					} else if (rc.contains("~XLINK_SUB|2")) {
						subscribed = true;
						this.service.log("订阅成功！");
						this.service.log(rc);
					} else if (rc.contains("~XLINK_SUB|0")) {
						if (!XTService.getInstance().intranet) {
							XTService.getInstance().shutdown(true);
						}
						this.service.log("订阅断开！是否通知？false通知"
								+ XTService.getInstance().intranet);
					} else if (rc.contains("~ERROR_CODE|0")
							|| rc.contains("~XLINK_CONNECT|0")) {
						if (!XTService.getInstance().intranet) {
							this.service.log(rc + " shutdown");
							XTService.getInstance().shutdown(true);
						}
					} else {
						this.service.log("rc: " + rc);
					}
				} catch (IOException e) {
					MyLog.e("XLinkService ",
							"GUISocketListener error!" + e.getMessage());
				}
			}

			MyLog.e("XLinkService ", "GUI 线程关闭...");
			socket.close();
			socket = null;
		}

	}

	public void showTextOnScreen(final String text) {
		final XlinkService service = this;
		// Posted because a Toast must be shown from the main thread.
		XlinkAgent.postToMainThread(new Runnable() {
			public final void run() {
				Toast toast = Toast.makeText(service.getApplicationContext(),
						text, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public void log(final String text) {
		MyLog.e("XLinkService ", text);
	}

	static {
		// Loaded once, when the class is initialized, so Start and Stop are bound before any
		// instance exists.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("xlink");
	}

	/* 在内网建立连接后调用 */
	@Override
	public void onConnected() {

	}

	/* 在内网断开连接后调用 */
	@Override
	public void onDisconnected() {

	}

}
