/*
 * Groups one year's consumption and salary figures together with a start time and an end time. All
 * of them are stored as strings, so any arithmetic needs the caller to parse them, and a null or
 * blank value must be handled there.
 */
package com.obvozo.anan.data;

public class ConsumeData {
    String Year;//标题
    String StartTime;//开始时间
    String EndTime;//结束时间
    /**
     * Town and rural consumption are separate string fields with independent setters. Nothing here
     * checks that they belong to the same period as StartTime and EndTime.
     */
    String TownerConsume;//城镇消费
    String TruralConsume;//乡村消费
    String AvgSalary;//在职人员平均年薪

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getTownerConsume() {
        return TownerConsume;
    }

    public void setTownerConsume(String townerConsume) {
        TownerConsume = townerConsume;
    }

    public String getTruralConsume() {
        return TruralConsume;
    }

    public void setTruralConsume(String truralConsume) {
        TruralConsume = truralConsume;
    }

    public String getAvgSalary() {
        return AvgSalary;
    }

    public void setAvgSalary(String avgSalary) {
        AvgSalary = avgSalary;
    }
}
