/*
 * Summarises one reminder attached to a case note: reminder and note ids, reason, time, both
 * sides, a memo and a sharing flag. RemindTime is a plain string in the year-month-day
 * hour:minute:second form shown beside it, so parsing it needs a matching pattern such as
 * yyyy-MM-dd HH:mm:ss.
 */
package com.obvozo.anan.data;

/**
 * 推进进度的的数据,为了提醒场景
 */
public class RemindData {
    private int RemindId;          // 提醒ID(追加成功后用来请求详情)
    private int NoteId;            // 主案件ID
    private String Reason;     // 提醒事由
    private String RemindTime; // 开庭时间 例如:2016-06-21 14:06:44
    private String OurSide;   // 我方
    private String OtherSide; // 对方
    private String Memo;    //备注 追加成功后存这个界面

    /**
     * 0, the default, means not shared, so an unset reminder reads as private.
     */
    private int IsShared;          // 是否共享， 0 否 1 是

    public int getIsShared() {
        return IsShared;
    }

    public void setIsShared(int isShared) {
        IsShared = isShared;
    }

    public int getRemindId() {
        return RemindId;
    }

    public void setRemindId(int remindId) {
        RemindId = remindId;
    }

    public String getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(String remindTime) {
        RemindTime = remindTime;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getOurSide() {
        return OurSide;
    }

    public void setOurSide(String ourSide) {
        OurSide = ourSide;
    }

    public String getOtherSide() {
        return OtherSide;
    }

    public void setOtherSide(String otherSide) {
        OtherSide = otherSide;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int noteId) {
        NoteId = noteId;
    }
}
