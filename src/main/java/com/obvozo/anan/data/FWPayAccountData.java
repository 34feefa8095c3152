/*
 * Holds one payment account from a list: its id, the archive it belongs to, an account type code
 * with its display name, the holder name, the bank, the account number and a remark. Every field,
 * ids included, is a String, so comparing ids needs equals rather than ==, and any numeric use
 * needs parsing.
 */
package com.obvozo.anan.data;

/**
 * 新版律事律哥支付宝列表
 * "RMBAccountId": "3",支付宝ID
 "FWArchiveId": "4",档案ID
 "AccountType": "2", 账户类型
 "AccountTypeStr": "测试", 账户类型名称
 "AccountName": "22", 账户名称
 "Bank": "23", 账户所属的银行
 "Account": "2332323",账户
 "Remark": "23232"备注
 */
public class FWPayAccountData {

    String RMBAccountId;
    String FWArchiveId;
    /**
     * AccountType carries the code and AccountTypeStr the readable name. The two are set
     * separately, so nothing keeps them in step.
     */
    String AccountType;
    String AccountTypeStr;
    String AccountName;
    String Bank;
    /**
     * Stored as a string, so leading zeros and long runs of digits stay unchanged.
     */
    String Account;
    String Remark;

    public String getRMBAccountId() {
        return RMBAccountId;
    }

    public void setRMBAccountId(String rmbAccountId) {
        RMBAccountId = rmbAccountId;
    }

    public String getFWArchiveId() {
        return FWArchiveId;
    }

    public void setFWArchiveId(String fwArchiveId) {
        FWArchiveId = fwArchiveId;
    }

    public String getAccountType() {
        return AccountType;
    }

    public void setAccountType(String accountType) {
        AccountType = accountType;
    }

    public String getAccountTypeStr() {
        return AccountTypeStr;
    }

    public void setAccountTypeStr(String accountTypeStr) {
        AccountTypeStr = accountTypeStr;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
