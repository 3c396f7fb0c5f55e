/*
 * Shows each host as a list row with its id, its alias in parentheses when one is set, and an
 * icon; tapping the icon passes that row's host to the listener registered through
 * setItemIconListener.
 */
package io.xlink.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.manage.HostManage;

import java.util.ArrayList;

public class HostAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HostManage.Host> hostList;
	public ItemIconListener click;

	public HostAdapter(ArrayList<HostManage.Host> hostList, Context context) {
		this.hostList = hostList;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return hostList.size();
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
		ItemHolder itemHolder = null;
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = inflater.inflate(R.layout.host_item, null);
			itemHolder.hostName = (TextView) convertView.findViewById(R.id.list_item_title);
			itemHolder.list_item_icon = (ImageView) convertView.findViewById(R.id.list_item_arrow);
			itemHolder.hostDesc = (TextView) convertView.findViewById(R.id.list_item_desc);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		itemHolder.hostName.setText(hostList.get(position).id);

		// The description is cleared when the alias is null or empty, so a recycled row does not
		// keep the previous host's alias.
		if (!TextUtils.isEmpty(hostList.get(position).alias)) {
			itemHolder.hostDesc.setText("(" + hostList.get(position).alias + ")");
		} else {
			itemHolder.hostDesc.setText("");
		}

		// A new listener is set on every bind so it captures the current position; the tap is
		// ignored while no listener is registered.
		itemHolder.list_item_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click != null) {
					click.onHost(hostList.get(position));
				}
			}
		});
		return convertView;
	}

	public void setItemIconListener(ItemIconListener click) {
		this.click = click;
	}

	/**
	 * Implemented by the caller to react when the icon of a host row is tapped.
	 */
	public interface ItemIconListener {
		void onHost(HostManage.Host host);
	}

	public class ItemHolder {
		TextView hostName;
		ImageView list_item_icon;
		TextView hostDesc;
	}
}
