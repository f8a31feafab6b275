// Stand-in for Google Fit's history read request (com.google.android.gms.fitness.request.DataReadRequest):
// the aggregate form, raw points of one type summed up in time buckets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final DataType aggregateInput;
    private final DataType aggregateOutput;
    private final long bucketMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder b) {
        aggregateInput = b.aggregateInput;
        aggregateOutput = b.aggregateOutput;
        bucketMillis = b.bucketMillis;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
    }

    public DataType getAggregateInput() {
        return aggregateInput;
    }

    public DataType getAggregateOutput() {
        return aggregateOutput;
    }

    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataType aggregateInput;
        private DataType aggregateOutput;
        private long bucketMillis;
        private long startMillis;
        private long endMillis;

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregateInput = inputDataType;
            aggregateOutput = outputDataType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Builds with no checks, unlike Google Fit, whose build throws IllegalStateException
         * without a valid time range or anything to read.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
