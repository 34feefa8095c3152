/*
 * Holds a case note's basic information for lists: ids, note type, the two sides, case type, trial
 * level, court, and int flags for new, shared and pinned. The public id field sits beside the
 * private NoteId, and each has its own accessors, so the two ids are set independently and can
 * differ.
 */
package com.obvozo.anan.data;

/**
 * 办案笔记的数据类，包括基本信息
 */
public class NoteData {
    public int id;
    /**
     * 0, the default, matches none of the three listed types, so an unset note has no type.
     */
    private int NoteType;        // 设置笔记的类型，用在extracurricularbase界面  1代表关联案件 2代表主办案件 3代表协办案件
    private int NoteId; // 笔记ID
    private String OurSide;   // 我方
    private String OtherSide; // 对方
    private String CaseType;   // 案件类型
    private String TrialLevel; // 审级
    /**
     * The flags are ints rather than booleans and read 0 until set, so callers compare them with
     * numbers.
     */
    private int IsNew; // 最近一次是否有查看
    private int IsShared; // 是否共享
    private int IsTop; // 是否置顶
    private String Court;     //审理法院

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNoteType() {
        return NoteType;
    }

    public void setNoteType(int noteType) {
        NoteType = noteType;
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

    public int getIsNew() {
        return IsNew;
    }

    public void setIsNew(int isNew) {
        IsNew = isNew;
    }

    public int getIsShared() {
        return IsShared;
    }

    public void setIsShared(int isShared) {
        IsShared = isShared;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }

    public String getCourt() {
        return Court;
    }

    public void setCourt(String court) {
        Court = court;
    }
}
