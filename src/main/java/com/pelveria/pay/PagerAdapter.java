/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelveria.pay;

public class PagerAdapter {
}
