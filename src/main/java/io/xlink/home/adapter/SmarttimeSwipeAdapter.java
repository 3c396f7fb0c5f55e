/*
 * Renders TimingInfo entries as rows with a left content area and a right panel of fixed width
 * that holds delete and edit controls. For each entry it resolves a label from the trigger, trims
 * the run time, formats the cycle through TimingManage, and colours the row by whether F1 is "1".
 * Clicks on delete and edit go to one onRightItemClickListener, and clicks on the on/off image go
 * to an onImageItemClickListener, each with the row position. Both listeners are optional and are
 * set separately.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.Scene;
import io.xlink.home.entity.TimingInfo;
import io.xlink.home.manage.DeviceManage;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.manage.TimingManage;

public class SmarttimeSwipeAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Width in pixels given to the right panel on every bind.
	 */
	private int mRightWidth = 0;
	private SparseArray<TimingInfo> tims;

	// 删除框
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private onRightItemClickListener mListener = null;

	public SmarttimeSwipeAdapter(Context ctx, SparseArray<TimingInfo> data, int rightWidth) {
		mContext = ctx;

		tims = data;
		this.mRightWidth = rightWidth;
	}

	public void setData(SparseArray<TimingInfo> data) {
		this.tims = data;
	}

	public int getCount() {
		return tims.size();
	}

	public Object getItem(int position) {
		return tims.valueAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the view most recently returned by getView; the on/off click passes this view rather
	 * than the clicked one.
	 */
	View vi;

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.smarthome_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.smart_item_left);
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.smart_item_right);
			holder.smartmode = (TextView) convertView.findViewById(R.id.smart_mode);
			holder.modetime = (TextView) convertView.findViewById(R.id.mode_time);

			holder.smarttime = (TextView) convertView.findViewById(R.id.smart_time);
			holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_delete);
			holder.item_right_edit = (TextView) convertView.findViewById(R.id.item_right_edit);
			holder.tim_on_off = (ImageView) convertView.findViewById(R.id.tim_on_off);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		vi = convertView;

		TimingInfo timingInfo = tims.valueAt(position);
		// The trigger is matched first against the safety device id, then against the annul device
		// id, and otherwise parsed as a scene id. The annul check runs only when safetyDev is set.
		if (DeviceManage.getInstance().safetyDev != null) {
			if (timingInfo.getTrigger().equals(DeviceManage.getInstance().safetyDev.getId())) {
				holder.smartmode.setText(DeviceManage.getInstance().safetyDev.getName() + "");
			} else if (timingInfo.getTrigger().equals(DeviceManage.getInstance().annulDev.getId())) {
				holder.smartmode.setText(DeviceManage.getInstance().annulDev.getName() + "");
			} else {
				// A trigger that isn't an integer makes parseInt throw out of getView. Scene names
				// get a trailing full-width comma and device names don't. If no scene matches, the
				// text stays as the recycled row had it.
				Scene scene = ScenesManage.getInstance().getScene(Integer.parseInt(timingInfo.getTrigger()));
				if (scene != null) {
					holder.smartmode.setText(scene.getName() + "，");
				}
			}

		} else {
			Scene scene = ScenesManage.getInstance().getScene(Integer.parseInt(timingInfo.getTrigger()));
			if (scene != null) {
				holder.smartmode.setText(scene.getName() + "，");
			}

		}

		String time = timingInfo.getRuntime();
		// A run time longer than seven characters loses its last three, e.g. "08:30:00" becomes
		// "08:30", while "08:30" stays as it is.
		if (timingInfo.getRuntime().length() > 7) {
			time = timingInfo.getRuntime().substring(0, timingInfo.getRuntime().length() - 3);
		}

		holder.smarttime.setText(time + "");
		holder.modetime.setText((TimingManage.getInstance().getDate(timingInfo.getTimecycle())) + "");
		// F1 "1" shows smart_on with black text, and anything else shows smart_off with grey text.
		if (timingInfo.getF1().equals("1")) {
			holder.tim_on_off.setBackgroundResource(R.drawable.smart_on);
			holder.smartmode.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.smarttime.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.modetime.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			holder.tim_on_off.setBackgroundResource(R.drawable.smart_off);
			holder.smartmode.setTextColor(mContext.getResources().getColor(R.color.color_grey));
			holder.smarttime.setTextColor(mContext.getResources().getColor(R.color.color_grey));
			holder.modetime.setTextColor(mContext.getResources().getColor(R.color.color_grey));
		}
		// Widths are reset on every bind: the left area fills the row and the right panel gets
		// exactly mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		// New listeners are created on each bind so that a recycled view reports this row's
		// position. Delete and edit share onRightItemClick, so the receiver tells them apart by
		// the view passed in.
		holder.item_right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		holder.item_right_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		holder.tim_on_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (imageListener != null) {
					imageListener.onImageItemClick(vi, position);
				}
			}
		});
		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onImageItemClickListener {
		void onImageItemClick(View v, int position);
	}

	private onImageItemClickListener imageListener = null;

	public void setOnImageItemClickListenerClickListener(onImageItemClickListener listener) {
		imageListener = listener;
	}

	public class ViewHolder {
		RelativeLayout item_left;
		LinearLayout item_right;

		TextView smartmode;
		TextView modetime;
		TextView smarttime;

		TextView item_right_txt;
		TextView item_right_edit;
		ImageView tim_on_off;
	}
}
