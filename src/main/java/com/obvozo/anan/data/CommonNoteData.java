/*
 * Carries a note's id and its four case-summary strings from one screen to the next after a note
 * is added. Every field starts at its Java default, so NoteId reads 0 and each string reads null
 * until its setter is called.
 */
package com.obvozo.anan.data;

/**
 * 添加笔记之后的数据传递
 */
public class CommonNoteData {
    int NoteId; //笔记ID

    String OurSide;   // 我方
    String OtherSide; // 对方
    String CaseType;   // 案件类型
    String TrialLevel; // 审级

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
