// Stand-in for the online audio SDK's request entry point (com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest).
// Answers from the local Catalogue instead of the online open API, on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.QueryResult;
import com.ximalaya.ting.android.opensdk.model.word.SuggestWords;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request method works synchronously on the Catalogue rows: it filters, sorts and pages them,
 * then posts either the result or an error to the main looper. The callback therefore runs only
 * after the method has returned. A null callback drops the answer. Errors come only from bad
 * parameters (400) or unknown ids (404), never from the network. No request is made, so paging,
 * sorting and search cover just the few albums in the table.
 */
public class CommonRequest {
    static final int ERROR_PARAM = 400;
    static final int ERROR_NOT_FOUND = 404;
    static final int DEFAULT_COUNT = 20;
    static final int DEFAULT_LIKE_COUNT = 3;
    static final int MAX_SUGGEST = 10;

    private static final CommonRequest INSTANCE = new CommonRequest();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context context;
    private String appSecret;

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    /**
     * Only stores the application context and the secret. No request method here reads either one,
     * and the methods answer whether or not init was called, unlike the real SDK, which signs its
     * requests with the secret.
     */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext();
        this.appSecret = appSecret;
    }

    /** All categories; no parameters. */
    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        CategoryList list = new CategoryList();
        list.setCategories(Catalogue.categories());
        success(callBack, list);
    }

    /** Albums of "category_id", ordered by "calc_dimension" (1 hottest, 2 newest, 3 most played), paged. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        long categoryId = longParam(params, "category_id", -1);
        if (Catalogue.categoryName(categoryId) == null) {
            error(callBack, ERROR_NOT_FOUND, "no category " + params.get("category_id"));
            return;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : Catalogue.ALBUMS) {
            if (Catalogue.categoryOf(row) == categoryId) {
                rows.add(row);
            }
        }
        if ("2".equals(params.get("calc_dimension"))) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Long.compare((Long) b[0], (Long) a[0]);
                }
            });
        } else {
            // Any calc_dimension other than "2" sorts by play count, including a missing one and
            // "3". So "hottest" and "most played" return the same order here.
            sortByPlayCount(rows);
        }
        AlbumList list = new AlbumList();
        list.setAlbums(albums(page(rows, params)));
        success(callBack, list);
    }

    /** The "like_count" most played albums. */
    public static void getGuessLikeAlbum(Map<String, String> params, IDataCallBack<GussLikeAlbumList> callBack) {
        int count = (int) longParam(params, "like_count", DEFAULT_LIKE_COUNT);
        List<Object[]> rows = new ArrayList<>();
        Collections.addAll(rows, Catalogue.ALBUMS);
        sortByPlayCount(rows);
        GussLikeAlbumList list = new GussLikeAlbumList();
        list.setAlbumList(albums(rows.subList(0, Math.max(0, Math.min(count, rows.size())))));
        success(callBack, list);
    }

    /** Albums by comma-separated "ids", in the order asked; unknown ids are left out. */
    public static void getBatch(Map<String, String> params, IDataCallBack<BatchAlbumList> callBack) {
        List<Album> albums = new ArrayList<>();
        for (long id : ids(params)) {
            Object[] row = Catalogue.albumRow(id);
            if (row != null) {
                albums.add(Catalogue.album(row));
            }
        }
        if (albums.isEmpty()) {
            error(callBack, ERROR_NOT_FOUND, "no album for ids " + params.get("ids"));
            return;
        }
        BatchAlbumList list = new BatchAlbumList();
        list.setAlbums(albums);
        success(callBack, list);
    }

    /** Tracks of "album_id", "sort" asc (default) or desc, paged by "page" and "count". */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        Object[] row = Catalogue.albumRow(longParam(params, "album_id", -1));
        if (row == null) {
            error(callBack, ERROR_NOT_FOUND, "no album " + params.get("album_id"));
            return;
        }
        List<Track> tracks = new ArrayList<>();
        for (int n = 1; n <= Catalogue.trackCountOf(row); n++) {
            tracks.add(Catalogue.track(row, n));
        }
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(tracks);
        }
        TrackList list = new TrackList();
        list.setTracks(new ArrayList<>(page(tracks, params)));
        success(callBack, list);
    }

    /** Tracks by comma-separated "ids", in the order asked; unknown ids are left out. */
    public static void getBatchTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callBack) {
        List<Track> tracks = new ArrayList<>();
        for (long id : ids(params)) {
            Track track = Catalogue.track(id);
            if (track != null) {
                tracks.add(track);
            }
        }
        if (tracks.isEmpty()) {
            error(callBack, ERROR_NOT_FOUND, "no track for ids " + params.get("ids"));
            return;
        }
        BatchTrackList list = new BatchTrackList();
        list.setTracks(tracks);
        success(callBack, list);
    }

    /** Albums whose title, intro, announcer or category holds "q", most played first, paged. */
    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        String q = query(params);
        if (q == null) {
            error(callBack, ERROR_PARAM, "empty query");
            return;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : Catalogue.ALBUMS) {
            if (matches(Catalogue.searchTextOf(row), q)) {
                rows.add(row);
            }
        }
        sortByPlayCount(rows);
        SearchAlbumList list = new SearchAlbumList();
        list.setAlbums(albums(page(rows, params)));
        success(callBack, list);
    }

    /** Tracks whose title or album title holds "q", paged. */
    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        String q = query(params);
        if (q == null) {
            error(callBack, ERROR_PARAM, "empty query");
            return;
        }
        List<Track> tracks = new ArrayList<>();
        for (Object[] row : Catalogue.ALBUMS) {
            for (int n = 1; n <= Catalogue.trackCountOf(row); n++) {
                Track track = Catalogue.track(row, n);
                if (matches(track.getTrackTitle() + " " + row[2], q)) {
                    tracks.add(track);
                }
            }
        }
        SearchTrackList list = new SearchTrackList();
        list.setTracks(new ArrayList<>(page(tracks, params)));
        success(callBack, list);
    }

    /** Album titles, category names and announcers that hold "q". */
    public static void getSuggestWord(Map<String, String> params, IDataCallBack<SuggestWords> callBack) {
        String q = query(params);
        if (q == null) {
            error(callBack, ERROR_PARAM, "empty query");
            return;
        }
        List<String> words = new ArrayList<>();
        for (Object[] row : Catalogue.ALBUMS) {
            String[] candidates = {(String) row[2], Catalogue.categoryName(Catalogue.categoryOf(row)), (String) row[4]};
            for (String word : candidates) {
                if (matches(word, q) && !words.contains(word) && words.size() < MAX_SUGGEST) {
                    words.add(word);
                }
            }
        }
        List<QueryResult> results = new ArrayList<>();
        for (String word : words) {
            results.add(new QueryResult(word));
        }
        SuggestWords suggest = new SuggestWords();
        suggest.setKeyWordList(results);
        success(callBack, suggest);
    }

    private static <T> void success(final IDataCallBack<T> callBack, final T result) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    /**
     * Only 400 and 404 reach onError in this stub, each with a plain message built from the
     * parameter. There is no timeout or connection failure code.
     */
    private static void error(final IDataCallBack<?> callBack, final int code, final String message) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }

    private static long longParam(Map<String, String> params, String key, long def) {
        String value = params == null ? null : params.get(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static List<Long> ids(Map<String, String> params) {
        List<Long> ids = new ArrayList<>();
        String value = params == null ? null : params.get("ids");
        if (value == null) {
            return ids;
        }
        for (String part : value.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not an id: left out like an unknown one
            }
        }
        return ids;
    }

    private static String query(Map<String, String> params) {
        String q = params == null ? null : params.get("q");
        return q == null || q.trim().isEmpty() ? null : q.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean matches(String text, String lowerQuery) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }

    /** The "page" (from 1) of "count" entries; an out-of-range page is empty. */
    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        int page = (int) Math.max(1, longParam(params, "page", 1));
        int count = (int) Math.max(1, longParam(params, "count", DEFAULT_COUNT));
        long from = (long) (page - 1) * count;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + count));
    }

    private static void sortByPlayCount(List<Object[]> rows) {
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Integer.compare(Catalogue.playCountOf(b), Catalogue.playCountOf(a));
            }
        });
    }

    private static List<Album> albums(List<Object[]> rows) {
        List<Album> albums = new ArrayList<>();
        for (Object[] row : rows) {
            albums.add(Catalogue.album(row));
        }
        return albums;
    }
}
