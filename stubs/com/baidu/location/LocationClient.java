// Stand-in for the location SDK (outside code that cannot be had). It reports the phone's
// own location: the last fix Android's LocationManager knows (network first, then any enabled
// provider), turned into an address by Android's Geocoder. Robolectric's shadows can set both.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Makes fixes on the main thread and hands them to the registered listeners: one when started or
 * asked, then one every scan span while started.
 */
public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private LocationClientOption option = new LocationClientOption();
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(locate, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	/** The geocoder that turns fixes into addresses (not in the real SDK: tests set its shadow). */
	public Geocoder getGeocoder() {
		return geocoder;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			fixNow();
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	/** Asks for a fix now; a fix already waiting is replaced, so start plus request gives one. */
	public void requestLocation() {
		if (started) {
			fixNow();
		}
	}

	private void fixNow() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	private BDLocation locate() {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			best = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (best == null) {
				for (String provider : lm.getProviders(true)) {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				}
			}
		} catch (RuntimeException e) {
			// no permission or no such provider: no fix
		}
		if (best == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, null);
		}
		String addr = null;
		if (option.isNeedAddress) {
			try {
				List<Address> list = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					addr = addressText(list.get(0));
				}
			} catch (Exception e) {
				// no geocoder: a fix without an address
			}
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, addr);
	}

	/** The first address line, or else the parts from province down to street. */
	private static String addressText(Address a) {
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
			return a.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		String[] parts = { a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare() };
		for (String p : parts) {
			if (p != null) {
				sb.append(p);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
