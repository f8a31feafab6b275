// Stand-in for Google Fit's configuration calls (com.google.android.gms.fitness.ConfigApi).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {

    ConfigApi() {
    }

    /** Disconnects the app from Fit: everything it stored is removed. */
    public PendingResult<Status> disableFit(GoogleApiClient client) {
        FitStore.clear();
        return new PendingResult<>(Status.SUCCESS);
    }
}
