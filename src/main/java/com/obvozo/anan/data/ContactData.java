/*
 * Holds one contact row, either a friend or a group, told apart by the int type. friend, nickname,
 * head and type can be read back; contactid and owner have setters only.
 */
package com.obvozo.anan.data;

/**
 * 联系人（好友或群组）
 */
public class ContactData {

    private int contactid;
    private String friend;
    private String nickname;
    private String head;
    private String owner;
    private int type;

    public void setContactid(int contactid) {
        this.contactid = contactid;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
