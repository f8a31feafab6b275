// Stand-in for the online audio SDK's category (com.ximalaya.ting.android.opensdk.model.category.Category).
package com.ximalaya.ting.android.opensdk.model.category;

public class Category {
    /**
     * The SDK's Category carries more fields than these three.
     */
    private long id;
    private String categoryName;
    private String coverUrlSmall;

    public Category() {
    }

    public Category(long id, String categoryName, String coverUrlSmall) {
        this.id = id;
        this.categoryName = categoryName;
        this.coverUrlSmall = coverUrlSmall;
    }

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }
}
