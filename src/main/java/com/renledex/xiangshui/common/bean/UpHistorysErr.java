package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A history upload that failed, kept with its request body so that it can be sent again
 * (ClientAnalyzeData.uploadErrHistory).
 */
@DatabaseTable(tableName = "UpHistorysErr")
public class UpHistorysErr {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int memberId;

    /** The "historyList" value that was posted. */
    @DatabaseField
    private String historyJson;

    public UpHistorysErr() {
    }

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getHistoryJson() {
        return historyJson;
    }

    public void setHistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }

    @Override
    public String toString() {
        return "UpHistorysErr{id=" + id + ", memberId=" + memberId + ", historyJson=" + historyJson + "}";
    }
}
