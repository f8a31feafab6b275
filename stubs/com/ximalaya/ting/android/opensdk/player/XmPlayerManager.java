// Stand-in for the online audio SDK's player (com.ximalaya.ting.android.opensdk.player.XmPlayerManager).
// There is no audio device here: the player keeps its play list, index, mode and position, lets the
// position run with the main looper's clock (SystemClock.uptimeMillis) and tells its listeners what a
// player would, on the main thread.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmPlayerManager {
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private static XmPlayerManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    /** Where each track was left, for breakpoint resume (ms). */
    private final Map<Long, Integer> leftAt = new HashMap<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private int index = -1;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private boolean connected;
    private boolean prepared;
    private boolean playing;
    /** Position in ms; while playing, the position at startedAt. */
    private int position;
    private long startedAt;

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XmPlayerManager(context);
        }
        return sInstance;
    }

    /** Connects to the player; isConnected() is true from then on. */
    public synchronized void init() {
        // The connection is made at once here, whereas in the SDK init binds the player service
        // and isConnected turns true only after that binding completes.
        connected = true;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void setPlayMode(PlayMode mode) {
        if (mode != null) {
            playMode = mode;
        }
    }

    /** Takes the list and plays it from startIndex. */
    public synchronized void playList(List<Track> list, int startIndex) {
        Track last = currentTrack();
        haltForSwitch(last);
        playList.clear();
        if (list != null) {
            playList.addAll(list);
        }
        if (startIndex < 0 || startIndex >= playList.size()) {
            index = -1;
            position = 0;
            final XmPlayerException e = new XmPlayerException("no track at index " + startIndex + " of " + playList.size());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onError(e);
                    }
                }
            });
            return;
        }
        startTrack(last, startIndex);
    }

    /**
     * Takes the list with startIndex as current track without starting it. When that is the track
     * already current, it goes on as it was.
     */
    public synchronized void setPlayList(List<Track> list, int startIndex) {
        Track last = currentTrack();
        List<Track> tracks = list == null ? new ArrayList<Track>() : new ArrayList<>(list);
        int newIndex = startIndex >= 0 && startIndex < tracks.size() ? startIndex : -1;
        Track next = newIndex >= 0 ? tracks.get(newIndex) : null;
        playList.clear();
        playList.addAll(tracks);
        if (last != null && next != null && last.getDataId() == next.getDataId()) {
            index = newIndex;
            return;
        }
        haltForSwitch(last);
        index = newIndex;
        position = next == null ? 0 : resumePosition(next);
        if (next != null) {
            notifySwitch(last, next);
        }
    }

    public synchronized void play() {
        Track track = currentTrack();
        if (playing || track == null) {
            return;
        }
        if (!prepared) {
            position = resumePosition(track);
        }
        if (position >= durationMs(track)) {
            position = 0;
        }
        prepareAndStart();
    }

    public synchronized void pause() {
        if (!playing) {
            return;
        }
        position = currentPosition();
        playing = false;
        handler.removeCallbacks(tick);
        remember(currentTrack());
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayPause();
            }
        });
    }

    public synchronized void stop() {
        if (!playing && !prepared) {
            return;
        }
        position = currentPosition();
        remember(currentTrack());
        playing = false;
        prepared = false;
        position = 0;
        handler.removeCallbacks(tick);
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayStop();
            }
        });
    }

    public synchronized void playNext() {
        int next = nextIndex();
        if (next >= 0) {
            Track last = currentTrack();
            haltForSwitch(last);
            startTrack(last, next);
        }
    }

    public synchronized void playPre() {
        int pre = preIndex();
        if (pre >= 0) {
            Track last = currentTrack();
            haltForSwitch(last);
            startTrack(last, pre);
        }
    }

    public synchronized boolean hasNextSound() {
        return nextIndex() >= 0;
    }

    public synchronized boolean hasPreSound() {
        return preIndex() >= 0;
    }

    /** Moves the current track to ms. */
    public synchronized void seekTo(int ms) {
        final Track track = currentTrack();
        if (track == null) {
            return;
        }
        final int duration = durationMs(track);
        position = Math.max(0, Math.min(ms, duration));
        startedAt = SystemClock.uptimeMillis();
        final int pos = position;
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayProgress(pos, duration);
            }
        });
        if (playing) {
            scheduleTick();
        }
    }

    /** A copy of the play list. */
    public synchronized List<Track> getPlayList() {
        return new ArrayList<>(playList);
    }

    public synchronized int getPlayListSize() {
        return playList.size();
    }

    public synchronized int getCurrentIndex() {
        return index;
    }

    public synchronized PlayableModel getCurrSound() {
        return currentTrack();
    }

    /** Position in the current track, ms. */
    public synchronized int getPlayCurrPositon() {
        return currentPosition();
    }

    /** Length of the current track, ms. */
    public synchronized int getDuration() {
        Track track = currentTrack();
        return track == null ? 0 : durationMs(track);
    }

    /** Stops and empties the play list. */
    public synchronized void resetPlayList() {
        stop();
        playList.clear();
        index = -1;
        position = 0;
    }

    /** Nothing is downloaded or buffered here, so there is no cache to clear. */
    public synchronized void clearPlayCache() {
    }

    // ---- inside the player ----

    private interface Event {
        void fire(IXmPlayerStatusListener l);
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IXmPlayerStatusListener l : listeners) {
                    event.fire(l);
                }
            }
        });
    }

    private Track currentTrack() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    private static int durationMs(Track track) {
        return track.getDuration() * 1000;
    }

    private int currentPosition() {
        Track track = currentTrack();
        if (track == null) {
            return 0;
        }
        if (!playing) {
            return position;
        }
        long now = SystemClock.uptimeMillis();
        return (int) Math.min(position + (now - startedAt), durationMs(track));
    }

    private int nextIndex() {
        if (index + 1 < playList.size()) {
            return index + 1;
        }
        return playMode == PlayMode.PLAY_MODEL_LIST_LOOP && !playList.isEmpty() ? 0 : -1;
    }

    private int preIndex() {
        if (index - 1 >= 0 && index - 1 < playList.size()) {
            return index - 1;
        }
        return playMode == PlayMode.PLAY_MODEL_LIST_LOOP && !playList.isEmpty() ? playList.size() - 1 : -1;
    }

    private void remember(Track track) {
        if (track != null) {
            leftAt.put(track.getDataId(), position);
        }
    }

    private int resumePosition(Track track) {
        if (!XmPlayerConfig.getInstance(context).isBreakpointResume()) {
            return 0;
        }
        Integer at = leftAt.get(track.getDataId());
        return at == null || at >= durationMs(track) ? 0 : at;
    }

    /** Leaves the current track before another one is taken (no stop event: the switch follows). */
    private void haltForSwitch(Track last) {
        if (playing) {
            position = currentPosition();
        }
        remember(last);
        playing = false;
        prepared = false;
        handler.removeCallbacks(tick);
    }

    private void startTrack(Track last, int newIndex) {
        index = newIndex;
        Track next = playList.get(newIndex);
        position = resumePosition(next);
        if (last == null || last.getDataId() != next.getDataId()) {
            notifySwitch(last, next);
        }
        prepareAndStart();
    }

    private void notifySwitch(final PlayableModel last, final PlayableModel next) {
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onSoundSwitch(last, next);
            }
        });
    }

    private void prepareAndStart() {
        if (!prepared) {
            prepared = true;
            post(new Event() {
                @Override
                public void fire(IXmPlayerStatusListener l) {
                    // The buffering events fire together and the progress is fixed at 100, with no
                    // data loaded, whereas a streaming player reports buffering as the audio data
                    // actually arrives.
                    l.onBufferingStart();
                    l.onBufferProgress(100);
                    l.onSoundPrepared();
                    l.onBufferingStop();
                }
            });
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayStart();
            }
        });
        scheduleTick();
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        Track track = currentTrack();
        if (track == null) {
            return;
        }
        long remaining = durationMs(track) - currentPosition();
        handler.postDelayed(tick, Math.max(0, Math.min(PROGRESS_INTERVAL_MS, remaining)));
    }

    private synchronized void onTick() {
        final Track track = currentTrack();
        if (!playing || track == null) {
            return;
        }
        final int duration = durationMs(track);
        final int pos = currentPosition();
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onPlayProgress(pos, duration);
            }
        });
        if (pos < duration) {
            scheduleTick();
            return;
        }
        // The track has played to its end.
        playing = false;
        prepared = false;
        position = 0;
        leftAt.remove(track.getDataId());
        post(new Event() {
            @Override
            public void fire(IXmPlayerStatusListener l) {
                l.onSoundPlayComplete();
            }
        });
        if (playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP) {
            prepareAndStart();
            return;
        }
        int next = nextIndex();
        if (next >= 0) {
            startTrack(track, next);
        }
    }
}
