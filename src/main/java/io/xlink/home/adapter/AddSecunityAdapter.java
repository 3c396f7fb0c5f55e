/*
 * Supplies an adapter view with one tile per Secunrity entry, filling the tile's image and text
 * from the entry at that position. A tile's two child views are looked up once, when the tile is
 * first built, and kept in a ViewHolder stored as its tag; recycled tiles reuse that holder.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Secunrity;

import java.util.ArrayList;

/**
 * Tiles of the security sensor kinds (image and name) in the add-security-device dialog; position i
 * is security.get(i).
 */
public class AddSecunityAdapter extends BaseAdapter {

	private ArrayList<Secunrity> security;
	private LayoutInflater layoutInflater;

	public AddSecunityAdapter(ArrayList<Secunrity> security, Context context) {
		this.security = security;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return security.size();
	}

	@Override
	public Object getItem(int position) {
		return security.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the inflater ignores the layout parameters set on the
			// item's root in XML.
			convertView = layoutInflater.inflate(R.layout.security_type_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.security_type_img);
			holder.name = (TextView) convertView.findViewById(R.id.security_type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is read on every call, so it must hold at least getCount() entries whenever the
		// view redraws.
		Secunrity s = security.get(position);
		holder.img.setImageResource(s.getImg());
		holder.name.setText(s.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
