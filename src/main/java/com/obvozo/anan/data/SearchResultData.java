/*
 * Holds one search result row in which every field has a getter and a setter. type sorts the hit
 * into a category, while owners and rids are kept as raw strings.
 */
package com.obvozo.anan.data;

/**
 * 搜索结果：type 0 自己的案件，1 与我方相关，2、3 其他
 */
public class SearchResultData {
    private int id;
    private String CaseType;
    private int type;
    private String Title;
    private String owners;
    private String rids;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCaseType() {
        return CaseType;
    }

    public void setCaseType(String caseType) {
        // The capitalised fields are assigned without this because the parameter names differ from
        // them in case.
        CaseType = caseType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getOwners() {
        return owners;
    }

    public void setOwners(String owners) {
        this.owners = owners;
    }

    public String getRids() {
        return rids;
    }

    public void setRids(String rids) {
        this.rids = rids;
    }
}
