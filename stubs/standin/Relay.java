/*
 * Stand-in for the internet relay behind the native local-server library (stubs/native/xlink.c
 * calls it): its channel ends at the gateway stand-in on this machine, at the address the system
 * property gateway.address gives (default 127.0.0.1).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import gateway.Gateway;

/**
 * Opens a channel to the host whose id the app asks for, found by the UDP probe of the app's own
 * scan. While a channel is open it listens on a local TCP port and passes each connection's bytes
 * both ways to the host's TCP port, and answers "~PING|" on the GUI port with "~PONG|".
 */
public final class Relay {
	private static final int GUI_PORT = 1231;
	private static ServerSocket server;
	private static DatagramSocket gui;
	private static final List<Socket> sockets = new ArrayList<>();

	/**
	 * Opens the channel to the host channelId, then reports its local port and the subscription to
	 * UDP port on this machine; an id that no host answers to gets no channel and no report.
	 */
	public static synchronized int start(String channelId, int port, int gport) {
		stop();
		try {
			InetAddress host = InetAddress.getByName(Gateway.ADDRESS);
			if (!answers(host, channelId)) {
				return -1;
			}
			server = new ServerSocket();
			server.setReuseAddress(true);
			try {
				server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), gport));
			} catch (IOException taken) {
				server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			}
			ServerSocket listening = server;
			Gateway.daemon("relay", () -> accept(listening, host));
			try {
				// The app pings the GUI port at InetAddress.getLocalHost().
				gui = new DatagramSocket(new InetSocketAddress(InetAddress.getLocalHost(), GUI_PORT));
				DatagramSocket pinged = gui;
				Gateway.daemon("relay", () -> pong(pinged));
			} catch (IOException unpingable) {
				// The app then takes the relay for stopped and starts it anew.
			}
			report(port, "~MSG_PORT|" + server.getLocalPort());
			report(port, "~XLINK_SUB|2");
			return 0;
		} catch (IOException e) {
			stop();
			return -1;
		}
	}

	/** Closes the channel, its connections and the GUI port. */
	public static synchronized int stop() {
		Gateway.close(server);
		Gateway.close(gui);
		synchronized (sockets) {
			for (Socket s : sockets) {
				Gateway.close(s);
			}
			sockets.clear();
		}
		server = null;
		gui = null;
		return 0;
	}

	/** Whether the host at that address answers the scan's probe with the id (name-id-version). */
	private static boolean answers(InetAddress host, String channelId) throws IOException {
		try (DatagramSocket probe = new DatagramSocket()) {
			probe.setSoTimeout(1000);
			byte[] bytes = "xlink_probe".getBytes(StandardCharsets.UTF_8);
			probe.send(new DatagramPacket(bytes, bytes.length, host, Gateway.UDP_PORT));
			DatagramPacket answer = new DatagramPacket(new byte[200], 200);
			probe.receive(answer);
			String[] identity = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split("-");
			return identity.length == 3 && identity[1].equalsIgnoreCase(channelId);
		} catch (IOException noAnswer) {
			return false;
		}
	}

	private static void report(int port, String message) throws IOException {
		try (DatagramSocket out = new DatagramSocket()) {
			byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
			out.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
		}
	}

	private static void accept(ServerSocket listening, InetAddress host) {
		while (!listening.isClosed()) {
			try {
				Socket app = listening.accept();
				Socket toHost = new Socket();
				synchronized (sockets) {
					sockets.add(app);
					sockets.add(toHost);
				}
				toHost.connect(new InetSocketAddress(host, Gateway.TCP_PORT), 1000);
				Gateway.daemon("relay", () -> pass(app, toHost));
				Gateway.daemon("relay", () -> pass(toHost, app));
			} catch (IOException e) {
				// closed by stop, or the host is gone
			}
		}
	}

	/** Copies one direction until either end closes, then closes both. */
	private static void pass(Socket from, Socket to) {
		byte[] buf = new byte[4096];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one end closed
		}
		Gateway.close(from);
		Gateway.close(to);
	}

	private static void pong(DatagramSocket socket) {
		byte[] buf = new byte[100];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				if (new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).equals("~PING|")) {
					byte[] pong = "~PONG|".getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(pong, pong.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop
			}
		}
	}
}
