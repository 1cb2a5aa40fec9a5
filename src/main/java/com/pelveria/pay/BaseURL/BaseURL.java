/*
 * Holds two public, mutable static base address strings with identical values.
 */
package com.pelveria.pay.BaseURL;

public class BaseURL {
    public  static String BASEURL = "https://payments.example/";

    public static String BASEURL_B2C = "https://payments.example/";

}
