package com.obvozo.anan.data;

/**
 * 关联关办案的联表详情数据
 */
public class RelatedCaseData {
    private int NoteId;// 笔记ID
    private String Litigant; //当事人名称（拼接 OSName）
    private String Status;   //状态
    /**
     * Amount is text joined from several values, so it is not numeric and may be empty, as in the
     * sample.
     */
    private String Amount;    //金额(拼接 ShowAmount)
    private String Contractor;  //承接人
    private String lawyer; // 保存律师列表中来源哪个律师
    /**
     * Here 0 means yes and 1 means no, the reverse of the usual flag sense, and an unset field
     * reads 0, which means yes.
     */
    private int Isseft;// 代表自己 0 是或 1 否

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    /**
     * Field order has no effect in Java, so IDCard can sit below its accessors.
     */
    private String IDCard; // 当事人身份证

    /*"Isseft": 0, //自主创建， 0 是 1 否(为 0 时需考虑是不是律师自己创建)
      "NoteId": 1485, //笔记 ID
      "Litigant": //当事人名称 (拼接 OSName)
      "Status": "庭审后", //状态
      "Amount": "", //金额 (拼接 ShowAmount)
      "Contractor": "" //承接人 */

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int noteId) {
        NoteId = noteId;
    }

    public String getLitigant() {
        return Litigant;
    }

    public void setLitigant(String litigant) {
        Litigant = litigant;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getContractor() {
        return Contractor;
    }

    public void setContractor(String contractor) {
        Contractor = contractor;
    }

    public String getLawyer() {
        return lawyer;
    }

    public void setLawyer(String lawyer) {
        this.lawyer = lawyer;
    }

    public int getIsseft() {
        return Isseft;
    }

    public void setIsseft(int isseft) {
        Isseft = isseft;
    }
}
