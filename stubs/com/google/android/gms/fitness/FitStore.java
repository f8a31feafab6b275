// Part of the stand-in for Google Fit (com.google.android.gms.fitness): the in-memory store that
// replaces the Fit cloud. History data sets and sessions stay here until disableFit clears them.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class FitStore {
    private static final List<DataSet> HISTORY = new ArrayList<>();
    private static final Map<Session, List<DataSet>> SESSIONS = new LinkedHashMap<>();

    private FitStore() {
    }

    static synchronized void insert(DataSet dataSet) {
        HISTORY.add(dataSet);
    }

    static synchronized void insert(Session session, List<DataSet> dataSets) {
        SESSIONS.put(session, new ArrayList<>(dataSets));
    }

    /** Stored points of the type that start in [start, end), ms. */
    static synchronized List<DataPoint> points(DataType type, long start, long end) {
        List<DataPoint> points = new ArrayList<>();
        for (DataSet set : HISTORY) {
            if (set.getDataType() != type) {
                continue;
            }
            for (DataPoint p : set.getDataPoints()) {
                long t = p.getStartTime(TimeUnit.MILLISECONDS);
                if (t >= start && t < end) {
                    points.add(p);
                }
            }
        }
        return points;
    }

    /** Stored sessions that overlap [start, end] ms, with the name when one is given. */
    static synchronized Map<Session, List<DataSet>> sessions(long start, long end, String name) {
        Map<Session, List<DataSet>> found = new LinkedHashMap<>();
        for (Map.Entry<Session, List<DataSet>> e : SESSIONS.entrySet()) {
            Session s = e.getKey();
            if (s.getStartTime(TimeUnit.MILLISECONDS) <= end && s.getEndTime(TimeUnit.MILLISECONDS) >= start
                    && (name == null || name.equals(s.getName()))) {
                found.put(s, e.getValue());
            }
        }
        return found;
    }

    static synchronized void clear() {
        HISTORY.clear();
        SESSIONS.clear();
    }
}
