/*
 * Describes one entry in a case-history picture list. It links a detail id to its note and its
 * lawyer, and carries a title, record text and two date strings. IsTop holds 1 or 0, so sorting in
 * descending order by IsTop puts pinned entries first.
 */
package com.obvozo.anan.data;

/**
 * 办案历程图片例表数据
 */
public class HistoryData {

    /*
    图片列表数据
    "DetailId": 1620,    详情ID
          "NoteId": 1779,      笔记ID
          "IsTop": 0,          是否置顶,1代表置顶,0不置顶(之所以是int类型，是方便统计排序)
          "UserName":          律师姓名
          "Title": 图片一,       标题
          "Record": 二,          记录
          "UserId": 86,          律师ID
          "CreateDate": 2015-09-12　　办案经历创建时间
          "AddDate": 2015-09-12　     办案经历时间
     */

    int DetailId;//详情ID
    /**
     * Each int id defaults to 0 until it is set, so 0 is what an unset entry reports.
     */
    int NoteId; // 笔记ID
    int IsTop; // 是否置顶,1代表置顶,0不置顶(之所以是int类型，是方便统计排序

    String UserName; // 律师姓名
    String Title; // 标题
    String Record;// 图片记录(记录)
    int UserId; // 律师ID
    /**
     * Both dates are plain strings. Sorting them as text matches date order only when every value
     * uses the same zero-padded year-month-day form.
     */
    String CreateDate; // 办案经历创建时间
    String AddDate; // 办案经历时间

    public int getDetailId() {
        return DetailId;
    }

    public void setDetailId(int detailId) {
        DetailId = detailId;
    }

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int noteId) {
        NoteId = noteId;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getRecord() {
        return Record;
    }

    public void setRecord(String record) {
        Record = record;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }
}
