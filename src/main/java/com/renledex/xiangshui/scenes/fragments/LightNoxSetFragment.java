/*
 * Shows the Nox settings screen by inflating its layout, with no views bound and no listeners set.
 */
package com.renledex.xiangshui.scenes.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;

public class LightNoxSetFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nox_set, null);
    }
}
