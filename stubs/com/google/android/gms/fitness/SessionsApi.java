// Stand-in for Google Fit's session calls (com.google.android.gms.fitness.SessionsApi), on the in-memory FitStore.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SessionsApi {

    SessionsApi() {
    }

    /**
     * The client is never used and the insert always reports success: the session and its data
     * sets go straight into the in-memory store, while the library sends them through the client.
     */
    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        FitStore.insert(request.getSession(), request.getDataSets());
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Sessions in the time range (and of the name, when given), each with its data sets of the asked types. */
    public PendingResult<SessionReadResult> readSession(GoogleApiClient client, SessionReadRequest request) {
        Map<Session, List<DataSet>> found = FitStore.sessions(request.getStartTime(TimeUnit.MILLISECONDS),
                request.getEndTime(TimeUnit.MILLISECONDS), request.getSessionName());
        Map<Session, List<DataSet>> dataSets = new LinkedHashMap<>();
        for (Map.Entry<Session, List<DataSet>> e : found.entrySet()) {
            List<DataSet> sets = new ArrayList<>();
            for (DataSet set : e.getValue()) {
                if (request.getDataTypes().isEmpty() || request.getDataTypes().contains(set.getDataType())) {
                    sets.add(set);
                }
            }
            dataSets.put(e.getKey(), sets);
        }
        return new PendingResult<>(new SessionReadResult(new ArrayList<>(found.keySet()), dataSets, Status.SUCCESS));
    }
}
