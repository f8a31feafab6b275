package com.renledex.xiangshui.scenes.music;

/**
 * Codes the discovery host's music requests use.
 */
public class Constants {

    /** What a music id names: 1 an album, 2 a track. */
    public enum MusicType {
        MUSIC_ALBUM(1), MUSIC_TRACK(2);

        private final int type;

        MusicType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** Where the music comes from: 1000 the online audio service. */
    public enum MusicChannel {
        CHANNEL_XMLA(1000);

        private final int id;

        MusicChannel(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
