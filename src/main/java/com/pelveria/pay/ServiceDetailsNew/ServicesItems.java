package com.pelveria.pay.ServiceDetailsNew;

/** A service category of check-balance's recharge_badge: its id, title and data (the tiles, as JSON text). */
public class ServicesItems {
    public String id;
    public String name;
    public String data;
}
