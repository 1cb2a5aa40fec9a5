/*
 * Declares a public class holding one integer constant set to zero.
 */
package com.pelveria.pay;

public class BR {
  public static final int _all = 0;
}
