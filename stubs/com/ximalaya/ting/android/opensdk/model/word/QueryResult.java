// Stand-in for the online audio SDK's search suggestion (com.ximalaya.ting.android.opensdk.model.word.QueryResult).
package com.ximalaya.ting.android.opensdk.model.word;

public class QueryResult {
    private String keyword;

    public QueryResult() {
    }

    public QueryResult(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
