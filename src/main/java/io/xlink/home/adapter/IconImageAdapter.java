package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.xlink.home.R;

/**
 * Grid of icon images for the icon pickers. Keys of the array run 1..n; cell p shows the drawable
 * under key p+1, so a tap on cell p means icon number p+1.
 */
public class IconImageAdapter extends BaseAdapter {

	private SparseIntArray icons;
	private LayoutInflater layoutInflater;

	public IconImageAdapter(SparseIntArray icons, Context context) {
		this.icons = icons;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.icon_item, parent, false);
			image = (ImageView) convertView.findViewById(R.id.icon_image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		image.setImageResource(icons.get(position + 1));
		return convertView;
	}
}
