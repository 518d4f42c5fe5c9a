/*
 * Parses a pay-order answer. Besides code and msg it keeps the order number and the amount. It
 * also fills one PayReq from the answer's fields and puts the order number in extData. optString
 * turns absent fields into empty strings, and optInt turns them into 0.
 */
package com.privetia.senior.bean;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * A WeChat pay order made by the server: its number and amount, and the request that hands it to
 * WeChat.
 */
public class PayOrderBean extends BaseBean {
    private String orderNumber;
    private int money;
    private PayReq payReq = new PayReq();

    public PayOrderBean(JSONObject json) {
        super(json);
        orderNumber = json.optString("orderNumber");
        money = json.optInt("money");
        payReq.partnerId = json.optString("partnerid");
        payReq.prepayId = json.optString("prepayid");
        payReq.packageValue = json.optString("package");
        payReq.nonceStr = json.optString("noncestr");
        payReq.timeStamp = json.optString("timestamp");
        payReq.sign = json.optString("sign");
        payReq.extData = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getMoney() {
        return money;
    }

    /**
     * appId is not in the answer, so it is set here on the same PayReq each call, and every call
     * returns that one object.
     */
    public PayReq getPayReq(String appId) {
        payReq.appId = appId;
        return payReq;
    }
}
