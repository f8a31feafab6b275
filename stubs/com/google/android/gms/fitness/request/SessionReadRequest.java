// Stand-in for Google Fit's session read request (com.google.android.gms.fitness.request.SessionReadRequest).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SessionReadRequest {
    private final long startMillis;
    private final long endMillis;
    private final List<DataType> dataTypes;
    private final String sessionName;

    private SessionReadRequest(Builder b) {
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        dataTypes = new ArrayList<>(b.dataTypes);
        sessionName = b.sessionName;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** The types whose data sets come back with the sessions. */
    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    /** Only sessions of this name, or all when null. */
    public String getSessionName() {
        return sessionName;
    }

    public static final class Builder {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();
        private String sessionName;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(startTime);
            endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder setSessionName(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        /**
         * Builds with no checks, unlike Google Fit, whose build throws IllegalStateException for a
         * missing start time or an end not after the start.
         */
        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
