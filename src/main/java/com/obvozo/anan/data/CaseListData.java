/*
 * Carries one row of five values, NoteId plus four strings. The five-argument constructor sets
 * them all at once, or the setters set them one at a time, and the getters read them back, with no
 * checks or conversion.
 */
package com.obvozo.anan.Data;

/**
 *         接收在案列表界面传递过来的数据并将对应的数据打印到获取的位置的组件
 */

public class CaseListData {

    //序号
    int NoteId;


    //我方
    String OurSide;

    //对方
    String OtherSide;

    //案由
    String CaseType;

    //审级
    String TrialLevel;

    /**
     * After this constructor NoteId is 0 and the four strings are null, so readers see nulls until
     * the setters run.
     */
    public CaseListData() {
    }

    /**
     * Stores each argument as given, in field order, so null or empty strings pass through
     * unchanged.
     */
    public CaseListData(int NoteId, String OurSide, String OtherSide, String CaseType, String TrialLevel) {
        this.NoteId = NoteId;
        this.OurSide = OurSide;
        this.OtherSide = OtherSide;
        this.CaseType = CaseType;
        this.TrialLevel = TrialLevel;
    }


    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int noteId) {
        NoteId = noteId;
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

    public String getCaseType() {
        return CaseType;
    }

    public void setCaseType(String caseType) {
        CaseType = caseType;
    }

    public String getTrialLevel() {
        return TrialLevel;
    }

    public void setTrialLevel(String trialLevel) {
        TrialLevel = trialLevel;
    }
}
