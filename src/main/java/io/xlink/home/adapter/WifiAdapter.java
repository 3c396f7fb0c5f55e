package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.NewCamerManager;

/**
 * The Wi-Fi networks a camera sees (camera settings, network page): name, secured or open, and
 * signal strength; the network the camera uses is shown in bold. Tapping a row asks for that
 * network's password (NewCamerManager.showModfyWifi).
 */
public class WifiAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int iCurrentId;
	private int iCount;
	private int[] iType;
	private int[] iStrength;
	private String[] names;

	public WifiAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * iCurrentId is the index of the network in use, iCount the number of networks; iType (0 =
	 * open), iStrength (0..4) and names hold one entry per network.
	 */
	public void updateData(int iCurrentId, int iCount, int[] iType, int[] iStrength, String[] names) {
		this.iCurrentId = iCurrentId;
		this.iCount = iCount;
		this.iType = iType;
		this.iStrength = iStrength;
		this.names = names;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names == null ? 0 : Math.min(iCount, names.length);
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_wifi_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.wifi_name);
		TextView type = (TextView) convertView.findViewById(R.id.wifi_type);
		TextView strength = (TextView) convertView.findViewById(R.id.wifi_strength);
		name.setText(names[position]);
		name.setTypeface(null, position == iCurrentId ? Typeface.BOLD : Typeface.NORMAL);
		type.setText(iType[position] == 0 ? "Open" : "Secured");
		strength.setText(iStrength[position] + "/4");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewCamerManager.getInstance().showModfyWifi(iType[position], names[position]);
			}
		});
		return convertView;
	}
}
