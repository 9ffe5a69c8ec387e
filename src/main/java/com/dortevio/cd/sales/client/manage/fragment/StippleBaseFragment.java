/*
 * Stipple-screen base fragment that registers itself with ManageStippleActivity for activity
 * results, keyed by index, before the parent runs its own setup.
 */
package com.dortevio.cd.sales.client.manage.fragment;

import android.os.Bundle;

import com.dortevio.cd.sales.client.activity.ManageStippleActivity;

public class StippleBaseFragment extends StipBaseFragment{
  
    ManageStippleActivity mainFramActivity;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This field hides the parent's field of the same name; both end up holding the same
        // activity once super runs.
        mainFramActivity = (ManageStippleActivity) getActivity();
        mainFramActivity.addOnFragementActivityResult(this, index);
        super.onActivityCreated(savedInstanceState);


    }

   
}
