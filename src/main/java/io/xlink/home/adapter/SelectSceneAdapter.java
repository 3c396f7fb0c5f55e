package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Scene;

/**
 * Rows of scenes (in valueAt order) to pick one from, e.g. the scene a timer runs; the row whose
 * scene id was given to setSele is shown chosen.
 */
public class SelectSceneAdapter extends BaseAdapter {
	private SparseArray<Scene> scenes;
	private LayoutInflater layoutInflater;
	private int seleId = -1;

	public SelectSceneAdapter(SparseArray<Scene> scenes, Context context) {
		this.scenes = scenes;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * sceneId is the id of the chosen scene, -1 for none.
	 */
	public void setSele(int sceneId) {
		this.seleId = sceneId;
	}

	@Override
	public int getCount() {
		return scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.select_scene_item, parent, false);
			holder = new ViewHolder();
			holder.ico = (ImageView) convertView.findViewById(R.id.select_scene_ico);
			holder.name = (TextView) convertView.findViewById(R.id.select_scene_name);
			holder.check = (RadioButton) convertView.findViewById(R.id.select_scene_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Scene scene = scenes.valueAt(position);
		holder.ico.setBackgroundResource(scene.getSelectedImage());
		holder.name.setText(scene.getName());
		holder.check.setChecked(scene.getId() == seleId);
		return convertView;
	}

	class ViewHolder {
		ImageView ico;
		TextView name;
		RadioButton check;
	}
}
