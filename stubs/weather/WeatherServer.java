// Stand-in for the weather and PM2.5 web services that model/WeatherManage asks (outside services
// that runs and tests may not reach): a small HTTP server on 127.0.0.1 (or the address that the
// system property gateway.address names) that answers the same paths
// with the JSON fields the app reads, from its own small table of cities.
package weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers three paths, each computed from the city table and the current time of day:
 * <ul>
 * <li>/data/cityinfo/CODE.html: {"weatherinfo":{"city","cityid","temp1","temp2","weather","ptime"}}</li>
 * <li>/data/sk/CODE.html: {"weatherinfo":{"city","cityid","temp","WD","WS","SD","time"}}</li>
 * <li>/api/querys/pm2_5.json?city=NAME: [{"area","pm2_5","quality","time_point"}]</li>
 * </ul>
 * An unknown city code gives 404; an unknown city name gives {"error":...}, as the real PM service
 * does. Start it with {@link #start(int)} (0 = any free port), point WeatherManage.WEATHER_URL and
 * PM_URL at {@link #getBaseUrl()}, and {@link #stop()} it when done. Its thread is a daemon.
 */
public class WeatherServer {

	/** One city: code, name, base temperature (°C), its weathers over the days, base PM2.5. */
	private static class City {
		final String code, name;
		final int baseTemp, basePm;
		final String[] weathers;

		City(String code, String name, int baseTemp, int basePm, String... weathers) {
			this.code = code;
			this.name = name;
			this.baseTemp = baseTemp;
			this.basePm = basePm;
			this.weathers = weathers;
		}
	}

	private static final Map<String, City> CITIES = new LinkedHashMap<String, City>();

	static {
		add(new City("101010100", "北京", 14, 80, "晴", "多云", "雷阵雨"));
		add(new City("101010200", "海淀", 13, 75, "多云", "晴", "小雨转晴"));
		add(new City("101020100", "上海", 18, 55, "小雨", "多云", "晴"));
		add(new City("101280101", "广州", 24, 40, "雷阵雨", "晴", "多云"));
		add(new City("101280601", "深圳", 25, 30, "晴", "雷阵雨", "阵雨转晴"));
		add(new City("101010300", "朝阳", 14, 85, "多云", "晴", "雷阵雨"));
		add(new City("101190101", "南京", 17, 60, "小雨", "晴", "多云"));
		add(new City("101210101", "杭州", 18, 50, "晴", "小雨", "多云"));
		add(new City("101200101", "武汉", 18, 65, "多云", "雷阵雨", "晴"));
		add(new City("101270101", "成都", 17, 70, "阴", "小雨", "多云"));
	}

	private static void add(City c) {
		CITIES.put(c.code, c);
	}

	/** The loopback address listened on: 127.0.0.1 unless the system property gateway.address names another. */
	public static final String ADDRESS = System.getProperty("gateway.address", "127.0.0.1");

	private ServerSocket socket;
	private Thread thread;

	/** Starts listening on {@link #ADDRESS} at the port (0 = any free one); returns this server. */
	public synchronized WeatherServer start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName(ADDRESS));
		final ServerSocket s = socket;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!s.isClosed()) {
					try {
						Socket client = s.accept();
						try {
							serve(client);
						} finally {
							client.close();
						}
					} catch (IOException e) {
						// closed by stop(), or one bad request: go on until closed
					}
				}
			}
		}, "weather-server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** "http://ADDRESS:PORT", the value for WeatherManage's base URLs. */
	public String getBaseUrl() {
		return "http://" + ADDRESS + ":" + getPort();
	}

	public synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	private void serve(Socket client) throws IOException {
		client.setSoTimeout(5000);
		InputStream in = client.getInputStream();
		String requestLine = readLine(in);
		// the headers are read and dropped
		for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
		}
		int status = 404;
		String body = "not found";
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		if (parts.length >= 2 && parts[0].equals("GET")) {
			String target = parts[1];
			String path = target;
			String query = "";
			int q = target.indexOf('?');
			if (q >= 0) {
				path = target.substring(0, q);
				query = target.substring(q + 1);
			}
			String answer = answer(path, query);
			if (answer != null) {
				status = 200;
				body = answer;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
				+ "Content-Type: application/json; charset=utf-8\r\n" + "Content-Length: " + bytes.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		OutputStream out = client.getOutputStream();
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	/** The JSON for a path, or null for 404. */
	String answer(String path, String query) {
		Calendar now = Calendar.getInstance();
		if (path.startsWith("/data/cityinfo/") && path.endsWith(".html")) {
			City c = CITIES.get(path.substring("/data/cityinfo/".length(), path.length() - ".html".length()));
			if (c == null) {
				return null;
			}
			return "{\"weatherinfo\":{\"city\":\"" + c.name + "\",\"cityid\":\"" + c.code + "\",\"temp1\":\""
					+ (c.baseTemp + 5) + "℃\",\"temp2\":\"" + (c.baseTemp - 4) + "℃\",\"weather\":\"" + weather(c, now)
					+ "\",\"img1\":\"d1.gif\",\"img2\":\"n1.gif\",\"ptime\":\"08:00\"}}";
		}
		if (path.startsWith("/data/sk/") && path.endsWith(".html")) {
			City c = CITIES.get(path.substring("/data/sk/".length(), path.length() - ".html".length()));
			if (c == null) {
				return null;
			}
			return "{\"weatherinfo\":{\"city\":\"" + c.name + "\",\"cityid\":\"" + c.code + "\",\"temp\":\""
					+ temp(c, now) + "\",\"WD\":\"东南风\",\"WS\":\"2级\",\"SD\":\"" + (40 + now.get(Calendar.HOUR_OF_DAY))
					+ "%\",\"time\":\"" + hhmm(now) + "\"}}";
		}
		if (path.equals("/api/querys/pm2_5.json")) {
			String name = param(query, "city");
			City c = null;
			for (City each : CITIES.values()) {
				if (each.name.equals(name)) {
					c = each;
				}
			}
			if (c == null) {
				return "{\"error\":\"Sorry，您这个城市还未有PM2.5数据\"}";
			}
			int pm = c.basePm + (now.get(Calendar.HOUR_OF_DAY) * 7) % 30;
			String quality = pm <= 35 ? "优" : pm <= 75 ? "良" : "轻度污染";
			return "[{\"area\":\"" + c.name + "\",\"pm2_5\":" + pm + ",\"quality\":\"" + quality
					+ "\",\"time_point\":\"" + String.format("%tY-%<tm-%<tdT%<tH:00:00Z", now) + "\"}]";
		}
		return null;
	}

	/** The day's weather: the city's list taken by day of the year. */
	private static String weather(City c, Calendar now) {
		return c.weathers[now.get(Calendar.DAY_OF_YEAR) % c.weathers.length];
	}

	/** Whole degrees: the base, warmest (+4) at 15:00 and coolest (-4) at 03:00. */
	private static int temp(City c, Calendar now) {
		double hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
		return c.baseTemp + (int) Math.round(4 * Math.sin((hour - 9) / 24 * 2 * Math.PI));
	}

	private static String hhmm(Calendar now) {
		return String.format("%tH:%<tM", now);
	}

	/** A query value, percent-decoded as UTF-8 (raw UTF-8 passes through), or "" if absent. */
	private static String param(String query, String key) {
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (Exception e) {
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}

	/** One CRLF-ended line decoded as UTF-8, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				break;
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
