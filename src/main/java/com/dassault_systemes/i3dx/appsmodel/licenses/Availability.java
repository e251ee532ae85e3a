/*
 * Holds the declared and in-use counts of one licence; the free count is declared minus in use.
 */
package com.dassault_systemes.i3dx.appsmodel.licenses;

public class Availability
{
  int declared;
  int inuse;

  public int getTotal() {
    return declared;
  }

  public int getInuse() {
    return inuse;
  }

  public int getFree() {
    return declared - inuse;
  }
}
