/*
 * Builds the streamer control page: it inflates the layout, binds views, and then fills a NoxLight
 * that the fragment creates itself rather than one taken from a parent; ConnectDevice only
 * forwards the connect request to noxManager.
 */
package com.renledex.xiangshui.control.fragment.nox2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

public class Nox2StreamerFragment extends ControlSettingBaseFragment {

	public NoxLight streamerLightConfig = new NoxLight();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View NoxStreamer = inflater.inflate(
				R.layout.fragment_device_control_nox_streamer, null);
		ButterKnife.inject(this, NoxStreamer);
		initData();
		initUI();
		return NoxStreamer;
	}

	private void initData() {
		initConfig();
	}

	private void initConfig() {
		// Sets mode, flag and brightness to fixed values on every view creation, which overwrites
		// any earlier changes to the same object.
		streamerLightConfig.lightMode = 2;
		streamerLightConfig.lightFlag = 0;
		streamerLightConfig.brightness = 100;
	}

	private void initUI() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void ConnectDevice() {
		noxManager.connectDevice();
	}
}
