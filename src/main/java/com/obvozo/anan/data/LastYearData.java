/*
 * Holds one month's figures for last year. It has litigation and non-litigation amounts for both
 * income and expense, their totals and their rates. The amounts are boxed Doubles, so an unset
 * value stays null and must be checked before it is unboxed into arithmetic. In the sample values
 * above, InALL is the sum of the two income parts (10000.01 plus 9000.01 gives 19000.02). OutALL
 * is the negative total of the two expense parts (14000.01 plus 15000.01 gives -29000.02).
 */
package com.obvozo.anan.data;

/**
 * 用获取去年每个月收入、支出总数和比例等数据
 */
public class LastYearData {

    /**
     "Year": 1,
     "LitigationInCome": 10000.01,    诉讼收入
     "NonLitigationInCome": 9000.01,  非诉讼收入
     "LitigationInComeRate": 10000.01,    诉讼收入比例
     "NonLitigationInComeRate": 9000.01,    非诉讼收入比例
     "InALL": 19000.02,   总收入
     "LitigationOut": 14000.01,    诉讼支出
     "NonLitigationOut": 15000.01, 非诉讼支出正数
     "OutALL": -29000.02, 支出总额，负数
     "LitigationOutRate": 10000.01,    诉讼支出比例
     "NonLitigationOutRate": 10000.01  非诉讼支出比例
     */

    int Year;
    Double LitigationInCome;
    Double NonLitigationInCome;
    Double LitigationInComeRate;
    Double NonLitigationInComeRate;
    Double InALL;
    Double LitigationOut;
    Double NonLitigationOut;
    /**
     * Expense parts come in as positive numbers but their total comes in negative. Adding InALL
     * and OutALL therefore gives the net, e.g. 19000.02 plus -29000.02 is about -10000.00.
     */
    Double OutALL;
    Double LitigationOutRate;
    Double NonLitigationOutRate;

    public int getYear() {
        return Year;
    }

    public Double getLitigationInCome() {
        return LitigationInCome;
    }

    public Double getNonLitigationInCome() {
        return NonLitigationInCome;
    }

    public Double getLitigationInComeRate() {
        return LitigationInComeRate;
    }

    public Double getNonLitigationInComeRate() {
        return NonLitigationInComeRate;
    }

    public Double getInALL() {
        return InALL;
    }

    public Double getLitigationOut() {
        return LitigationOut;
    }

    public Double getNonLitigationOut() {
        return NonLitigationOut;
    }

    public Double getOutALL() {
        return OutALL;
    }

    public Double getLitigationOutRate() {
        return LitigationOutRate;
    }

    public Double getNonLitigationOutRate() {
        return NonLitigationOutRate;
    }

    public void setYear(int year) {
        Year = year;
    }

    public void setLitigationInCome(Double litigationInCome) {
        LitigationInCome = litigationInCome;
    }

    public void setNonLitigationInCome(Double nonLitigationInCome) {
        NonLitigationInCome = nonLitigationInCome;
    }

    public void setLitigationInComeRate(Double litigationInComeRate) {
        LitigationInComeRate = litigationInComeRate;
    }

    public void setNonLitigationInComeRate(Double nonLitigationInComeRate) {
        NonLitigationInComeRate = nonLitigationInComeRate;
    }

    public void setInALL(Double inALL) {
        InALL = inALL;
    }

    public void setLitigationOut(Double litigationOut) {
        LitigationOut = litigationOut;
    }

    public void setNonLitigationOut(Double nonLitigationOut) {
        NonLitigationOut = nonLitigationOut;
    }

    public void setOutALL(Double outALL) {
        OutALL = outALL;
    }

    public void setLitigationOutRate(Double litigationOutRate) {
        LitigationOutRate = litigationOutRate;
    }

    public void setNonLitigationOutRate(Double nonLitigationOutRate) {
        NonLitigationOutRate = nonLitigationOutRate;
    }
}
