/*
 * Describes one party in a case list: party id, person id and name, litigation status, personal
 * details, contact data and organization fields. IDCard may hold either kind of number named
 * beside it. Short tells which kind of party this is, so check Short before treating IDCard, Legal
 * or OrgCode as meaningful.
 */
package com.obvozo.anan.data;

/**
 * 当事人列表数据实体类
 */

public class LitigantData {
    /**
     * Both ids are ints and read 0 until set, so an id of 0 cannot be told apart from a missing
     * id.
     */
    int OSID;//当事人ID
    int PID;  //人员ID
    String PName;//人员姓名
    String LitigationStatus;//诉讼地位
    String Sex;//性别
    String Nation;//民族
    String Address;//地址
    String IDCard;//身份证号 / 营业执照号
    String Phone;//电话
    String PType;//人员类型
    String Legal;//法人
    String OrgCode;//机构代码
    /**
     * Held as a string, so comparisons must use the text "1" and "2", not the ints 1 and 2.
     */
    String Short;//类别 1个人，2公司
    /**
     * Contacts is a separate field from Phone, and nothing here fills one from the other.
     */
    String Contacts;//联系人

    public int getOSID() {
        return OSID;
    }

    public void setOSID(int OSID) {
        this.OSID = OSID;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public String getPName() {
        return PName;
    }

    public void setPName(String PName) {
        this.PName = PName;
    }

    public String getLitigationStatus() {
        return LitigationStatus;
    }

    public void setLitigationStatus(String litigationStatus) {
        LitigationStatus = litigationStatus;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getNation() {
        return Nation;
    }

    public void setNation(String nation) {
        Nation = nation;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPType() {
        return PType;
    }

    public void setPType(String PType) {
        this.PType = PType;
    }

    public String getLegal() {
        return Legal;
    }

    public void setLegal(String legal) {
        Legal = legal;
    }

    public String getOrgCode() {
        return OrgCode;
    }

    public void setOrgCode(String orgCode) {
        OrgCode = orgCode;
    }

    public String getShort() {
        return Short;
    }

    public void setShort(String aShort) {
        Short = aShort;
    }

    public String getContacts() {
        return Contacts;
    }

    public void setContacts(String contacts) {
        Contacts = contacts;
    }
}
