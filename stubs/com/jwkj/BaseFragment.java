package com.jwkj;

import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Stand-in for the camera SDK's base fragment (outside code): a support-library Fragment that
 * tells whether it is running (resumed) and logs under its class name.
 */
public class BaseFragment extends Fragment {

	public boolean getIsRun() {
		return isResumed();
	}

	public void Log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
