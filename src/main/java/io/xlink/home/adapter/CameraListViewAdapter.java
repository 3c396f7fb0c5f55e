/*
 * Adapts a list of camera Device entries to camera_item rows that show each name, and marks one
 * row as selected by its text colour. The selected index starts at 0, so the first row is
 * highlighted until setSelectedPosition changes it. Neither setter calls notifyDataSetChanged, so
 * the caller must refresh the list after either one.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Device;

import java.util.ArrayList;

public class CameraListViewAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private ArrayList<Device> cameras;
	private int selectedPosition = 0;

	public CameraListViewAdapter(Context context,ArrayList<Device> cameras){
		this.cameras = cameras;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<Device> data){
		cameras=data;
	}

	/**
	 * An index outside the list leaves every row gray.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHodler viewHodler = null;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.camera_item, null);
			viewHodler = new ViewHodler();
			viewHodler.camera_item_txt = (TextView) convertView.findViewById(R.id.camera_item_txt);
			viewHodler.camera_item_img = (ImageView)convertView.findViewById(R.id.camera_item_img);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Text and colour are set on every bind because a recycled row still holds the previous
		// camera's values.
		viewHodler.camera_item_txt.setText(cameras.get(position).getName());
		// The row at selectedPosition is white, the others gray as camera_item sets them.
		if(selectedPosition == position){
			viewHodler.camera_item_txt.setTextColor(Color.WHITE);
		}else{
			viewHodler.camera_item_txt.setTextColor(Color.GRAY);
		}
		return convertView;
	}

	class ViewHodler{
		private TextView camera_item_txt;
		private ImageView camera_item_img;
	}	
}
