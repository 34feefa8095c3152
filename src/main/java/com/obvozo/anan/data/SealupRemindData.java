/*
 * Plain holder for one reminder record: nine text fields and four integer fields, each with a
 * getter and a setter and no validation, parsing or logic between them. Values come back exactly
 * as they were set, so any date format or meaning of the ids is fixed by whoever fills the object.
 */
package com.obvozo.anan.data;

public class SealupRemindData {

    /**
     * Dates are kept as strings, not date types, so sorting or comparing them depends on the text
     * format the caller supplies; unset string fields read back as null.
     */
    private String AddDate;
    private String StartDate;
    private String EndDate;
    private String Proposer;
    private String Transactor;
    private String Address;
    private String OurSide;
    private String OtherSide;
    private String Memo;
    /**
     * The four int fields read back as 0 until set, so a 0 cannot be told from a value never set;
     * IsShared is an int, not a boolean, and nothing here limits its range.
     */
    private int RemindId;
    private int NoteId;
    private int IsShared;
    private int UserId;

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String AddDate) {
        this.AddDate = AddDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public String getProposer() {
        return Proposer;
    }

    public void setProposer(String Proposer) {
        this.Proposer = Proposer;
    }

    public String getTransactor() {
        return Transactor;
    }

    public void setTransactor(String Transactor) {
        this.Transactor = Transactor;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getOurSide() {
        return OurSide;
    }

    public void setOurSide(String OurSide) {
        this.OurSide = OurSide;
    }

    public String getOtherSide() {
        return OtherSide;
    }

    public void setOtherSide(String OtherSide) {
        this.OtherSide = OtherSide;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public int getRemindId() {
        return RemindId;
    }

    public void setRemindId(int RemindId) {
        this.RemindId = RemindId;
    }

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int NoteId) {
        this.NoteId = NoteId;
    }

    public int getIsShared() {
        return IsShared;
    }

    public void setIsShared(int IsShared) {
        this.IsShared = IsShared;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }
}
