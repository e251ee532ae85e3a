/*
 * Lists the server's products with their titles, one Product for each dumped line. toNames turns a
 * collection of products back into their names. Products are equal by name only, so the map holds
 * at most one entry per name.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.admin.Product;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class ProductUtil
{
  // every product the server holds, each mapped to itself; the later parameters are taken as the
  // callers pass them and change nothing here
  public static Map<Product, Product> fetch(Matrix matrix, String where, boolean expand, boolean cached) throws MatrixException {
    Map<Product, Product> products = new LinkedHashMap<Product, Product>();
    for (String line : MQLCommand.lines(matrix.getContext(), new MQLStatement("list product select name title dump |"))) {
      // A limit of 2 splits only at the first bar, so a title containing bars stays whole; for
      // example "DES|Designer" gives DES and Designer.
      String[] fields = line.split("\\|", 2);
      Product product = new Product(fields[0], fields[1]);
      // For a repeated name the first Product stays as the key, while the value becomes the later
      // one.
      products.put(product, product);
    }
    return products;
  }

  public static List<String> toNames(Collection<Product> products) {
    List<String> names = new ArrayList<String>();
    // Names come in the collection's iteration order.
    for (Product product : products) { names.add(product.getName()); }
    return names;
  }
}
