/*
 * Text for a dialog: its title, its content and the captions of the left and right buttons, set
 * and read through plain accessors. Unlike the other beans it is not Serializable, so it cannot be
 * put into an Intent as a Serializable extra.
 */
package com.renledex.xiangshui.common.bean;

/**
 * 对话框显示内容（标题、内容、左右按钮文字）
 */
public class DialogBean {

    private String title;
    private String content;
    private String btnLeftName;
    private String btnRightName;

    /**
     * Every field stays null until its setter is called.
     */
    public DialogBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBtnLeftName() {
        return btnLeftName;
    }

    public void setBtnLeftName(String btnLeftName) {
        this.btnLeftName = btnLeftName;
    }

    public String getBtnRightName() {
        return btnRightName;
    }

    public void setBtnRightName(String btnRightName) {
        this.btnRightName = btnRightName;
    }

    @Override
    public String toString() {
        return "DialogBean{title=" + title + ",content=" + content + ",left=" + btnLeftName + ",right=" + btnRightName + "}";
    }
}
