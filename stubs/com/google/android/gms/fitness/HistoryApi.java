// Stand-in for Google Fit's history calls (com.google.android.gms.fitness.HistoryApi), on the in-memory FitStore.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        FitStore.insert(dataSet);
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * The stored points of the request's input type in its time range, summed up per time bucket
     * (average, max, min of the type's first field). Only buckets that hold data come back.
     */
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        DataType input = request.getAggregateInput();
        DataType output = request.getAggregateOutput();
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (step <= 0) {
            step = Math.max(1, end - start);
        }
        List<Bucket> buckets = new ArrayList<>();
        List<DataPoint> points = input == null ? new ArrayList<DataPoint>() : FitStore.points(input, start, end);
        Field source = input == null ? null : input.getFields().get(0);
        for (long from = start; from < end; from += step) {
            long to = Math.min(from + step, end);
            float sum = 0;
            float max = -Float.MAX_VALUE;
            float min = Float.MAX_VALUE;
            int n = 0;
            for (DataPoint p : points) {
                long t = p.getStartTime(TimeUnit.MILLISECONDS);
                if (t >= from && t < to) {
                    float v = p.getValue(source).asFloat();
                    sum += v;
                    max = Math.max(max, v);
                    min = Math.min(min, v);
                    n++;
                }
            }
            if (n == 0) {
                continue;
            }
            DataSet set = DataSet.create(new DataSource.Builder().setDataType(output)
                    .setName("aggregated " + input.getName()).setType(DataSource.TYPE_DERIVED).build());
            DataPoint summary = set.createDataPoint().setTimeInterval(from, to, TimeUnit.MILLISECONDS);
            for (Field f : output.getFields()) {
                if (f == Field.FIELD_AVERAGE) {
                    summary.getValue(f).setFloat(sum / n);
                } else if (f == Field.FIELD_MAX) {
                    summary.getValue(f).setFloat(max);
                } else if (f == Field.FIELD_MIN) {
                    summary.getValue(f).setFloat(min);
                }
            }
            set.add(summary);
            buckets.add(new Bucket(from, to, Collections.singletonList(set)));
        }
        // The data set list in this stub's result is always empty, so only bucketed output comes
        // back, whereas the library returns raw data sets for requests that read types without
        // aggregating.
        return new PendingResult<>(new DataReadResult(buckets, new ArrayList<DataSet>(), Status.SUCCESS));
    }
}
