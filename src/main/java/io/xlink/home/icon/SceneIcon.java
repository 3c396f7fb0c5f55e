/*
 * Singleton that keeps the scene icon catalogue and runs the icon-picker dialog. Keys "s1" to "s8"
 * map to a pair of drawables, and a sparse array maps 1 to 8 to the pair's second drawable for the
 * grid. show() opens the grid for an existing scene and sends a scene.update request; only a
 * success reply changes the image, the scene, ScenesManage and the broadcast. showadd() opens the
 * same grid for a new scene and only records the picked key in the public field icon. Both calls
 * overwrite the shared dialog, imv and gridView fields.
 */
package io.xlink.home.icon;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.adapter.IconImageAdapter;
import io.xlink.home.entity.Scene;
import io.xlink.home.manage.NetWorkManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;

import org.json.JSONException;

public class SceneIcon {
	/**
	 * Element [1] of each pair is the one drawn on image views and used by the grid.
	 */
	private HashMap<String, int[]> map = new HashMap<String, int[]>();
	/**
	 * The click handlers turn grid position p into key p+1 and name "s"+(p+1), so this table and
	 * map must stay in step.
	 */
	private SparseIntArray list = new SparseIntArray();
	private GridView gridView;
	/**
	 * Reset to null at the start of each showadd and stays null if the dialog closes without a
	 * pick.
	 */
	public String icon = null;
	private Scene scene;

	CustomDialog dialog;
	ImageView imv;

	/**
	 * Created on the first getInstance call without locking; the catalogue is built once in the
	 * constructor.
	 */
	private static SceneIcon instance;
	TextView fill_dialog_title,select_ico_title;
	private SceneIcon() {
		savaImage();
	}

	public static SceneIcon getInstance() {
		if (instance == null) {
			instance = new SceneIcon();
		}
		return instance;
	}

	private void savaImage() {
		map.put("s1", new int[] { R.drawable.scene_default_unchoosed,
				R.drawable.scene_default_choosed });
		list.put(1, R.drawable.scene_default_choosed);
		map.put("s2", new int[] { R.drawable.scene_2_u, R.drawable.scene_2_c });
		list.put(2, R.drawable.scene_2_c);
		map.put("s3", new int[] { R.drawable.scene_3_u, R.drawable.scene_3_c });
		list.put(3, R.drawable.scene_3_c);
		map.put("s4", new int[] { R.drawable.scene_4_u, R.drawable.scene_4_c });
		list.put(4, R.drawable.scene_4_c);
		map.put("s5", new int[] { R.drawable.s5_u, R.drawable.s5_c });
		list.put(5, R.drawable.s5_c);
		map.put("s6", new int[] { R.drawable.s6_u, R.drawable.s6_c });
		list.put(6, R.drawable.s6_c);
		map.put("s7", new int[] { R.drawable.s7_u, R.drawable.s7_c });
		list.put(7, R.drawable.s7_c);
		map.put("s8", new int[] { R.drawable.s8_u, R.drawable.s8_c });
		list.put(8, R.drawable.s8_c);
	}

	/**
	 * Null, empty or unknown keys all fall back to the "s1" pair, e.g. "s9" gives the s1
	 * drawables. The stored array itself is returned, so writes by a caller change the catalogue.
	 */
	public int[] getSceneIcon(String icon) {
		if (null != icon && !icon.equals("")) {
			return map.get(icon) != null ? map.get(icon) : map.get("s1");
		} else {
			return map.get("s1");
		}
	}

	public SparseIntArray getImagelist() {
		return list;
	}
	/**
	 * The view must be an ImageView or the cast throws; the scene is kept for the network update.
	 */
	public void show(View view, Scene sc, Context context) {
		imv = (ImageView) view;
		this.scene = sc;
		dialog = new CustomDialog(context, Constant.sw1, Constant.sh1,
				R.layout.select_icon, R.style.Theme_dialog);
		dialog.show();
		// Portrait uses the title bar with a back button that dismisses; landscape hides that
		// included bar and fills select_ico_title instead.
		if (MainActivity.isPort) {

		fill_dialog_title=(TextView) dialog.findViewById(R.id.fill_dialog_title);
		fill_dialog_title.setText(SmartHomeApplication
					.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
			dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			dialog.findViewById(R.id.select_ico_inclu).setVisibility(View.GONE);

			select_ico_title=(TextView) dialog.findViewById(R.id.select_ico_title);
			select_ico_title.setText(SmartHomeApplication
					.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
		}
		IconImageAdapter adapter = new IconImageAdapter(list, context);
		gridView = (GridView) dialog.findViewById(R.id.gridview_icon);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				dialog.dismiss();
				// Position 0 becomes "s1". The image is not changed here, only after the server
				// replies with success.
				netWorkUpdateScene(position + 1);

			}

		});
	}

	public void showadd(View view, Context context) {
		icon = null;
		imv = (ImageView) view;
		dialog = new CustomDialog(context, Constant.sw1, Constant.sh1,
				R.layout.select_icon, R.style.Theme_dialog);
		if (MainActivity.isPort) {

		fill_dialog_title=(TextView) dialog.findViewById(R.id.fill_dialog_title);
		fill_dialog_title.setText(SmartHomeApplication
					.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
			dialog.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			dialog.findViewById(R.id.select_ico_inclu).setVisibility(View.GONE);
			select_ico_title=(TextView) dialog.findViewById(R.id.select_ico_title);
			select_ico_title.setText(SmartHomeApplication
					.getInstance().getCurrentActivity().getString(R.string.T_CHOOSE_ICON));
		}
		dialog.show();
		IconImageAdapter adapter = new IconImageAdapter(list, context);
		gridView = (GridView) dialog.findViewById(R.id.gridview_icon);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				dialog.dismiss();
				// E.g. position 2 stores "s3" and shows map "s3"[1] at once, with no network call.
				icon = "s" + (position + 1);
				imv.setImageResource(map.get("s" + (position + 1))[1]);
			}

		});
	}

	/**
	 * 网络更新
	 * 
	 * @param i
	 *            更新图片n的name
	 */
	private void netWorkUpdateScene(final int i) {
		// The request is {"type":"scene.update","id":scene id,"value":JSON of {"icon":"sN"}}.
		HashMap<String, Object> editSceneMap = new HashMap<String, Object>();
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		editSceneMap.put("type", "scene.update");
		editSceneMap.put("id", scene.getId());
		valueMap.put("icon", "s" + i);
		editSceneMap.put("value", JsonPut.getObject(valueMap));
		// Copied into finals because a later show or showadd overwrites scene and imv before the
		// reply may arrive.
		final Scene target = scene;
		final ImageView targetView = imv;
		XlinkAgent.sendTask(new SendTask(editSceneMap, new XlinkPacketListener() {

			@Override
			public void onTimeout() {
				// On timeout only a toast appears; nothing local is changed.
				ToastUtil.make("编辑情景超时");
			}

			@Override
			public void onReceive(String packet) {
				PacketParse packetParse;
				try {
					packetParse = new PacketParse(packet);
					// Only ret 0 updates anything; other codes are ignored and a parse error is
					// just printed.
					if (packetParse.getRet() == 0) {
						Scene scene = target;
						ImageView imv = targetView;
						imv.setImageResource(map.get("s" + i)[1]);
						ToastUtil.make("编辑情景成功！");
						scene.setIcon("s" + i);
						// The selected image gets element [0] and the not-selected image element
						// [1].
						scene.setSelectedImage(map.get("s" + i)[0]);
						scene.setNotSelectedImage(map.get("s" + i)[1]);
						// The store is updated before the broadcast so receivers read the new
						// icon.
						ScenesManage.getInstance().updateScene(scene);
						// The home screen's scene list redraws through the scene broadcast.
						NetWorkManage.SceneReceiver("scene.update", scene.getId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));

	}
}
