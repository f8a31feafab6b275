/*
 * Data of one discovery article, filled by parsing or through the setters, with seq alone deciding
 * equality and hash code so collections treat items with one seq as one.
 */
package com.renledex.xiangshui.discovery.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * One article of the discovery news list. Two items are the same article when their seq is
 * the same, so a reloaded page adds no duplicates.
 */
public class ResultNews extends BaseBean {

    /**
     * Only this field takes part in equals and hashCode, so two items with seq 42 but different
     * titles or counts are equal and a HashSet keeps just one of them.
     */
    private int seq;
    /** 1: not clickable, 4: the page shows its title. */
    private int contentStatus;
    /** The article's page. */
    private String content;
    private String pic;
    private int reviews;
    private int likes;
    private int reads;
    private String title;
    private String category;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(int contentStatus) {
        this.contentStatus = contentStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getReads() {
        return reads;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; null or any object that is not a ResultNews is
        // unequal; otherwise only the seq values are compared.
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResultNews)) {
            return false;
        }
        return seq == ((ResultNews) o).seq;
    }

    @Override
    public int hashCode() {
        // Returns seq itself, which keeps it consistent with equals: seq 42 hashes to 42.
        return seq;
    }

    @Override
    public String toString() {
        // Leaves out the picture and the counts of reviews, likes and reads.
        return "ResultNews{seq=" + seq + ", title='" + title + "', category='" + category + "', contentStatus="
                + contentStatus + ", content='" + content + "'}";
    }
}
