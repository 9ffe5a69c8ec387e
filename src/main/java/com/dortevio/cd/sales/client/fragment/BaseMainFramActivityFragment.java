/*
 * Fragment for a MainFramActivity host: it registers itself under index for activity results
 * before the base setup runs.
 */
package com.dortevio.cd.sales.client.fragment;

import android.os.Bundle;

import com.dortevio.cd.sales.client.test.MainFramActivity;

public class BaseMainFramActivityFragment extends BaseFragment {
	/**
	 * Hides BaseFragment's field of the same name; the base methods still use their own.
	 */
	protected MainFramActivity mainFramActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mainFramActivity = (MainFramActivity) getActivity();
		mainFramActivity.addOnFragementActivityResult(this, index);
		super.onActivityCreated(savedInstanceState);
	};

}
