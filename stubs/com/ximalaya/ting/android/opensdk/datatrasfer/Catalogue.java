// Part of the stand-in for the online audio SDK (com.ximalaya.ting.android.opensdk): the small local
// catalogue that CommonRequest answers from, kept as a Java data table (stubs/ is a source root, so a
// data file would not reach the class path). Addresses point at http://127.0.0.1; the base can be
// changed with the system property "xmly.catalogue.url".
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids: categories 1..4; albums 1001..4002 (the thousands digit is the category); track n (from 1) of
 * album A has id A * 100 + n, e.g. 100101 is the first track of album 1001.
 */
public final class Catalogue {

    /** id, name */
    static final Object[][] CATEGORIES = {
            {1L, "Sleep Music"},
            {2L, "Nature Sounds"},
            {3L, "Bedtime Stories"},
            {4L, "Meditation"},
    };

    /** id, category id, title, intro, announcer, track title, track count, play count */
    static final Object[][] ALBUMS = {
            {1001L, 1L, "Soft Piano for Sleep", "Slow solo piano pieces that wind the evening down.", "Night Keys", "Soft Piano", 25, 52000},
            {1002L, 1L, "Lullabies", "Quiet lullabies on harp and strings.", "Harp House", "Lullaby", 8, 31000},
            {1003L, 1L, "Ambient Drones", "Long, even tones without a beat.", "Low Hum", "Drone", 6, 12000},
            {2001L, 2L, "Rain at Night", "Rain on roofs, leaves and windows.", "Field Recorder", "Rain", 12, 47000},
            {2002L, 2L, "Ocean Waves", "Waves on a sandy shore, recorded at dusk.", "Field Recorder", "Waves", 10, 39000},
            {2003L, 2L, "Forest Evening", "Crickets, wind and a distant stream.", "Field Recorder", "Forest", 7, 18000},
            {3001L, 3L, "Short Stories for the Night", "Gentle stories read slowly.", "The Reader", "Story", 15, 26000},
            {4001L, 4L, "Breathing Exercises", "Guided breathing to settle body and mind.", "Calm Coach", "Breathing", 9, 22000},
            {4002L, 4L, "Body Scan", "Guided relaxation from head to toe.", "Calm Coach", "Body Scan", 5, 9000},
    };

    private Catalogue() {
    }

    static String base() {
        return System.getProperty("xmly.catalogue.url", "http://127.0.0.1/xmly");
    }

    static List<Category> categories() {
        List<Category> list = new ArrayList<>();
        for (Object[] c : CATEGORIES) {
            list.add(new Category((Long) c[0], (String) c[1], base() + "/cover/category_" + c[0] + ".png"));
        }
        return list;
    }

    static String categoryName(long categoryId) {
        for (Object[] c : CATEGORIES) {
            if ((Long) c[0] == categoryId) {
                return (String) c[1];
            }
        }
        return null;
    }

    static Object[] albumRow(long albumId) {
        for (Object[] a : ALBUMS) {
            if ((Long) a[0] == albumId) {
                return a;
            }
        }
        return null;
    }

    static long categoryOf(Object[] row) {
        return (Long) row[1];
    }

    static int playCountOf(Object[] row) {
        return (Integer) row[7];
    }

    static int trackCountOf(Object[] row) {
        return (Integer) row[6];
    }

    static String searchTextOf(Object[] row) {
        return row[2] + " " + row[3] + " " + row[4] + " " + categoryName((Long) row[1]);
    }

    static Album album(Object[] row) {
        long id = (Long) row[0];
        return new Album(id, (String) row[2], (String) row[3],
                base() + "/cover/album_" + id + "_large.png", base() + "/cover/album_" + id + "_middle.png",
                (Integer) row[6]);
    }

    /** Track n (1-based) of the album row. */
    static Track track(Object[] row, int n) {
        long albumId = (Long) row[0];
        long id = albumId * 100 + n;
        int duration = 120 + (int) ((albumId + n * 53L) % 480);
        int playCount = Math.max(100, playCountOf(row) - n * 911);
        return new Track(id, row[5] + " " + n, duration, duration * 8000L, playCount,
                base() + "/cover/album_" + albumId + "_large.png", base() + "/audio/" + id + ".mp3",
                new Announcer((String) row[4], base() + "/avatar/" + albumId + ".png"));
    }

    /** The track with this id, or null. */
    static Track track(long trackId) {
        Object[] row = albumRow(trackId / 100);
        int n = (int) (trackId % 100);
        if (row == null || n < 1 || n > trackCountOf(row)) {
            return null;
        }
        return track(row, n);
    }
}
