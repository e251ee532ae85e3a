package com.dassault_systemes.i3dx.appsmodel.licenses;

import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

// the licence server, read at the address of the system property dsls.url followed by the
// environment's name, as lines of trigram and quantity ("#" starts a comment line)
public class DSLSApi
{
  public static Map<String, Integer> environment(Matrix matrix, String environmentName) throws IOException {
    Map<String, Integer> declarations = new LinkedHashMap<String, Integer>();
    // With dsls.url unset the address begins with "null", and URL throws MalformedURLException,
    // which is an IOException.
    URL url = new URL(System.getProperty("dsls.url") + environmentName);
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] fields = line.trim().split("\\s+");
        // Lines with another count of fields are skipped, a non-numeric quantity throws
        // NumberFormatException, and a repeated trigram keeps its last quantity.
        if (!line.startsWith("#") && fields.length == 2) { declarations.put(fields[0], Integer.valueOf(fields[1])); }
      }
    }
    return declarations;
  }
}
