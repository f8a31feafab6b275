// Stand-in for Google Fit's session read result (com.google.android.gms.fitness.result.SessionReadResult).
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SessionReadResult {
    private final List<Session> sessions;
    private final Map<Session, List<DataSet>> dataSets;
    private final Status status;

    public SessionReadResult(List<Session> sessions, Map<Session, List<DataSet>> dataSets, Status status) {
        this.sessions = sessions;
        this.dataSets = dataSets;
        this.status = status;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    /** The data sets read for one of the returned sessions. */
    public List<DataSet> getDataSet(Session session) {
        List<DataSet> sets = dataSets.get(session);
        // A session not in the result gives an empty list here, unlike Google Fit, which throws
        // IllegalArgumentException.
        return sets == null ? new ArrayList<DataSet>() : sets;
    }

    public Status getStatus() {
        return status;
    }
}
