/*
 * Shows one row per Camera of the given list, with its name and device id. getItemContent offers a
 * bounds-checked lookup for click handlers, whereas getItem throws on a bad position. Row child
 * views are found once and kept in a ViewHodler tag for recycled rows.
 */
package io.xlink.home.camer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Camera;

import java.util.ArrayList;

/**
 * Rows of the "select camera" dialog of a LAN search: each found camera's name and device id.
 * It shows the list it was given, so results added to that list appear after notifyDataSetChanged.
 */
public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<Camera> cameras;

	public SearchListAdapter(Context context, ArrayList<Camera> cameras) {
		this.cameras = cameras;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns null instead of throwing for a position outside the list: with three cameras,
	 * position 3 or -1 gives null.
	 */
	public Camera getItemContent(int position) {
		if (position < 0 || position >= cameras.size())
			return null;
		return cameras.get(position);
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.search_list_item, parent, false);
			viewHodler = new ViewHodler();
			viewHodler.search_item_name = (TextView) convertView.findViewById(R.id.search_item_name);
			viewHodler.search_item_id = (TextView) convertView.findViewById(R.id.search_item_id);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Read live from the shared list, so a row reflects the entry currently at that index.
		Camera c = cameras.get(position);
		viewHodler.search_item_name.setText(c.getStrName());
		viewHodler.search_item_id.setText(c.getStrDeviceID());
		return convertView;
	}

	/**
	 * Holds the two text views of one row so that recycled rows skip findViewById.
	 */
	class ViewHodler {
		private TextView search_item_name;
		private TextView search_item_id;
	}
}
