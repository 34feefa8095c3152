/*
 * Holds one record of five values, an int NoteId and four strings. Callers fill it through the
 * five-argument constructor, or through the empty constructor and then the setters, and read it
 * back through the getters; nothing is checked or derived.
 */
package com.obvozo.anan.data;

/**
 *         已经归档类
 */

public class ArchivedData {
    /**
     * Fields are package-private, so code in the same package can read or change them without
     * going through the setters.
     */
    int NoteId;
    String OurSide;
    String OtherSide;
    String CaseType;
    String TrialLevel;

    /**
     * Leaves NoteId at 0 and every string field null until a setter is called.
     */
    public ArchivedData() {
    }

    public ArchivedData(int NoteId, String OurSide, String OtherSide, String CaseType, String TrialLevel) {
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
