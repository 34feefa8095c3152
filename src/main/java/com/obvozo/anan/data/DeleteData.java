/*
 * Stores five values, NoteId and four strings, behind getters and setters. It has an empty
 * constructor and a five-argument constructor, and no logic beyond storing and returning the
 * values.
 */
package com.obvozo.anan.Data;

/**
 *         删除分享案件
 */

public class DeleteData {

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

    public DeleteData() {
    }

    /**
     * No argument is checked, so a repeated NoteId or a null string is accepted as is.
     */
    public DeleteData(int NoteId, String OurSide, String OtherSide, String CaseType, String TrialLevel) {
        this.NoteId = NoteId;
        this.OurSide = OurSide;
        this.OtherSide = OtherSide;
        this.CaseType = CaseType;
        this.TrialLevel = TrialLevel;
    }


    /**
     * equals is not overridden, so two instances with the same values still compare unequal;
     * matching by value means comparing fields such as getNoteId() directly.
     */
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
