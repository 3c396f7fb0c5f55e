/*
 * Shows the host's network name, IP address and channel id, read from ServiceManage and
 * SmartHomeApplication. The header depends on MainActivity.isPort: portrait fills the shared title
 * bar and returns to the "more" fragment on back, and landscape hides that bar.
 */
package io.xlink.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jwkj.BaseFragment;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.activity.MoreFramgment;
import io.xlink.home.model.ServiceManage;
import io.xlink.home.model.SmartHomeApplication;

public class LocalHostMsg extends BaseFragment {
	TextView local_network;
	TextView local_ip;
	TextView host_id;
	TextView fill_dialog_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared MoreFramgment.isMoreChildFg flag to true when created.
		MoreFramgment.isMoreChildFg = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localhost_msg, null);
		initWidgets(view);
		return view;
	}
	
	private void initWidgets(View view) {
		local_network=(TextView)view.findViewById(R.id.local_network);
		local_ip=(TextView)view.findViewById(R.id.local_ip);
		host_id=(TextView)view.findViewById(R.id.host_id);
		
		// Concatenating with an empty string turns the value into text, so a null name is shown as
		// "null".
		local_network.setText(ServiceManage.networkName+"");
		local_ip.setText(SmartHomeApplication.getInstance().IP);
		host_id.setText(SmartHomeApplication.getInstance().channelId);
		
		// In portrait the layout's own title is hidden because the shared bar carries the heading;
		// landscape hides the included bar instead.
		if(MainActivity.isPort){
			fill_dialog_title = (TextView) view.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_HOST_INFO));
			view.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).replaceFragment(MainActivity.moreFramgent, false, "more");
				}
			});
			view.findViewById(R.id.localhost_msg_title).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.localhost_msg_inclu).setVisibility(View.GONE);
		}
	}
}
