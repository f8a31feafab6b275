/*
 * One history record made of three parts: summary, detail and analysis. When HistoryDwon parses a
 * reply, Gson fills each part from the key of the same name and leaves it null if that key is
 * missing. The class is Serializable so records can travel inside the serialized reply.
 */
package com.renledex.xiangshui.common.bean;

import java.io.Serializable;

/**
 * One sleep record of the history download and upload: {"summary":{..},"detail":{..},"analysis":{..}}.
 */
public class HistoryDwon_Data_bean implements Serializable {
    private Summary summary;
    private Detail detail;
    private Analysis analysis;

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis analysis) {
        this.analysis = analysis;
    }
}
