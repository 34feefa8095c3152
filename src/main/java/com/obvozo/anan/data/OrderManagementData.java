/*
 * One contract in a management list. It holds the id, user, archive, code, type, state and
 * readable state text as strings, plus an int flag for unread messages. The block comment above
 * lists the state codes, e.g. "11" for awaiting the client's signature and "6" for paid. Because
 * OrderState is a string, those codes must be compared as text.
 */
package com.obvozo.anan.data;

/**
 * 合同管理列表数据
 */
public class OrderManagementData {

    /*"OrderId": "3",  合同 id
     "FWUserId": "7", 用户 Id
     "FWArchiveId": "9", 档案 id
     "OrderCode": "MG7716745724070", 合同编号
     "OrderType": "1", 合同类型(服务合同:1,居间合同:2)
     "OrderState": "11" 合同状态(合同创建完成待发送为一般状态,未签约为 4,待客户签约为 11,客户已签约待律所加盖公章为 12,客户已签约待发起支付为 13,客户已签约待支付为 5,客户已支付为 6,已解约为 17)
     */
    String OrderId;
    String FWUserId;
    String FWArchiveId;
    String OrderCode;
    String OrderType;
    String OrderState;
    /**
     * OrderStateStr holds display text for OrderState and is set separately, so the two drift
     * apart if only one is updated.
     */
    String OrderStateStr;

    /**
     * Reads 0, meaning no unread messages, until sethasnew is called.
     */
    int hasnew; // 1 有未读消息 0 无未读消息

    public int gethasnew() {
        return hasnew;
    }

    public void sethasnew(int hasnew) {
        this.hasnew = hasnew;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getFWUserId() {
        return FWUserId;
    }

    public void setFWUserId(String fwUserId) {
        FWUserId = fwUserId;
    }

    public String getFWArchiveId() {
        return FWArchiveId;
    }

    public void setFWArchiveId(String fwArchiveId) {
        FWArchiveId = fwArchiveId;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getOrderType() {
        return OrderType;
    }

    public void setOrderType(String orderType) {
        OrderType = orderType;
    }

    public String getOrderState() {
        return OrderState;
    }

    public void setOrderState(String orderState) {
        OrderState = orderState;
    }

    public String getOrderStateStr() {
        return OrderStateStr;
    }

    public void setOrderStateStr(String orderStateStr) {
        OrderStateStr = orderStateStr;
    }
}
