package com.solbevio.btcontrol.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's fragments: the hosting activity and the inflated root view.
 */
public class LazyFragment extends Fragment {
    protected FragmentActivity instance;
    protected View mParentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instance = getActivity();
    }
}
