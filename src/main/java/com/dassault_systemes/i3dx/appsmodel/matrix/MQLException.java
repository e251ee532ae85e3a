/*
 * Checked exception that carries the message of a refused MQL command.
 */
package com.dassault_systemes.i3dx.appsmodel.matrix;

public class MQLException extends Exception
{
  public MQLException(String message) {
    super(message);
  }
}
