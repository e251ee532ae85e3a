/*
 * For the chosen product names, finds which members of an environment are assigned each product.
 * It first reads the environment's Has Members links, then dumps each member's product list.
 */
package com.dassault_systemes.i3dx.appsmodel.util;

import com.dassault_systemes.i3dx.appsmodel.collections.Assignation;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;

public class UserRoleServices
{
  // for each of those products that members of the environment are assigned, those members
  public static Assignation getProducts(Matrix matrix, List<String> productNames, String environmentName) throws MatrixException {
    Assignation assignation = new Assignation();
    for (String member : matrix.getMembers(environmentName)) {
      String assigned = MQLCommand.execute(matrix.getContext(), new MQLStatement("print person " + MQLStatement.quote(member) + " select product dump |"));
      // A member's products arrive joined by bars; for example "DES|SIM" for a member assigned
      // both.
      for (String product : assigned.split("\\|")) {
        if (!productNames.contains(product)) { continue; }
        // A product gets a key only when some member holds it, so unassigned products are absent
        // rather than mapped to an empty list. A member that getMembers lists twice is added
        // twice.
        if (!assignation.containsKey(product)) { assignation.put(product, new ArrayList<String>()); }
        assignation.get(product).add(member);
      }
    }
    return assignation;
  }
}
