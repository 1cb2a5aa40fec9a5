/*
 * Holds one member's fields, each copied with optString from one JSON object. optString puts "" in
 * place of a missing key, so no getter returns null. OutstandingList builds one of these for each
 * element of the "members" array.
 */
package com.pelveria.pay.MemberDetail;

import org.json.JSONObject;

/**
 * One member of the distributor with the figures of its outstanding card.
 */
public class MemberItems {
    private final String id, shop_name, email, mobile, balance, role;
    private final String outstanding, received, debit, refill;

    /**
     * Figures such as balance and outstanding stay as text. A JSON number 150.5 becomes "150.5",
     * so callers must parse it before doing arithmetic.
     */
    public MemberItems(JSONObject member) {
        id = member.optString("id");
        shop_name = member.optString("shop_name");
        email = member.optString("email");
        mobile = member.optString("mobile");
        balance = member.optString("balance");
        role = member.optString("role");
        outstanding = member.optString("outstanding");
        received = member.optString("received");
        debit = member.optString("debit");
        refill = member.optString("refill");
    }

    public String getId() { return id; }
    public String getShop_name() { return shop_name; }
    public String getEmail() { return email; }
    public String getMobile() { return mobile; }
    public String getBalance() { return balance; }
    public String getRole() { return role; }
    public String getOutstanding() { return outstanding; }
    public String getReceived() { return received; }
    public String getDebit() { return debit; }
    public String getRefill() { return refill; }
}
