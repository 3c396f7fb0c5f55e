package com.jwkj;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the camera SDK's base fragment (outside code): a plain support-library Fragment
 * that the app's fragments extend.
 */
public class BaseFragment extends Fragment {
}
