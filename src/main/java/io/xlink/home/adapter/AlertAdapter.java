/*
 * Binds a list of AlertInfo records to alert_item rows in a list view. getView splits each
 * record's time text into month, day and time fields. It looks up the alert's device through
 * SecurityManage and shows that device's F2 text, or a string resource if there is none. Rows are
 * recycled through a ViewHolder kept as the view tag, and setDate swaps the backing list without
 * notifying the adapter, so the caller must refresh.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.entity.AlertInfo;
import io.xlink.home.entity.Device;
import io.xlink.home.manage.SecurityManage;
import io.xlink.home.model.SmartHomeApplication;

import java.util.ArrayList;

public class AlertAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AlertInfo> als;

	public AlertAdapter(Context context, ArrayList<AlertInfo> als) {
		this.context = context;
		this.als = als;
	}

	public void setDate(ArrayList<AlertInfo> als) {
		this.als = als;
	}

	@Override
	public int getCount() {
		return als.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_item, null);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.alerting = (TextView) convertView.findViewById(R.id.alerting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The time text is cut at fixed character positions: indexes 5 to 6 give the month, 8 to 9
		// the day, and index 11 onward the time. It must therefore be at least 11 characters in
		// that layout, or substring throws.
		String tiemtext = als.get(position).getTimetext();
		String m = tiemtext.substring(5, 7);
		String d = tiemtext.substring(8, 10);
		String time = tiemtext.substring(11, tiemtext.length());
		holder.day.setText(d);
		holder.time.setText(time);
		// The month suffix and the fallback label are read through the application's current
		// activity, so one must be set while rows are bound.
		holder.month.setText(m+SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_MON));
		Device de = SecurityManage.getInstance().inquireIDgetDevice(als.get(position).getDeviceid());
		if (de != null && !de.getF2().equals("")) {
			holder.alerting.setText(de.getF2());
		}else{
			holder.alerting.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_NOTSET_ALERT_TEMP));
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView month;
		public TextView day;
		public TextView time;
		public TextView alerting;
	}

}
