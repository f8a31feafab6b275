// Stand-in for Google Play services' pending call result (com.google.android.gms.common.api.PendingResult).
// The in-memory Fit store answers at once, so the result is there before anyone waits.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
