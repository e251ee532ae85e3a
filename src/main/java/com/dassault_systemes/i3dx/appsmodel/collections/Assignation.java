package com.dassault_systemes.i3dx.appsmodel.collections;

import java.util.LinkedHashMap;
import java.util.List;

// product name to the members of one environment that are assigned to it
public class Assignation extends LinkedHashMap<String, List<String>>
{
  /**
   * LinkedHashMap is Serializable, so this subclass declares a fixed version id.
   */
  private static final long serialVersionUID = 1L;
}
