/*
 * Groups case rows under a title for an expandable list. item starts as an empty ArrayList, so
 * getItem returns null only if setItem was given null. childSize is set separately from the list's
 * own size.
 */
package com.obvozo.anan.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联办案列表数据
 */
public class RelatedData {
    private String Title;    // title  。“个人数据” ；“ xxx 的数据”
    public int childSize;//子列表长度
    /*  "item": [ 数据类(RelatedCaseData) */
    private List<RelatedCaseData> item = new ArrayList<>();

    public int getChildSize() {
        return childSize;
    }

    public void setChildSize(int childSize) {
        this.childSize = childSize;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<RelatedCaseData> getItem() {
        return item;
    }

    public void setItem(List<RelatedCaseData> item) {
        this.item = item;
    }

}
