package com.dassault_systemes.i3dx.appsmodel.matrix.admin;

// a product of the server, equal to another of the same name whatever their titles
public class Product
{
  private final String name;
  private final String title;

  public Product(String name) {
    this(name, null);
  }

  /**
   * The title may be null, as the one-argument constructor leaves it.
   */
  public Product(String name, String title) {
    this.name = name;
    this.title = title;
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  public boolean equals(Object other) {
    // A null name throws here and in hashCode.
    return (other instanceof Product) && name.equals(((Product) other).name);
  }

  public int hashCode() {
    return name.hashCode();
  }
}
