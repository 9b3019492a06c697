/*
 * Fragment base that makes each subclass implement getLogTAG, returning a String.
 */
package com.dallatia.rxcam.activity;

import android.app.Fragment;

public abstract class AppBaseFragment extends Fragment {

	public abstract String getLogTAG();
}
