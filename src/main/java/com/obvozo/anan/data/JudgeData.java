/*
 * Records one opposing lawyer tied to a case note: row id, note id, name, phone, position and
 * remark, plus JudgeId and Code. The ids are ints that read 0 until set, while the text fields
 * read null.
 */
package com.obvozo.anan.data;

/**
 * 对方律师
 */
public class JudgeData {

    private int Id; //主键 id
    private int NoteId; //案件号
    private String Judge; //对方律师姓名
    private String Tel; //电话
    /**
     * Stored as a string even though Id and NoteId are ints, so this id cannot be compared with
     * those two without conversion.
     */
    private String JudgeId; //律师 ，律师 id（备用，暂时不用）
    private String Position; //职位
    private String Remark;  //备注
    private String Code; //待定，目前没用字段

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int noteId) {
        NoteId = noteId;
    }

    public String getJudge() {
        return Judge;
    }

    public void setJudge(String judge) {
        Judge = judge;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getJudgeId() {
        return JudgeId;
    }

    public void setJudgeId(String judgeId) {
        JudgeId = judgeId;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }
}
