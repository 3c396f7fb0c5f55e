/*
 * Lists rooms from a SparseArray as an icon plus a name. The row at selectedPosition shows the
 * room's selected image and every other row shows its not-selected image. Both constructors remove
 * key 0 from the array they are given. mark picks the row layout: 0 uses model_item and 1 uses
 * local_item.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Room;

public class RoomListViewAdapter extends BaseAdapter {

	private SparseArray<Room> data;
	private LayoutInflater layoutInflater;
	private int selectedPosition = 0;
	private int mark = 0;

	public SparseArray<Room> getData() {
		return data;
	}

	public RoomListViewAdapter(Context context, SparseArray<Room> data) {
		this.data = data;
		// The field holds the caller's SparseArray, so removing key 0 also removes it from the
		// caller's array. setData does no such removal.
		this.data.remove(0);
		this.layoutInflater = LayoutInflater.from(context);
	}

	public RoomListViewAdapter(Context context, SparseArray<Room> data, int mark) {
		this.data = data;
		this.data.remove(0);
		this.layoutInflater = LayoutInflater.from(context);
		this.mark = mark;
	}

	public void setData(SparseArray<Room> data) {
		this.data = data;
	}

	/**
	 * Takes a list position, not a room ID. The list has to be redrawn before the highlight moves.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions map through valueAt, so rows appear in ascending room-ID order.
		return data.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			// The layout is chosen only when a row is first inflated; recycled rows keep it.
			if (mark == 0) {
				convertView = layoutInflater.inflate(R.layout.model_item, null);
			}
			if (mark == 1) {
				convertView = layoutInflater.inflate(R.layout.local_item, null);
			}
			viewHodler = new ViewHodler();
			viewHodler.but = (TextView) convertView.findViewById(R.id.test_but);
			// Keeps the text view from taking focus, so taps on the row still reach the list's
			// item handling.
			viewHodler.but.setFocusable(false);

			viewHodler.ico = (ImageView) convertView.findViewById(R.id.ico);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// 设置数据信息
		Room room = data.valueAt(position);
		viewHodler.but.setText(room.getName());
		if (selectedPosition == position) {
			viewHodler.ico.setBackgroundResource(room.getSelectedImage());
		} else {
			viewHodler.ico.setBackgroundResource(room.getNotSelectedImage());
		}
		return convertView;
	}

	class ViewHodler {
		private TextView but;
		private ImageView ico;
	}
}
