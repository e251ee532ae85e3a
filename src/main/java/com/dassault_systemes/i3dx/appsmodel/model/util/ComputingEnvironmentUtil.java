/*
 * Reads every Computing Environment from the server with one dumped temp query. toMap turns that
 * list into a map keyed by name, and filter narrows the map to one type. Both maps keep the order
 * of the query.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class ComputingEnvironmentUtil
{
  public static List<ComputingEnvironment> fetchAll(Matrix matrix) throws MatrixException {
    List<ComputingEnvironment> environments = new ArrayList<ComputingEnvironment>();
    MQLStatement query = new MQLStatement("temp query businessobject \"Computing Environment\" * * select \"attribute[Environment Type]\" \"attribute[Linked Environment]\" dump |");
    for (String line : MQLCommand.lines(matrix.getContext(), query)) {
      // type|name|revision|environment type|linked environment
      String[] fields = line.split("\\|", -1);
      // The -1 limit keeps an empty trailing field, so an environment linked to nothing still gets
      // an empty fields[4]. valueOf throws IllegalArgumentException for any environment type other
      // than Platform or WU.
      environments.add(new ComputingEnvironment(fields[1], fields[2], ComputingEnvironment.Type.valueOf(fields[3]), fields[4]));
    }
    return environments;
  }

  public static Map<String, ComputingEnvironment> toMap(List<ComputingEnvironment> environments) {
    Map<String, ComputingEnvironment> map = new LinkedHashMap<String, ComputingEnvironment>();
    // A later environment overwrites an earlier one of the same name; for example, two revisions
    // of Prod leave only the one queried last.
    for (ComputingEnvironment ce : environments) { map.put(ce.getName(), ce); }
    return map;
  }

  public static Map<String, ComputingEnvironment> filter(Map<String, ComputingEnvironment> environments, ComputingEnvironment.Type type) {
    Map<String, ComputingEnvironment> filtered = new LinkedHashMap<String, ComputingEnvironment>();
    for (Map.Entry<String, ComputingEnvironment> entry : environments.entrySet()) {
      // Type is compared by enum identity, and entries keep their incoming order.
      if (entry.getValue().getType() == type) { filtered.put(entry.getKey(), entry.getValue()); }
    }
    return filtered;
  }
}
