/*
 * Shows the app's version code and version name, read from SmartHomeApplication, in a fragment
 * whose header depends on MainActivity.isPort. In portrait it fills the shared title bar and wires
 * its back button to bring back the "more" fragment. Otherwise it hides that bar and keeps the
 * layout's own title.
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
import io.xlink.home.model.SmartHomeApplication;

public class About extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared MoreFramgment.isMoreChildFg flag to true each time this fragment is
		// created.
		MoreFramgment.isMoreChildFg = true;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating with a null parent means the root layout parameters of R.layout.about are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.about, null);
		initWidgets(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	TextView tv;
	TextView tv1;
	TextView fill_dialog_title;
	private void initWidgets(View view)
	{
		if (io.xlink.home.activity.MainActivity.isPort) {
			fill_dialog_title = (TextView) view.findViewById(R.id.fill_dialog_title);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ABOUT));
			view.findViewById(R.id.fill_dialog_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).replaceFragment(MainActivity.moreFramgent, false, "more");
				}
			});
			// The shared title bar already shows the heading in portrait, so the layout's own
			// title is hidden; landscape does the reverse.
			view.findViewById(R.id.about_title).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.about_inclu).setVisibility(View.GONE);	
		}
		tv=(TextView)view.findViewById(R.id.version_code);
		
		tv.setText("Version Code: "+SmartHomeApplication.getInstance().getVersionCode());
		tv1=(TextView)view.findViewById(R.id.version_name);
		tv1.setText("Version Name: "+SmartHomeApplication.getInstance().getVersionName());
	}
}
