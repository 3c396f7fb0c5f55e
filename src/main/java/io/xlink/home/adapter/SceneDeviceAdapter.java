/*
 * Lists a scene's devices, showing for each a delay label, a status image, its name and a
 * description. Taps on the delay label are reported through onDelayItemClickListener with the row
 * position. Devices with ptype "67" or "68" get no delay label and always show the selected image.
 * A ptype of "64" formats its description list through AcDevControl.parseList. A ptype of "3" with
 * ctype "4" also shows a colour swatch.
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
import io.xlink.home.control.AcDevControl;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.model.SmartHomeApplication;

import java.util.ArrayList;

public class SceneDeviceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SceneDevice> sds;
	private onDelayItemClickListener delayItemClickListener = null;
	private View vi;

	public SceneDeviceAdapter(Context context, ArrayList<SceneDevice> sds) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0. setData stores its argument as
		// is.
		if (sds == null) {
			this.sds = new ArrayList<SceneDevice>();
		} else {
			this.sds = sds;
		}
	}

	@Override
	public int getCount() {
		return sds.size();
	}

	public void setData(ArrayList<SceneDevice> sds) {
		this.sds = sds;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.scene_listview_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.scene_item_img);
			holder.status = (TextView) convertView.findViewById(R.id.dev_status);
			holder.details = (TextView) convertView.findViewById(R.id.details);
			holder.tv = (TextView) convertView.findViewById(R.id.dev_name);
			holder.rgb_view = convertView.findViewById(R.id.rgb_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		vi = convertView;

		// 设置信息
		SceneDevice sDevice = sds.get(position);
		if (!sDevice.getPtype().equals("67") && !sDevice.getPtype().equals("68")) {
			holder.status.setVisibility(View.VISIBLE);
			// The delay is in milliseconds and divided as an integer. For example, 800 gives 0,
			// which shows the half-second text. 2700 gives 2, shown as "2.0" between the T_DELAY
			// and T_SEC strings.
			if (sDevice.getDelay() / 1000 == 0) {
				holder.status.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_DELAY_HALF_SEC));
			} else {
				holder.status.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_DELAY) + sDevice.getDelay() / 1000 + ".0"
						+ SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_SEC));
			}
			// 设置图片
			if (DeviceManage.getInstance().inquireIDgetDevice(sDevice.getId()) == null || sDevice.getDeviceEndpoint() == null || !sDevice.getDeviceEndpoint().getStatus().equals("1")) {
				holder.iv.setBackgroundDrawable(sDevice.getNotSelectImag());
			} else {
				holder.iv.setBackgroundDrawable(sDevice.getSelectImag());
			}
			// Rebinding sets a new listener with this row's position, replacing the one a recycled
			// row carried.
			holder.status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delayItemClickListener != null) {
						delayItemClickListener.onImageItemClick(v, position);
					}
				}
			});

		} else {
			holder.iv.setBackgroundDrawable(sDevice.getSelectImag());
			holder.status.setVisibility(View.GONE);
		}

		// Concatenating with "" turns a null name into the text "null" rather than throwing.
		holder.tv.setText(sDevice.getName() + "");
		// 设置描述信息
		holder.rgb_view.setVisibility(View.GONE);
		holder.details.setText("");
		if (sDevice.getDescribe() != null) {
			if (sDevice.getPtype().equals("64")) {
				try {
					ArrayList<String> ss;
					// If the description is not an ArrayList, the catch below shows its toString()
					// and replaces the description with an empty list.
					ss = (ArrayList<String>) sDevice.getDescribe();
					String sb = AcDevControl.getInstance().parseList(ss);
					if (sb.length() != 0) {
						sb.substring(sb.length() - 1, sb.length());
						holder.details.setText(sb + "");
					} else {
						// An empty formatted result writes the list back and shows a placeholder
						// text.
						sDevice.setDescribe(ss);
						holder.details.setText("暂无！");
					}
				} catch (Exception e) {
					String sb = sDevice.getDescribe().toString();
					holder.details.setText(sb + "");
					sDevice.setDescribe(new ArrayList<String>());
				}
			} else {
				if (sDevice.getPtype().equals("3") && sDevice.getCtype().equals("4")) {
					holder.rgb_view.setVisibility(View.VISIBLE);
					// The stored RGB value is narrowed to int and used directly as an Android
					// colour.
					holder.rgb_view.setBackgroundColor((int) sDevice.getRgb());
				} else {
					holder.rgb_view.setVisibility(View.GONE);
				}
				holder.details.setText(sDevice.getDescribe().toString());
			}
		}
		return convertView;
	}

	public void setOnDelayClickListener(onDelayItemClickListener delayItemClickListener) {
		this.delayItemClickListener = delayItemClickListener;
	}

	class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public TextView status;
		public TextView details;
		public View rgb_view;
	}

	public static interface onDelayItemClickListener {
		public void onImageItemClick(View v, int p);
	}

}
