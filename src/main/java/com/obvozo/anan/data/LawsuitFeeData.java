package com.obvozo.anan.data;

/**
 * 诉讼费计算
 */
public class LawsuitFeeData {

    //A3 Code	代码	文本	3
    //A3 PayFee	当事人应付诉讼费	数字	18
    //A4 HighPayFee	情况紧急时应付诉讼费	数字	18
    String Code;
    /**
     * Fees are longs, so they hold whole units only; a fractional fee cannot be stored here.
     */
    long PayFee;
    long HighPayFee;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public long getPayFee() {
        return PayFee;
    }

    public void setPayFee(long payFee) {
        PayFee = payFee;
    }

    public long getHighPayFee() {
        return HighPayFee;
    }

    public void setHighPayFee(long highPayFee) {
        HighPayFee = highPayFee;
    }
}
