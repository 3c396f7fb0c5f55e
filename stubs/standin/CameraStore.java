/*
 * Stand-in data for the camera SDK stand-ins (vstc2 / object.p2p* NativeCaller and BridgeService,
 * com.p2p.shake.ShakeManager, com.jwkj.CallActivity). Cameras are devices that cannot be had here.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cameras "on the LAN" that the stand-ins answer for, read once from stubs/cameras.json (the
 * system property camera.stub.file names another file; without a file, /cameras.json on the class
 * path is read). It also draws the picture a watched camera sends.
 */
public final class CameraStore {

	public static final String FILE_PROPERTY = "camera.stub.file";

	/** One camera: its id (DID), brand (1 or 2), login, name, network data and whether it answers. */
	public static class Cam {
		public String id;
		public int brand;
		public String user;
		public String password;
		public String name;
		public String mac;
		public String ip;
		public int port;
		public int type;
		public boolean online;
		public int color;
	}

	private static List<Cam> cams;

	private CameraStore() {
	}

	public static synchronized List<Cam> all() {
		if (cams == null) {
			cams = load();
		}
		return cams;
	}

	/** The camera with this id, or null when no camera has it. */
	public static Cam find(String id) {
		for (Cam c : all()) {
			if (c.id.equals(id))
				return c;
		}
		return null;
	}

	/** The cameras of a brand that answer (a search finds only these). */
	public static List<Cam> online(int brand) {
		List<Cam> list = new ArrayList<Cam>();
		for (Cam c : all()) {
			if (c.brand == brand && c.online)
				list.add(c);
		}
		return list;
	}

	private static List<Cam> load() {
		List<Cam> list = new ArrayList<Cam>();
		try {
			InputStream in;
			File f = new File(System.getProperty(FILE_PROPERTY, "stubs/cameras.json"));
			if (f.isFile()) {
				in = new FileInputStream(f);
			} else {
				in = CameraStore.class.getResourceAsStream("/cameras.json");
			}
			if (in == null)
				return list;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray arr = new JSONObject(out.toString("UTF-8")).getJSONArray("cameras");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Cam c = new Cam();
				c.id = o.getString("id");
				c.brand = o.optInt("brand", 1);
				c.user = o.optString("user", "admin");
				c.password = o.optString("password", "");
				c.name = o.optString("name", c.id);
				c.mac = o.optString("mac", "");
				c.ip = o.optString("ip", "127.0.0.1");
				c.port = o.optInt("port", 0);
				c.type = o.optInt("type", 0);
				c.online = o.optBoolean("online", true);
				c.color = Color.parseColor(o.optString("color", "#335577"));
				list.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** One picture from the camera: its colour, name, id and the current time. */
	public static Bitmap frame(Cam c) {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(c.color);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(24);
		canvas.drawText(c.name, 16, 40, p);
		p.setTextSize(16);
		canvas.drawText(c.id, 16, 70, p);
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), 16, 224, p);
		return b;
	}

	/** The same picture as JPEG bytes, as a camera sends it. */
	public static byte[] jpeg(Cam c) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame(c).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Receives the pictures of a stream. */
	public interface FrameSink {
		void onFrame(Cam c);
	}

	/**
	 * Calls the sink once a second on its own daemon thread until the returned thread is
	 * interrupted, for ten minutes at most.
	 */
	public static Thread stream(final Cam c, final FrameSink sink) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < 600 && !Thread.currentThread().isInterrupted(); i++) {
						sink.onFrame(c);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
				}
			}
		}, "camera-stream-" + c.id);
		t.setDaemon(true);
		t.start();
		return t;
	}
}
