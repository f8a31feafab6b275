/*
 * Callback reporting a click on a track's collect control, with the track's list position.
 */
package com.renledex.xiangshui.scenes.view;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface CollectListener {

	void collectClick(int position, Track track);

}
