/*
 * Holds one group announcement, filled through setters. noteid, title and date can be read back;
 * groupid and Memo have setters only.
 */
package com.obvozo.anan.data;

/**
 * 群公告
 */
public class AnnouncementData {

    private int noteid;
    private String groupid;
    private String title;
    private String Memo;
    private String date;

    public int getNoteid() {
        return noteid;
    }

    public void setNoteid(int noteid) {
        this.noteid = noteid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
