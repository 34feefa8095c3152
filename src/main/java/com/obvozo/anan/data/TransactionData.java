/*
 * Three-string record with accessors only; Amount is text, not a number, so callers must parse it
 * before any arithmetic and handle null when it was never set.
 */
package com.obvozo.anan.data;

public class TransactionData {

    private String TradingID;
    private String TradName;
    private String Amount;

    public String getTradingID() {
        return TradingID;
    }

    public void setTradingID(String TradingID) {
        this.TradingID = TradingID;
    }

    public String getTradName() {
        return TradName;
    }

    public void setTradName(String TradName) {
        this.TradName = TradName;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }
}
