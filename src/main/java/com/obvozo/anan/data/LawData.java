/*
 * Holds one law firm found by a region search. Only groupid and name have getters. owner, head,
 * type, Province, City, Address and desc can be set but are not readable through this class.
 */
package com.obvozo.anan.data;

/**
 * 按地区检索到的律师事务所（群）
 */
public class LawData {

    private String groupid;
    private String name;
    private String owner;
    private String head;
    private int type;
    private String Province;
    private String City;
    private String Address;
    private String desc;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
