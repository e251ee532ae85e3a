/*
 * Wraps a licence trigram so that licences with the same trigram are equal and hash alike, which
 * makes them usable as map keys.
 */
package com.dassault_systemes.i3dx.appsmodel.licenses;

public class License
{
  private final String trigram;

  public License(String trigram) {
    this.trigram = trigram;
  }

  public String getTrigram() {
    return trigram;
  }

  public boolean equals(Object other) {
    return (other instanceof License) && trigram.equals(((License) other).trigram);
  }

  public int hashCode() {
    return trigram.hashCode();
  }
}
