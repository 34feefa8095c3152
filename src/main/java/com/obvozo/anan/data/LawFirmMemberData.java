/*
 * Holds one group member. The user name, head and real name can be read back, while gmId and
 * groupid are settable only.
 */
package com.obvozo.anan.data;

/**
 * 群成员
 */
public class LawFirmMemberData {

    private int gmId;
    private String groupid;
    private String userName;
    private String head;
    private String Realname;

    public void setGmId(int gmId) {
        this.gmId = gmId;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getRealname() {
        return Realname;
    }

    public void setRealname(String Realname) {
        this.Realname = Realname;
    }
}
