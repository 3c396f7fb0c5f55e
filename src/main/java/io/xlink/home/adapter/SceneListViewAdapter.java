/*
 * Binds a SparseArray of Scene entries to list rows that show each scene's name and one of its two
 * images. Rows are reached by index into the array through valueAt, so row order follows the
 * array's key order rather than the keys themselves. The image choice has two modes. By default a
 * single selectedPosition is marked. After setSeleList is called, the rows whose scene id is in
 * that list are marked instead, and that mode then stays on for the adapter's lifetime.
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
import io.xlink.home.entity.Scene;

import java.util.ArrayList;

/**
 * 展示情景用的Adapter
 * 主要展示情景名，情景图
 */
public class SceneListViewAdapter extends BaseAdapter {

    private SparseArray<Scene> data;
	private LayoutInflater layoutInflater;
	/**
	 * Stays false until setSeleList is called, and nothing sets it back.
	 */
	boolean isList;
	private ArrayList<Integer> seleList;
	/**
	 * The value -1 matches no row, so every row shows getSelectedImage until a position is set.
	 */
	private int selectedPosition = -1;// 选中的position
	private int type;
	/**
	 * Type 1 inflates model_item1 and any other value inflates model_item; the two-argument
	 * constructor leaves type at 0.
	 */
	public SceneListViewAdapter(Context context, SparseArray<Scene> list, int type) {
		this.data = list;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
	}


	public SceneListViewAdapter(Context context, SparseArray<Scene> list) {
		this.data = list;
		isList = false;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setData(SparseArray<Scene> data) {
		this.data = data;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			if(type==1){
				convertView = layoutInflater.inflate(
						R.layout.model_item1, null);
			}else{
				convertView = layoutInflater.inflate(
						R.layout.model_item, null);
			}

			viewHodler = new ViewHodler();
			viewHodler.but = (TextView) convertView
					.findViewById(R.id.test_but);
			viewHodler.but.setFocusable(false);
			viewHodler.ico = (ImageView) convertView
					.findViewById(R.id.ico);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		
			final Scene scene = data.valueAt(position);
		if (isList) {
			// A null or empty list marks no row.
			if (seleList == null || seleList.size() == 0) {
				viewHodler.ico.setBackgroundResource(scene.getSelectedImage());
			}else{
				if (seleList.contains(scene.getId())) {
					viewHodler.ico.setBackgroundResource(scene.getNotSelectedImage());
				}else{
					viewHodler.ico.setBackgroundResource(scene.getSelectedImage());
				}
			}
		}else{
			if (selectedPosition==position) {
				viewHodler.ico.setBackgroundResource(scene.getNotSelectedImage());
			}else{
				viewHodler.ico.setBackgroundResource(scene.getSelectedImage());
			}
		}
		viewHodler.but.setText(scene.getName());

		return convertView;
	}

	class ViewHodler {
		private TextView but;
		private ImageView ico;
	}
	public void setSeleList(ArrayList<Integer> seleList) {
		this.isList = true;
		this.seleList = seleList;
	}
}
