/*
 * A person on the server, known only by name.
 */
package com.dassault_systemes.i3dx.appsmodel.model;

public class Person
{
  private final String name;

  public Person(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
