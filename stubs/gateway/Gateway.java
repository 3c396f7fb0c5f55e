/*
 * Stand-in for the home gateway ("host"), the device the app finds on the LAN, logs in to and
 * through which it commands the other devices. Written only from the app's own code
 * (io.xlink.net.* frames and probes, io.xlink.home.* requests and parsers), not from any product.
 *
 * It listens on 127.0.0.1 only: TCP (default 6793) with the frames PacketWriter/PacketReader use,
 * and UDP (default 6985) for the "xlink_probe" of UdpScanTask. It keeps users, rooms (groups),
 * devices, scenes, scene devices, timers, alerts and props in memory, starting from a JSON data
 * file (stubs/gateway/gateway.json), and answers every request type from that state.
 *
 * In-process: Gateway g = Gateway.start(); ... g.stop();
 * Alone:      java -cp <classes>:<android-all jar> gateway.Gateway [data file] [tcp port]
 *             (then type "trigger <deviceId>" on stdin to set off a security sensor)
 */
package gateway;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway stand-in: a small TCP/UDP server on 127.0.0.1 that keeps the home's state and
 * answers the app's requests from it, pushing changes to the other logged-in connections.
 */
public class Gateway {

	public static final String DEFAULT_DATA = "stubs/gateway/gateway.json";
	public static final int TCP_PORT = 6793;
	public static final int UDP_PORT = 6985;
	/** Ret codes: the app reads 0 (ok), -1 (failure / wrong user or password) and -2 (already exists). */
	static final int OK = 0, FAIL = -1, EXISTS = -2, NOT_LOGGED_IN = -3, NO_RIGHT = -4;
	static final String[] DEVICE_KEYS = { "name", "groupid", "f1", "f2", "f3", "mac", "icon", "status" };
	static final String[] SCENEDEV_KEYS = { "total", "delay", "trigger", "runtime", "pointstatus", "f1" };
	static final String[] TIMER_KEYS = { "timertype", "timersubtype", "trigger", "total", "runtime", "timecycle", "uid", "f1" };

	/** Prints each packet in and out when true (main sets it). */
	public boolean verbose;

	private String hostId, version, hostName;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
	private final Map<String, JSONObject> devices = new LinkedHashMap<>();
	private final List<JSONObject> newDevices = new ArrayList<>();
	private final Map<Integer, JSONObject> scenes = new LinkedHashMap<>();
	private final List<JSONObject> sceneDevices = new ArrayList<>();
	private final Map<Integer, JSONObject> timers = new LinkedHashMap<>();
	private final List<JSONObject> alerts = new ArrayList<>();
	private final Map<String, Map<String, String>> props = new LinkedHashMap<>();
	/** IR codes learned per transcoder id; a learned code is the transcoder slot it was stored in. */
	private final Map<String, Set<String>> irCodes = new HashMap<>();
	/** The requests received, oldest first. */
	private final List<JSONObject> requests = new ArrayList<>();
	private int nextDevice, nextGroup, nextScene, nextTimer, nextAlert, nextSsid = 1, nextRf = 0x5e0c01;

	private ServerSocket server;
	private DatagramSocket udp;
	private Thread acceptThread, udpThread;
	private volatile boolean running;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();

	// ------------------------------------------------------------------ start / stop

	/** The loopback address listened on: 127.0.0.1 unless the system property gateway.address names another. */
	public static final String ADDRESS = System.getProperty("gateway.address", "127.0.0.1");

	/** Starts with the default data file and ports (6793 TCP, 6985 UDP). */
	public static Gateway start() throws IOException {
		return start(DEFAULT_DATA, TCP_PORT, UDP_PORT);
	}

	/**
	 * Loads the data file, binds 127.0.0.1:tcpPort (0 = any free port, see {@link #port()}) and,
	 * when udpPort > 0, 127.0.0.1:udpPort. Returns once both are listening.
	 */
	public static Gateway start(String dataFile, int tcpPort, int udpPort) throws IOException {
		Gateway g = new Gateway();
		try {
			g.load(new JSONObject(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile + ": " + e.getMessage());
		}
		g.listen(tcpPort, udpPort);
		return g;
	}

	/** Closes the sockets; the server threads end with them. */
	public void stop() {
		running = false;
		close(server);
		if (udp != null)
			udp.close();
		for (Conn c : conns)
			close(c.socket);
		conns.clear();
		for (Thread t : new Thread[] { acceptThread, udpThread }) {
			try {
				if (t != null)
					t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The TCP port listened on. */
	public int port() {
		return server.getLocalPort();
	}

	public String hostId() {
		return hostId;
	}

	public static void main(String[] args) throws Exception {
		final Gateway g = start(args.length > 0 ? args[0] : DEFAULT_DATA,
				args.length > 1 ? Integer.parseInt(args[1]) : TCP_PORT, UDP_PORT);
		g.verbose = true;
		Runtime.getRuntime().addShutdownHook(new Thread(g::stop));
		System.out.println("gateway " + g.hostId + " listening on " + ADDRESS + ":" + g.port() + " (udp " + UDP_PORT
				+ "); type \"trigger <deviceId>\" to set off a sensor");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 2 && w[0].equals("trigger"))
				System.out.println(g.trigger(w[1]) ? "alert sent" : "not armed or not a sensor");
		}
		g.acceptThread.join();
	}

	private void listen(int tcpPort, int udpPort) throws IOException {
		// Binds to ADDRESS, which is loopback unless the gateway.address property names another
		// address, so by default only clients on this same machine can connect. A gateway the app
		// finds on the LAN is reached by phones over that network.
		InetAddress lo = InetAddress.getByName(ADDRESS);
		server = new ServerSocket();
		server.setReuseAddress(true); // a restart need not wait for TIME_WAIT
		try {
			server.bind(new InetSocketAddress(lo, tcpPort));
			if (udpPort > 0)
				udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		} catch (IOException e) {
			close(server);
			throw e;
		}
		running = true;
		acceptThread = daemon("gateway accept", this::acceptLoop);
		if (udp != null)
			udpThread = daemon("gateway udp", this::udpLoop);
	}

	public static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException ignored) {
		}
	}

	/** The identity text of the TCP greeting and the UDP answer: "<name>-<hostId>-<version>". */
	private String identity() {
		return hostName + "-" + hostId + "-" + version;
	}

	private void udpLoop() {
		byte[] buf = new byte[200];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				if (new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).equals("xlink_probe")) {
					byte[] answer = identity().getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				Conn c = new Conn(s);
				conns.add(c);
				// HostScanner's ping reads one frame right after connecting: greet every connection.
				c.send(0, identity());
				daemon("gateway conn " + s.getPort(), c::readLoop);
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	// ------------------------------------------------------------------ connections and frames

	/** One TCP connection; uid/ssid are set by user.login. */
	private class Conn {
		final Socket socket;
		final OutputStream out;
		String uid;
		int ssid;

		Conn(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		/** Writes one frame: head 1, session, type 0, body length (little-endian ints), body. */
		void send(int session, String body) {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			byte[] frame = new byte[16 + b.length];
			putInt(frame, 0, 1);
			putInt(frame, 4, session);
			putInt(frame, 8, 0);
			putInt(frame, 12, b.length);
			System.arraycopy(b, 0, frame, 16, b.length);
			try {
				synchronized (out) {
					out.write(frame);
					out.flush();
				}
				if (verbose && b.length > 0)
					System.out.println("<- [" + session + "] " + body);
			} catch (IOException e) {
				close(socket);
			}
		}

		void readLoop() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[16];
				while (running) {
					in.readFully(head);
					int session = getInt(head, 4), len = getInt(head, 12);
					if (len < 0 || len > (1 << 20))
						break;
					if (len == 0) { // heartbeat: echo it with the sender's session
						send(session, "");
						continue;
					}
					byte[] body = new byte[len];
					in.readFully(body);
					String text = new String(body, StandardCharsets.UTF_8);
					if (verbose)
						System.out.println("-> [" + session + "] " + text);
					try {
						handle(this, session, new JSONObject(text));
					} catch (JSONException e) {
						if (verbose)
							System.out.println("   bad packet: " + e.getMessage());
					}
				}
			} catch (IOException e) {
				// peer closed
			} finally {
				close(socket);
				conns.remove(this);
			}
		}
	}

	static void putInt(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}

	static int getInt(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	/** Sends msg to every logged-in connection except the given one (null: to all). */
	private void push(Conn except, JSONObject msg) {
		for (Conn c : conns)
			if (c != except && c.uid != null)
				c.send(c.ssid, msg.toString());
	}

	// ------------------------------------------------------------------ requests

	private synchronized void handle(Conn c, int session, JSONObject q) throws JSONException {
		String type = q.optString("type");
		requests.add(q);
		JSONObject r = new JSONObject().put("type", type).put("ret", OK);
		if (q.has("pid"))
			r.put("pid", q.getString("pid"));
		if (c.uid == null && !type.equals("user.login"))
			fail(r, NOT_LOGGED_IN, "not logged in");
		else if (type.startsWith("user."))
			user(c, type, q, r);
		else if (type.startsWith("app.props."))
			props(c, type, q, r);
		else if (type.startsWith("dev") && !type.startsWith("device."))
			control(c, type, q, r);
		else if (type.startsWith("device."))
			device(c, type, q, r);
		else if (type.startsWith("group."))
			group(c, type, q, r);
		else if (type.startsWith("scene."))
			scene(c, type, q, r);
		else if (type.startsWith("scenedevice."))
			sceneDevice(c, type, q, r);
		else if (type.startsWith("timer."))
			timer(c, type, q, r);
		else if (type.startsWith("alert."))
			alert(type, q, r);
		else
			fail(r, FAIL, "unknown type " + type);
		// A request without pid is fire-and-forget: the app would take any answer for a push.
		if (q.has("pid"))
			c.send(session, r.toString());
	}

	private static void fail(JSONObject r, int ret, String desc) throws JSONException {
		r.put("ret", ret).put("desc", desc);
	}

	private boolean isAdmin(Conn c) {
		JSONObject u = users.get(c.uid);
		return u != null && u.optInt("role") == 1;
	}

	private void user(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		String uid = q.optString("uid");
		JSONObject u = users.get(uid);
		if (type.equals("user.login")) {
			if (u == null || !u.optString("pwd").equals(q.optString("pwd"))) {
				fail(r, FAIL, "wrong user or password");
				return;
			}
			for (Conn o : conns)
				if (o != c && uid.equals(o.uid)) {
					o.send(o.ssid, new JSONObject().put("type", "user.loginother").put("ssid", o.ssid).toString());
					o.uid = null;
				}
			c.uid = uid;
			c.ssid = nextSsid++;
			r.put("ssid", c.ssid).put("role", u.optInt("role"));
		} else if (type.equals("user.logout")) {
			c.uid = null;
			c.ssid = 0;
		} else if (type.equals("user.chpwd")) {
			boolean other = !uid.equals(c.uid);
			if (u == null)
				fail(r, FAIL, "no such user");
			else if (other && !isAdmin(c))
				fail(r, NO_RIGHT, "no permission");
			else if (!other && !u.optString("pwd").equals(q.optString("oldpwd")))
				fail(r, FAIL, "wrong old password");
			else {
				u.put("pwd", q.optString("newpwd"));
				push(c, new JSONObject().put("type", type).put("uid", uid));
			}
		} else if (!isAdmin(c)) {
			fail(r, NO_RIGHT, "no permission");
		} else if (type.equals("user.getalluser")) {
			r.put("value", new JSONArray(users.values()));
		} else if (type.equals("user.add")) {
			if (u != null || uid.isEmpty())
				fail(r, EXISTS, "user exists");
			else
				users.put(uid, new JSONObject().put("uid", uid).put("pwd", q.optString("pwd")).put("role", 0)
						.put("name", q.optString("name", uid)));
		} else if (type.equals("user.del")) {
			if (u == null)
				fail(r, FAIL, "no such user");
			else {
				users.remove(uid);
				props.remove(uid);
				push(c, new JSONObject().put("type", type).put("uid", uid));
				for (Conn o : conns) // the deleted user's sessions end
					if (uid.equals(o.uid))
						o.uid = null;
			}
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	private void props(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		String uid = q.optString("uid", c.uid);
		Map<String, String> p = props.get(uid);
		if (type.equals("app.props.get")) {
			JSONArray keys = q.optJSONArray("key");
			JSONArray v = new JSONArray();
			if (p != null)
				for (Map.Entry<String, String> e : p.entrySet())
					if (keys == null || contains(keys, e.getKey()))
						v.put(new JSONObject().put("prop_key", e.getKey()).put("prop_value", e.getValue()));
			r.put("value", v);
		} else if (type.equals("app.props.set")) {
			String key = q.optString("key");
			if (key.isEmpty()) {
				fail(r, FAIL, "no key");
				return;
			}
			if (!uid.equals(c.uid) && !uid.equals("0") && !isAdmin(c)) {
				fail(r, NO_RIGHT, "no permission");
				return;
			}
			setProp(uid, key, q.optString("value"));
			push(c, new JSONObject().put("type", type).put("uid", uid).put("key", key).put("value", q.optString("value")));
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	private void setProp(String uid, String key, String value) {
		Map<String, String> p = props.get(uid);
		if (p == null)
			props.put(uid, p = new LinkedHashMap<>());
		p.put(key, value);
	}

	private static boolean contains(JSONArray a, String s) {
		for (int i = 0; i < a.length(); i++)
			if (s.equals(a.optString(i)))
				return true;
		return false;
	}

	/** The ids a plain user may not use (prop user.dev.permission; admins have none). */
	private boolean denied(Conn c, String deviceId) {
		if (isAdmin(c) || props.get(c.uid) == null)
			return false;
		String list = props.get(c.uid).get("user.dev.permission");
		return list != null && Arrays.asList(list.split(",")).contains(deviceId);
	}

	private void device(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		String id = q.optString("id");
		JSONObject d = devices.get(id);
		if (type.equals("device.get")) {
			r.put("value", new JSONArray(devices.values()));
		} else if (type.equals("device.add")) {
			String mac = q.optString("mac");
			for (JSONObject o : devices.values())
				if (o.optString("ptype").equals(q.optString("ptype"))
						&& (!mac.isEmpty() ? mac.equals(o.optString("mac")) : o.optString("name").equals(q.optString("name")))) {
					fail(r, EXISTS, "device exists");
					return;
				}
			d = newDevice(q);
			r.put("id", d.getString("id"));
			push(c, new JSONObject().put("type", type).put("value", new JSONArray().put(d)));
		} else if (d == null) {
			fail(r, FAIL, "no such device");
		} else if (type.equals("device.update")) {
			JSONObject v = object(q.opt("value")), applied = new JSONObject();
			for (String k : DEVICE_KEYS)
				if (v.has(k))
					applied.put(k, k.equals("groupid") ? (Object) v.optInt(k) : v.optString(k));
			for (Iterator<String> it = applied.keys(); it.hasNext();) {
				String k = it.next();
				d.put(k, applied.get(k));
			}
			push(c, new JSONObject().put("type", type).put("id", id).put("value", applied));
		} else if (type.equals("device.del")) {
			removeDevice(c, id);
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	/** Adds a device built from the given fields under a new id; devices get the endpoints the app expects. */
	private JSONObject newDevice(JSONObject q) throws JSONException {
		JSONObject d = new JSONObject().put("id", String.valueOf(nextDevice++));
		for (String k : new String[] { "name", "ptype", "ctype", "mac", "icon", "f1", "f2", "f3" })
			d.put(k, q.optString(k));
		d.put("groupid", Math.max(q.optInt("groupid"), 0)).put("status", q.optString("status", "1"));
		JSONArray ep = q.optJSONArray("endpoint");
		if (ep == null) {
			ep = new JSONArray();
			String pt = d.getString("ptype"), ct = d.getString("ctype");
			int points = pt.equals("2") && ct.equals("2") ? 2 : Arrays.asList("1", "2", "3", "4", "5", "8", "9").contains(pt) ? 1 : 0;
			for (int i = 1; i <= points; i++)
				ep.put(new JSONObject().put("point", "" + i).put("pointptype", pt).put("pointctype", ct).put("status", "0"));
		}
		d.put("endpoint", ep);
		devices.put(d.getString("id"), d);
		return d;
	}

	private void removeDevice(Conn c, String id) throws JSONException {
		devices.remove(id);
		sceneDevices.removeIf(sd -> sd.optString("deviceid").equals(id));
		alerts.removeIf(a -> a.optString("deviceid").equals(id));
		push(c, new JSONObject().put("type", "device.del").put("id", id));
	}

	/** dev.*: device control, IR/RF learning, discovery (dev.add) and clearing (dev.clear). */
	private void control(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		String id = q.optString("id"), point = q.optString("point"), value = q.optString("value");
		JSONObject d = devices.get(id);
		// In this stub a search joins every entry of newdevices at once, with no device pairing
		// over the air. Only load fills that list, so any later search finds nothing new until the
		// gateway is started again.
		if (type.equals("dev.add")) { // search: the devices waiting to join are added and announced
			JSONArray found = new JSONArray();
			for (JSONObject n : newDevices)
				found.put(newDevice(n));
			newDevices.clear();
			if (found.length() > 0)
				push(null, new JSONObject().put("type", "dev.add").put("value", found));
		} else if (type.equals("dev.clear")) { // drops the devices that are offline
			for (JSONObject o : new ArrayList<>(devices.values()))
				if (o.optString("status").equals("0") && !Arrays.asList("65", "66", "67", "68").contains(o.optString("ptype")))
					removeDevice(null, o.getString("id"));
		} else if (d == null) {
			fail(r, FAIL, "no such device");
		} else if (denied(c, id)) {
			fail(r, NO_RIGHT, "no permission");
		} else if (!d.optString("status").equals("1")) {
			fail(r, FAIL, "device not online");
		} else if (type.equals("dev.universal.ctrl") || type.equals("dev.key.ctrl")) {
			if (endpoint(d, point) == null) {
				fail(r, FAIL, "no such point");
				return;
			}
			r.put("id", id).put("point", point).put("value", value);
			if (!d.optString("ptype").equals("4")) // a transcoder only sends the code on
				setPoint(c, d, point, value);
		} else if (!d.optString("ptype").equals("4")) {
			fail(r, FAIL, "not a transcoder");
		} else if (type.equals("dev.inf.sty")) { // value "88:<slot>:0:0": learn into that slot
			String[] v = value.split(":");
			if (v.length < 2 || v[1].isEmpty()) {
				fail(r, FAIL, "no slot");
				return;
			}
			// Learning succeeds here at once: the slot is recorded without any IR signal being
			// received. A real transcoder learns a code from a remote control aimed at it.
			irCodes.computeIfAbsent(id, k -> new HashSet<>()).add(v[1]);
			r.put("value", v[1]);
		} else if (type.equals("dev.inf.ctrl")) { // value "86:<code>:0:0"
			String[] v = value.split(":");
			if (v.length < 2 || !irCodes.getOrDefault(id, new HashSet<>()).contains(v[1]))
				fail(r, FAIL, "code not learned");
		} else if (type.equals("dev.rf.sty")) {
			// In this stub an RF code is not read from any remote. It is the next counter value,
			// starting at 0x5e0c01 and written as hex, skipping codes already held in some
			// device's f2 or f3.
			String code;
			do
				code = Integer.toHexString(nextRf++);
			while (rfCodeUsed(code));
			r.put("value", code);
		} else if (!type.equals("dev.air.ctrl")) // dev.air.ctrl: the command goes out, nothing to keep
			fail(r, FAIL, "unknown type " + type);
	}

	private boolean rfCodeUsed(String code) {
		for (JSONObject d : devices.values())
			if (code.equals(d.optString("f2")) || code.equals(d.optString("f3")))
				return true;
		return false;
	}

	private static JSONObject endpoint(JSONObject d, String point) {
		JSONArray ep = d.optJSONArray("endpoint");
		for (int i = 0; ep != null && i < ep.length(); i++)
			if (point.equals(ep.optJSONObject(i).optString("point")))
				return ep.optJSONObject(i);
		return null;
	}

	/** Sets a device point, and tells every logged-in connection except c (null: all of them). */
	private void setPoint(Conn c, JSONObject d, String point, String value) throws JSONException {
		JSONObject e = endpoint(d, point);
		if (e == null)
			return;
		// Only the stored point status changes and the other clients are told about it; no
		// physical device is switched by this stub.
		e.put("status", value);
		d.put("status", "1");
		push(c, new JSONObject().put("type", "dev.universal.ctrl").put("ret", OK).put("id", d.getString("id"))
				.put("point", point).put("value", value));
	}

	private void group(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		int id = q.optInt("id", -1);
		JSONObject g = groups.get(id);
		if (type.equals("group.get")) {
			r.put("value", new JSONArray(groups.values()));
		} else if (type.equals("group.add")) {
			for (JSONObject o : groups.values())
				if (o.optString("name").equals(q.optString("name"))) {
					fail(r, EXISTS, "room exists");
					return;
				}
			g = new JSONObject().put("id", nextGroup++).put("name", q.optString("name")).put("icon", q.optString("icon"));
			groups.put(g.getInt("id"), g);
			r.put("id", g.getInt("id"));
			push(c, new JSONObject(g.toString()).put("type", type));
		} else if (g == null) {
			fail(r, FAIL, "no such room");
		} else if (type.equals("group.update")) {
			JSONObject v = object(q.opt("value"));
			g.put("name", v.optString("name", g.optString("name"))).put("icon", v.optString("icon", g.optString("icon")));
			push(c, new JSONObject().put("type", type).put("id", id)
					.put("value", new JSONObject().put("name", g.get("name")).put("icon", g.get("icon"))));
		} else if (type.equals("group.del")) {
			groups.remove(id);
			for (JSONObject d : devices.values())
				if (d.optInt("groupid") == id)
					d.put("groupid", 0);
			push(c, new JSONObject().put("type", type).put("id", id));
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	private void scene(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		int id = q.optInt("id", -1);
		JSONObject s = scenes.get(id);
		if (type.equals("scene.get")) {
			r.put("value", new JSONArray(scenes.values()));
		} else if (type.equals("scene.add")) {
			for (JSONObject o : scenes.values())
				if (o.optString("name").equals(q.optString("name"))) {
					fail(r, EXISTS, "scene exists");
					return;
				}
			s = new JSONObject().put("id", nextScene++).put("name", q.optString("name")).put("icon", q.optString("icon"));
			scenes.put(s.getInt("id"), s);
			r.put("id", s.getInt("id"));
			push(c, new JSONObject(s.toString()).put("type", type));
		} else if (s == null) {
			fail(r, FAIL, "no such scene");
		} else if (type.equals("scene.update")) {
			JSONObject v = object(q.opt("value"));
			s.put("name", v.optString("name", s.optString("name"))).put("icon", v.optString("icon", s.optString("icon")));
			push(c, new JSONObject().put("type", type).put("id", id)
					.put("value", new JSONObject().put("name", s.get("name")).put("icon", s.get("icon"))));
		} else if (type.equals("scene.del")) {
			scenes.remove(id);
			sceneDevices.removeIf(sd -> sd.optInt("sceneid") == id);
			push(c, new JSONObject().put("type", type).put("id", id));
		} else if (type.equals("scene.exec")) {
			exec(id);
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	/**
	 * Runs a scene: each scene device's pointstatus "point=value,..." is applied to the device
	 * and announced to all; the arm (67) and disarm (68) entries set alert.status; IR and RF
	 * entries (64, 69) are only sent on through their transcoder.
	 */
	private void exec(int sceneId) throws JSONException {
		for (JSONObject sd : sceneDevices) {
			if (sd.optInt("sceneid") != sceneId)
				continue;
			JSONObject d = devices.get(sd.optString("deviceid"));
			if (d == null)
				continue;
			String ptype = d.optString("ptype");
			if (ptype.equals("67") || ptype.equals("68")) {
				setProp("0", "alert.status", ptype.equals("67") ? "1" : "0");
				push(null, new JSONObject().put("type", "app.props.set").put("uid", "0").put("key", "alert.status")
						.put("value", props.get("0").get("alert.status")));
			} else if (!ptype.equals("64") && !ptype.equals("69"))
				for (String pv : sd.optString("pointstatus").split(",")) {
					int eq = pv.indexOf('=');
					if (eq > 0)
						setPoint(null, d, pv.substring(0, eq), pv.substring(eq + 1));
				}
		}
	}

	private JSONObject findSceneDevice(int sceneId, String deviceId) {
		for (JSONObject sd : sceneDevices)
			if (sd.optInt("sceneid") == sceneId && sd.optString("deviceid").equals(deviceId))
				return sd;
		return null;
	}

	private void sceneDevice(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		int sceneId = q.optInt("sceneid", -1);
		String deviceId = q.optString("deviceid");
		JSONObject sd = findSceneDevice(sceneId, deviceId);
		if (!scenes.containsKey(sceneId)) {
			fail(r, FAIL, "no such scene");
		} else if (type.equals("scenedevice.get")) {
			JSONArray v = new JSONArray();
			for (JSONObject o : sceneDevices)
				if (o.optInt("sceneid") == sceneId)
					v.put(o);
			r.put("value", v);
		} else if (type.equals("scenedevice.add")) {
			if (!devices.containsKey(deviceId)) {
				fail(r, FAIL, "no such device");
				return;
			}
			if (sd != null) {
				fail(r, EXISTS, "device already in scene");
				return;
			}
			sd = new JSONObject().put("sceneid", sceneId).put("deviceid", deviceId).put("total", q.optInt("total", 1))
					.put("delay", q.optInt("delay")).put("trigger", q.optString("trigger"))
					.put("runtime", q.optString("runtime")).put("pointstatus", q.optString("pointstatus"))
					.put("f1", q.optString("f1"));
			sceneDevices.add(sd);
			push(c, new JSONObject(sd.toString()).put("type", type));
		} else if (sd == null) {
			fail(r, FAIL, "device not in scene");
		} else if (type.equals("scenedevice.update")) {
			JSONObject v = object(q.opt("value")), applied = new JSONObject();
			for (String k : SCENEDEV_KEYS)
				if (v.has(k)) {
					Object o = k.equals("total") || k.equals("delay") ? (Object) v.optInt(k) : v.optString(k);
					sd.put(k, o);
					applied.put(k, o);
				}
			push(c, new JSONObject().put("type", type).put("sceneid", sceneId).put("deviceid", deviceId).put("value", applied));
		} else if (type.equals("scenedevice.del")) {
			sceneDevices.remove(sd);
			push(c, new JSONObject().put("type", type).put("sceneid", sceneId).put("deviceid", deviceId));
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	private void timer(Conn c, String type, JSONObject q, JSONObject r) throws JSONException {
		int id = q.optInt("id", -1);
		JSONObject t = timers.get(id);
		if (type.equals("timer.get")) {
			JSONArray v = new JSONArray();
			for (JSONObject o : timers.values())
				if (!q.has("uid") || o.optString("uid").equals(q.optString("uid")))
					v.put(o);
			r.put("value", v);
		} else if (type.equals("timer.add")) {
			t = timerFields(new JSONObject().put("id", nextTimer++), q);
			timers.put(t.getInt("id"), t);
			r.put("id", t.getInt("id"));
			push(c, new JSONObject().put("type", type).put("id", t.getInt("id")).put("value", t));
		} else if (t == null) {
			fail(r, FAIL, "no such timer");
		} else if (type.equals("timer.update")) {
			timerFields(t, object(q.opt("value")));
			push(c, new JSONObject().put("type", type).put("id", id).put("value", t));
		} else if (type.equals("timer.del")) {
			timers.remove(id);
			push(c, new JSONObject().put("type", type).put("id", id));
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	/**
	 * Sets the timer fields from v, which replaces them all (the app leaves out a null timecycle:
	 * a one-shot timer); ints stay ints, the rest are text (JSonTiming's types).
	 */
	private static JSONObject timerFields(JSONObject t, JSONObject v) throws JSONException {
		for (String k : TIMER_KEYS)
			if (v.has(k))
				t.put(k, k.equals("timertype") || k.equals("timersubtype") || k.equals("total") ? (Object) v.optInt(k) : v.optString(k));
			else
				t.put(k, k.equals("timertype") || k.equals("timersubtype") || k.equals("total") ? (Object) 1 : "");
		return t;
	}

	private void alert(String type, JSONObject q, JSONObject r) throws JSONException {
		String deviceId = q.optString("deviceid");
		if (type.equals("alert.count")) {
			Map<String, Integer> count = new LinkedHashMap<>();
			int total = 0;
			for (JSONObject a : alerts)
				if (a.optString("status").equals("0")) {
					count.merge(a.optString("deviceid"), 1, Integer::sum);
					total++;
				}
			JSONArray v = new JSONArray();
			for (Map.Entry<String, Integer> e : count.entrySet())
				v.put(new JSONObject().put("deviceid", e.getKey()).put("count", e.getValue()));
			r.put("total", total).put("value", v);
		} else if (type.equals("alert.get")) {
			JSONArray v = new JSONArray();
			for (JSONObject a : alerts)
				if (a.optString("deviceid").equals(deviceId))
					v.put(a);
			r.put("value", v);
		} else if (type.equals("alert.update")) { // the device's alerts have been seen
			for (JSONObject a : alerts)
				if (a.optString("deviceid").equals(deviceId))
					a.put("status", "1");
		} else if (type.equals("alert.del")) {
			alerts.removeIf(a -> a.optString("deviceid").equals(deviceId));
		} else
			fail(r, FAIL, "unknown type " + type);
	}

	/** A value sent as a JSON object or as text holding one; anything else gives an empty object. */
	private static JSONObject object(Object v) {
		if (v instanceof JSONObject)
			return (JSONObject) v;
		try {
			return new JSONObject(String.valueOf(v));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	// ------------------------------------------------------------------ sensors and state for tests

	/**
	 * Sets off security sensor deviceId (ptype 65). When the home is armed (prop alert.status "1")
	 * and the sensor is armed (status "1"), records an alert, pushes "alert.get" to the logged-in
	 * users in alert.user.list and to connections not logged in, and runs the sensor's bound scene
	 * (f1). Returns whether an alert was raised.
	 */
	public synchronized boolean trigger(String deviceId) {
		// In this stub alerts start only from this call, made by tests or by the "trigger" command
		// typed on stdin, never from a sensor's own report.
		JSONObject d = devices.get(deviceId);
		Map<String, String> global = props.get("0");
		if (d == null || !d.optString("ptype").equals("65") || !d.optString("status").equals("1") || global == null
				|| !"1".equals(global.get("alert.status")))
			return false;
		try {
			JSONObject a = new JSONObject().put("id", nextAlert++).put("deviceid", deviceId).put("f1", d.optString("f1"))
					.put("status", "0").put("alerttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			alerts.add(a);
			JSONObject shown = new JSONObject(a.toString()).put("name", d.optString("name")).put("f2", d.optString("f2"));
			String msg = new JSONObject().put("type", "alert.get").put("deviceid", deviceId)
					.put("value", new JSONArray().put(shown)).toString();
			List<String> to = Arrays.asList(global.getOrDefault("alert.user.list", "").split(","));
			for (Conn c : conns)
				if (c.uid == null)
					c.send(0, msg);
				else if (to.contains(c.uid))
					c.send(c.ssid, msg);
			if (scenes.containsKey(d.optInt("f1", -1)))
				exec(d.optInt("f1"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** A copy of device id's JSON (as device.get gives it), or null. */
	public synchronized JSONObject device(String id) {
		try {
			return devices.containsKey(id) ? new JSONObject(devices.get(id).toString()) : null;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy of the requests received so far, oldest first. */
	public synchronized JSONArray requests() {
		try {
			return new JSONArray(requests.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many requests of the type the app has sent since start. */
	public synchronized int received(String type) {
		int n = 0;
		for (JSONObject q : requests)
			if (q.optString("type").equals(type))
				n++;
		return n;
	}

	/** A prop's value (uid "0" holds the global ones), or null. */
	public synchronized String prop(String uid, String key) {
		return props.containsKey(uid) ? props.get(uid).get(key) : null;
	}

	/** A copy of the whole state, in the data file's shape, plus "sessions": [{uid, ssid}]. */
	public synchronized JSONObject state() {
		try {
			JSONObject p = new JSONObject();
			for (Map.Entry<String, Map<String, String>> e : props.entrySet())
				p.put(e.getKey(), new JSONObject(e.getValue()));
			JSONArray sessions = new JSONArray();
			for (Conn c : conns)
				if (c.uid != null)
					sessions.put(new JSONObject().put("uid", c.uid).put("ssid", c.ssid));
			JSONObject s = new JSONObject().put("host", new JSONObject().put("id", hostId).put("version", version).put("name", hostName))
					.put("users", new JSONArray(users.values())).put("groups", new JSONArray(groups.values()))
					.put("devices", new JSONArray(devices.values())).put("newdevices", new JSONArray(newDevices))
					.put("scenes", new JSONArray(scenes.values())).put("scenedevices", new JSONArray(sceneDevices))
					.put("timers", new JSONArray(timers.values())).put("alerts", new JSONArray(alerts))
					.put("props", p).put("sessions", sessions);
			return new JSONObject(s.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load(JSONObject data) throws JSONException {
		JSONObject host = data.getJSONObject("host");
		hostId = host.getString("id");
		version = host.optString("version", "1.0.0");
		hostName = host.optString("name", "GW");
		for (JSONObject u : list(data, "users"))
			users.put(u.getString("uid"), u);
		for (JSONObject g : list(data, "groups"))
			groups.put(g.getInt("id"), g);
		for (JSONObject d : list(data, "devices"))
			devices.put(d.getString("id"), d);
		newDevices.addAll(list(data, "newdevices"));
		for (JSONObject s : list(data, "scenes"))
			scenes.put(s.getInt("id"), s);
		sceneDevices.addAll(list(data, "scenedevices"));
		for (JSONObject t : list(data, "timers"))
			timers.put(t.getInt("id"), t);
		alerts.addAll(list(data, "alerts"));
		JSONObject p = data.optJSONObject("props");
		for (Iterator<String> it = p == null ? new ArrayList<String>().iterator() : p.keys(); it.hasNext();) {
			String uid = it.next();
			JSONObject o = p.getJSONObject(uid);
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				setProp(uid, key, o.getString(key));
			}
		}
		// The codes already stored in IR appliances (f3 [{"button":"code"}], mac = transcoder) count as learned.
		for (JSONObject d : devices.values())
			if (d.optString("ptype").equals("64") && d.optString("f3").startsWith("[")) {
				JSONArray codes = new JSONArray(d.getString("f3"));
				for (int i = 0; i < codes.length(); i++)
					for (Iterator<String> k = codes.getJSONObject(i).keys(); k.hasNext();)
						irCodes.computeIfAbsent(d.optString("mac"), x -> new HashSet<>()).add(codes.getJSONObject(i).getString(k.next()));
			}
		nextDevice = 1;
		for (String id : devices.keySet())
			nextDevice = Math.max(nextDevice, Integer.parseInt(id) + 1);
		nextGroup = next(groups.keySet());
		nextScene = next(scenes.keySet());
		nextTimer = next(timers.keySet());
		nextAlert = 1;
		for (JSONObject a : alerts)
			nextAlert = Math.max(nextAlert, a.getInt("id") + 1);
	}

	private static int next(Set<Integer> ids) {
		int n = 1;
		for (int i : ids)
			n = Math.max(n, i + 1);
		return n;
	}

	private static List<JSONObject> list(JSONObject data, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}
}
