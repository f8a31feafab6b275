// Stand-in for Google Fit's field value (com.google.android.gms.fitness.data.Value).
package com.google.android.gms.fitness.data;

public final class Value {
    private boolean set;
    private float floatValue;
    private String activity;

    public void setFloat(float value) {
        floatValue = value;
        set = true;
    }

    public void setActivity(String activity) {
        this.activity = activity;
        set = true;
    }

    public float asFloat() {
        // There is no format check here, unlike Google Fit, which throws IllegalStateException for
        // a non-float value.
        return floatValue;
    }

    public boolean isSet() {
        return set;
    }

    @Override
    public String toString() {
        if (!set) {
            return "unset";
        }
        return activity != null ? activity : String.valueOf(floatValue);
    }
}
