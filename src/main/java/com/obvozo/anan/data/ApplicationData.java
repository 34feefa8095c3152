/*
 * Holds one application or notice entry between two users, filled field by field through setters.
 * type and status are plain ints whose meaning is decided by the code that reads them. to and
 * groupId can be set but have no getter here.
 */
package com.obvozo.anan.data;

/**
 * 申请与通知
 */
public class ApplicationData {

    private int noticeId;
    private String from;
    private String to;
    private String reason;
    private int type;
    private int status;
    private int groupId;

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
