package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.xlink.home.R;

import java.util.ArrayList;

/****
 * 
 *   更换皮肤我的风格 gridview ViewHolder
 * 
 *
 */
public class MyThemeAdapter extends BaseAdapter {
	private ArrayList<Integer> imgs;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Appends ic_launcher to the caller's own list unless it is already the last entry, so calling
	 * again does not add it twice. An empty list gets just ic_launcher.
	 */
	public MyThemeAdapter(ArrayList<Integer> imgs, Context context) {
		this.context = context;
		this.imgs = imgs;
		if(this.imgs.isEmpty() || this.imgs.get(this.imgs.size()-1).intValue()!=R.drawable.ic_launcher){
			this.imgs.add(R.drawable.ic_launcher);
		}
		layoutInflater = LayoutInflater.from(this.context);
	}

	/**
	 * Follows the same rule as the constructor. This list is changed in place too, and an empty
	 * list gets just ic_launcher.
	 */
	public void setData(ArrayList<Integer> imgs) {
		this.imgs = imgs;
		if(this.imgs.isEmpty() || this.imgs.get(this.imgs.size()-1).intValue()!=R.drawable.ic_launcher){
			this.imgs.add(R.drawable.ic_launcher);
		}
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.skin_myselftheme_item, null);
			viewHolder = new ViewHolder();
			viewHolder.myImg = (ImageView) convertView.findViewById(R.id.skin_my_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each entry is a drawable resource id.
		viewHolder.myImg.setImageResource(imgs.get(position));
		return convertView;
	}

	public class ViewHolder {
		ImageView myImg;
	}

}
