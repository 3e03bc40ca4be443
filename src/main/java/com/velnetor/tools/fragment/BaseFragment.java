/*
 * Fragment base that sets fromActivity and rootView before the three init hooks run. Subclasses
 * can therefore find views in rootView inside initView and use the activity in initData.
 */
package com.velnetor.tools.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutId(), then calls initView, initListener and initData with the arguments.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected FragmentActivity fromActivity;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    protected abstract void initData(Bundle arguments);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read in onCreateView, after the fragment is attached, so the hooks see the hosting
        // activity.
        fromActivity = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initListener();
        // initData receives getArguments(), which is null when the fragment was created without
        // arguments.
        initData(getArguments());
        return rootView;
    }
}
