/*
 * Holds one provider entry as ten strings, filled either through the ten-argument constructor or
 * field by field through the setters. The fields have package access, so classes in this package
 * can read or write them without the accessors, and the accessors add no checks.
 */
package com.obvozo.anan.data;

public class ServiceProviderData {

    /**
     * Score, the two average times and the three prices are kept as text, so this class never
     * parses them; code that sorts or adds them must convert them itself and cope with null.
     */
    String FWArchiveId;
    String Company;
    String Photo;
    String Score;
    String AVGVerifyTime;
    String AVGCompleteTime;
    String FeeScale;
    String OrderPrice;
    String InvoiceOrderPrice;
    String BusynessState;

    /**
     * Leaves every field null, for callers that fill the object through the setters.
     */
    public ServiceProviderData(){

    }
    /**
     * Arguments are assigned in the order the fields are declared; only the last parameter has the
     * same name as its field, which is why that one assignment needs this.
     */
    public ServiceProviderData(String fWArchiveId, String company, String photo, String score, String aVGVerifyTime, String aVGCompleteTime,String feeScale, String orderPrice, String invoiceOrderPrice,String BusynessState) {
        FWArchiveId = fWArchiveId;
        Company = company;
        Photo = photo;
        Score = score;
        AVGVerifyTime = aVGVerifyTime;
        AVGCompleteTime = aVGCompleteTime;
        FeeScale = feeScale;
        OrderPrice = orderPrice;
        InvoiceOrderPrice = invoiceOrderPrice;
        this.BusynessState = BusynessState;
    }

    public String getFWArchiveId() {
        return FWArchiveId;
    }

    public void setFWArchiveId(String FWArchiveId) {
        this.FWArchiveId = FWArchiveId;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String Company) {
        this.Company = Company;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String Photo) {
        this.Photo = Photo;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String Score) {
        this.Score = Score;
    }

    public String getAVGVerifyTime() {
        return AVGVerifyTime;
    }

    public void setAVGVerifyTime(String AVGVerifyTime) {
        this.AVGVerifyTime = AVGVerifyTime;
    }

    public String getAVGCompleteTime() {
        return AVGCompleteTime;
    }

    public void setAVGCompleteTime(String AVGCompleteTime) {
        this.AVGCompleteTime = AVGCompleteTime;
    }

    public String getFeeScale() {
        return FeeScale;
    }

    public void setFeeScale(String FeeScale) {
        this.FeeScale = FeeScale;
    }

    public String getOrderPrice() {
        return OrderPrice;
    }

    public void setOrderPrice(String OrderPrice) {
        this.OrderPrice = OrderPrice;
    }

    public String getInvoiceOrderPrice() {
        return InvoiceOrderPrice;
    }

    public void setInvoiceOrderPrice(String InvoiceOrderPrice) {
        this.InvoiceOrderPrice = InvoiceOrderPrice;
    }

    public String getBusynessState() {
        return BusynessState;
    }

    public void setBusynessState(String busynessState) {
        BusynessState = busynessState;
    }
}
