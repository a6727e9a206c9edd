/*
 * Holds one integer constant, _all, set to zero.
 */
package com.mitenor;

public class BR {
  public static final int _all = 0;
}
