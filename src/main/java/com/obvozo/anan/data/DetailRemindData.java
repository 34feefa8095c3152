/*
 * Detail of one reminder: its time, two numeric stage codes, the reason, the address and a memo.
 * The int fields default to 0, which matches none of the codes listed beside FirstNum and SecNum,
 * so 0 can tell an unset stage apart from a chosen one.
 */
package com.obvozo.anan.data;

/**
 * 提醒的详情数据
 */
public class DetailRemindData {
    int RemindId;//需要刷新数据时，用来存储请求返回的提醒ID
    /**
     * Kept as a string; no format is enforced here.
     */
    String RemindTime; //提醒时间
    int FirstNum;  //第几轮开庭 - 1一审 2上诉开庭 3上诉开庭 4申诉开庭 5再审开庭 6执行阶段
    int SecNum;    //第几轮开庭公诉 - 1民事 2刑事 3公诉人
    String Reason; //开庭事由
    String Address;  //地址
    String Memo;  //备注

    public int getRemindId() {
        return RemindId;
    }

    public void setRemindId(int remindId) {
        RemindId = remindId;
    }

    public String getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(String remindTime) {
        RemindTime = remindTime;
    }

    public int getFirstNum() {
        return FirstNum;
    }

    public void setFirstNum(int firstNum) {
        FirstNum = firstNum;
    }

    public int getSecNum() {
        return SecNum;
    }

    public void setSecNum(int secNum) {
        SecNum = secNum;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
}
