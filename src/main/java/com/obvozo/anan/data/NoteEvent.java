package com.obvozo.anan.data;

/**
 * 笔记排序事件：sort 为 asc 参数（0降序，1升序），sortType 为 "name" 或 "time"
 */
public class NoteEvent {
    private int sort;
    private String sortType;

    public NoteEvent(int sort, String sortType) {
        this.sort = sort;
        this.sortType = sortType;
    }

    public int getSort() {
        return sort;
    }

    public String getSortType() {
        return sortType;
    }
}
