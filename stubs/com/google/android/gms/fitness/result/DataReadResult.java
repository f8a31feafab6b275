// Stand-in for Google Fit's history read result (com.google.android.gms.fitness.result.DataReadResult).
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

/**
 * Returns the buckets, data sets and status as given, without Google Fit's lookup of a data set by
 * type.
 */
public final class DataReadResult {
    private final List<Bucket> buckets;
    private final List<DataSet> dataSets;
    private final Status status;

    public DataReadResult(List<Bucket> buckets, List<DataSet> dataSets, Status status) {
        this.buckets = buckets;
        this.dataSets = dataSets;
        this.status = status;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DataReadResult{buckets=" + buckets.size() + ", dataSets=" + dataSets.size() + ", " + status + "}";
    }
}
