// Stand-in for Google Fit's data field (com.google.android.gms.fitness.data.Field).
package com.google.android.gms.fitness.data;

/**
 * Carries only a name; Google Fit's Field also has a value format.
 */
public final class Field {
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_AVERAGE = new Field("average");
    public static final Field FIELD_MAX = new Field("max");
    public static final Field FIELD_MIN = new Field("min");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
