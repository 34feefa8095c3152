/*
 * Holds one search hit, either a member or a group, told apart by type. isfriend is an int flag
 * passed through as is, and every field has both a getter and a setter.
 */
package com.obvozo.anan.data;

/**
 * 搜索到的会员或群组
 */
public class SearchContactData {

    private int type;
    private String id;
    private String name;
    private String head;
    private int isfriend;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }
}
