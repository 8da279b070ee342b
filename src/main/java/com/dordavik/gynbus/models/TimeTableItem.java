/*
 * A timetable list entry that is either a header or a row, carrying plain title and content text
 * or, once setHtml is called, styled HTML flagged by isHtml.
 */
package com.dordavik.gynbus.models;

import android.text.Spanned;

public class TimeTableItem {
    /**
     * The possible values of type; items start as rows, and pin() turns them into headers.
     */
    public final static int HEADER = 0, ROW = 1;
    public int type = ROW;
    public boolean isHtml = false;
    private String title = "";
    private String content = "";
    private Spanned html;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void pin() {
        this.type = HEADER;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setHtml(Spanned html) {
        isHtml = true;
        this.html = html;
    }

    public Spanned getHtml() {
        return this.html;
    }
}
