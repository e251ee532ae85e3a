package com.dassault_systemes.i3dx.appsmodel.licenses;

import com.dassault_systemes.i3dx.appsmodel.collections.Assignation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// the licences of one environment, with what is declared of each and what is in use
public class AvailabilityEnvironment
{
  /**
   * One entry per trigram, kept in the order first met, and either hydrate may add entries.
   */
  private final Map<License, Availability> availabilities = new LinkedHashMap<License, Availability>();

  // the figures need nothing of the environment but its licences, so its name is not kept
  public AvailabilityEnvironment(String name) {
  }

  // the declared count of each trigram
  public void hydrate(Map<String, Integer> declarations) {
    for (Map.Entry<String, Integer> declaration : declarations.entrySet()) {
      availability(declaration.getKey()).declared = declaration.getValue();
    }
  }

  // the in-use count of each product, its number of assigned members
  public void hydrate(Assignation assignation) {
    for (Map.Entry<String, List<String>> assigned : assignation.entrySet()) {
      availability(assigned.getKey()).inuse = assigned.getValue().size();
    }
  }

  /**
   * This is the live map, not a copy, so a caller's change shows here.
   */
  public Map<License, Availability> get() {
    return availabilities;
  }

  /**
   * Creates a zeroed entry on first use, so a trigram that is only in use reads 0 declared.
   */
  private Availability availability(String trigram) {
    License license = new License(trigram);
    if (!availabilities.containsKey(license)) { availabilities.put(license, new Availability()); }
    return availabilities.get(license);
  }
}
