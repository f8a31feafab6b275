// Stand-in for Google Fit's activity names (com.google.android.gms.fitness.FitnessActivities).
package com.google.android.gms.fitness;

public class FitnessActivities {
    public static final String SLEEP = "sleep";
    public static final String SLEEP_DEEP = "sleep.deep";
}
