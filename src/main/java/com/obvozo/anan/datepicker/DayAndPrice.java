/*
 * Plain mutable holder pairing one calendar date, stored as separate year, month and day integers,
 * with a price string.
 */
package com.obvozo.anan.datepicker;

public class DayAndPrice {
    public int day;
    public int year;
    public int month;
    public String price;


    /**
     * Parameter order differs from field order: price comes first, then year, month, day.
     */
    public DayAndPrice(String price,int year,int month,int day){
        this.price=price;
        this.day=day;
        this.year=year;
        this.month=month;
    }




}
