// Stand-in for Google Play services' API name (com.google.android.gms.common.api.Api).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
