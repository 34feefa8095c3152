/*
 * One income or expense record for a period, with fields named after the keys listed in the block
 * comment above them. amount is a boxed Double and IsDeleted a boxed Boolean, so either stays null
 * unless it is set, while the int fields default to 0.
 */
package com.obvozo.anan.data;

/**
 * 本正定师事务所每个时间段的总收入，总支出数据
 */
public class CurrentYearData {

    /**
     "AddDate": "2016-09-02", 日期 ,
     "IsDeleted": false, 是否删除
     "amount": 1000.00, 金额
     "id": 3536, 主键 id
     "inorout": 0,收入或支出(0 收入 1 支出)
     "litigationType": 0,诉讼或者非诉讼(0 诉讼收入 1非诉讼收入)(2诉讼支出,3诉某收入)
     "memo": "打网球", 事由
     "noteid": 101, 笔记 id
     "notename": 笔记名称
     "userid": 1,用户id
     "username": 用户名称
     */
    String AddDate;
    Boolean IsDeleted;
    /**
     * Boxed, so a missing amount stays null; unboxing it into a double while it is null throws
     * NullPointerException.
     */
    Double amount;
    int id;
    /**
     * Per the block comment, 0 marks income and 1 marks expense. The type itself does not check
     * the value.
     */
    int inorout;
    /**
     * Codes 0 to 3 separate litigation and non-litigation income and expense as listed above. 0 is
     * also the default, so an unset record looks like litigation income.
     */
    int litigationType;
    String memo;
    int noteid;
    String notename;
    int userid;
    String username;

    public String getAddDate() {
        return AddDate;
    }

    public Boolean getIsDeleted() {
        return IsDeleted;
    }

    public Double getAmount() {
        return amount;
    }

    public int getId() {
        return id;
    }

    public int getInorout() {
        return inorout;
    }

    public int getLitigationType() {
        return litigationType;
    }

    public String getMemo() {
        return memo;
    }

    public int getNoteid() {
        return noteid;
    }

    public String getNotename() {
        return notename;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }

    public void setIsDeleted(Boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInorout(int inorout) {
        this.inorout = inorout;
    }

    public void setLitigationType(int litigationType) {
        this.litigationType = litigationType;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setNoteid(int noteid) {
        this.noteid = noteid;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
