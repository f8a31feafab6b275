// Stand-in for Google Fit's data source (com.google.android.gms.fitness.data.DataSource).
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String appPackageName;
    private final DataType dataType;
    private final String name;
    private final int type;

    private DataSource(Builder b) {
        appPackageName = b.appPackageName;
        dataType = b.dataType;
        name = b.name;
        type = b.type;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DataSource{" + appPackageName + ":" + name + ", " + dataType.getName() + ", type=" + type + "}";
    }

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private String name;
        private int type;

        public Builder setAppPackageName(Context context) {
            return setAppPackageName(context.getPackageName());
        }

        public Builder setAppPackageName(String packageName) {
            appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            // There are no checks here, whereas the library's build throws IllegalStateException
            // when no data type or source type was set; an unset type here stays 0, which is
            // TYPE_RAW.
            return new DataSource(this);
        }
    }
}
