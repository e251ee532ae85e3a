// stand-in for the database server: an in-memory store of business objects, persons and products,
// an interpreter for the MQL commands that the two programs and their input scripts send, and a
// main that runs a script of such commands, each ended by ";", from standard input
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class Server
{
  // links are kept as relationship, person and role
  private static class BusinessObject
  {
    String type, name, revision;
    Map<String, String> attributes = new LinkedHashMap<String, String>();
    Map<String, String> ownerships = new LinkedHashMap<String, String>();
    List<String[]> links = new ArrayList<String[]>();
  }

  private static class Person
  {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    List<String> products = new ArrayList<String>();
  }

  private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

  private final List<BusinessObject> businessobjects = new ArrayList<BusinessObject>();
  private final Map<String, Person> persons = new LinkedHashMap<String, Person>();
  // product name to title
  private final Map<String, String> products = new LinkedHashMap<String, String>();

  public static void main(String[] args) throws Exception {
    run(new Context(), new Scanner(System.in, "UTF-8"));
  }

  // runs each command of the script and prints its output; "execute program NAME ARG..." calls
  // the mxMain of NAME_mxJPO
  public static void run(Context context, Scanner script) throws Exception {
    script.useDelimiter(";");
    while (script.hasNext()) {
      String command = script.next().trim();
      List<String> words = words(command);
      if (command.startsWith("execute program ")) {
        Object program = Class.forName(words.get(2) + "_mxJPO").newInstance();
        program.getClass().getMethod("mxMain", Context.class, String[].class)
               .invoke(program, context, words.subList(3, words.size()).toArray(new String[0]));
      } else if (!command.isEmpty()) {
        String output = context.execute(command);
        if (!output.isEmpty()) { System.out.println(output); }
      }
    }
  }

  String execute(String command) throws MatrixException {
    List<String> w = words(command);
    try {
      String verb = w.get(0) + " " + w.get(1);
      if (verb.equals("add businessobject")) {
        // A duplicate type, name and revision is accepted here, whereas the real server refuses
        // it.
        BusinessObject bo = new BusinessObject();
        bo.type = w.get(2);
        bo.name = w.get(3);
        bo.revision = w.get(4);
        businessobjects.add(bo);
        return modify(bo, w);
      }
      if (verb.equals("modify businessobject")) { return modify(one(w, 1), w); }
      if (verb.equals("temp query")) { return query(w); }
      if (verb.equals("expand businessobject")) { return join(links(w, 1), "\n"); }
      if (verb.equals("evaluate expression") && w.get(2).equals("count TRUE")) { return String.valueOf(links(w, 5).size()); }
      if (verb.equals("connect businessobject")) {
        person(w.get(8));
        one(w, 1).links.add(new String[] { w.get(6), w.get(8), w.size() > 10 ? w.get(10) : "" });
        return "";
      }
      // An existing person is silently replaced here, whereas the real server refuses the
      // duplicate.
      if (verb.equals("add person")) { persons.put(w.get(2), new Person()); return ""; }
      if (verb.equals("modify person")) { return modify(person(w.get(2)), w); }
      if (verb.equals("list person")) { return join(persons.keySet(), "\n"); }
      if (verb.equals("print person")) {
        Person person = person(w.get(2));
        if (w.get(4).equals("product")) { return join(person.products, "|"); }
        return value(person.properties, w.get(4).replaceAll("^property\\[(.*)\\]\\.value$", "$1"));
      }
      if (verb.equals("add product")) { products.put(w.get(2), w.get(4)); return ""; }
      if (verb.equals("list product")) {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, String> product : products.entrySet()) { lines.add(product.getKey() + "|" + product.getValue()); }
        return join(lines, "\n");
      }
    } catch (IndexOutOfBoundsException e) {
      throw new MatrixException("Incomplete command: " + command);
    }
    throw new MatrixException("Unknown command: " + command);
  }

  // words from the sixth: "add ownership PROJECT as ACCESS", "remove ownership PROJECT", or an
  // attribute and its value
  private String modify(BusinessObject bo, List<String> w) {
    for (int i = 5; i < w.size(); i += 2) {
      if (w.get(i).equals("add")) { bo.ownerships.put(w.get(i + 2), w.get(i + 4)); i += 3; }
      else if (w.get(i).equals("remove")) { bo.ownerships.remove(w.get(i + 2)); i += 1; }
      else { bo.attributes.put(w.get(i), w.get(i + 1)); }
    }
    return "";
  }

  // words from the fourth: "add property NAME value VALUE", "remove property NAME" or
  // "add product NAME"
  private String modify(Person person, List<String> w) {
    for (int i = 3; i < w.size(); i += 3) {
      if (w.get(i + 1).equals("product")) { person.products.add(w.get(i + 2)); }
      else if (w.get(i).equals("add")) { person.properties.put(w.get(i + 2), w.get(i + 4)); i += 2; }
      else { person.properties.remove(w.get(i + 2)); }
    }
    return "";
  }

  // per business object a header and a "SELECTABLE = VALUE" line for each value, or with
  // "dump |" one line of its type, name, revision and values
  private String query(List<String> w) {
    boolean dump = w.get(w.size() - 2).equals("dump");
    List<String> lines = new ArrayList<String>();
    for (BusinessObject bo : find(w, 2)) {
      String line = dump ? bo.type + "|" + bo.name + "|" + bo.revision : "businessobject " + bo.type + " " + bo.name + " " + bo.revision;
      for (String select : w.subList(7, w.size() - (dump ? 2 : 0))) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (select.equals("ownership.access")) {
          for (Map.Entry<String, String> ownership : bo.ownerships.entrySet()) { values.put("ownership[-|" + ownership.getKey() + "|].access", ownership.getValue()); }
        } else {
          values.put(select, value(bo.attributes, select.replaceAll("^attribute\\[(.*)\\]$", "$1")));
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
          line += dump ? "|" + value.getValue() : "\n    " + value.getKey() + " = " + value.getValue();
        }
      }
      lines.add(line);
    }
    return join(lines, "\n");
  }

  // "NAME|PERSON|ROLE" for each link of the business objects named after word at, along the
  // relationship named six words later
  private List<String> links(List<String> w, int at) {
    List<String> lines = new ArrayList<String>();
    for (BusinessObject bo : find(w, at)) {
      for (String[] link : bo.links) {
        if (link[0].equals(w.get(at + 6))) { lines.add(bo.name + "|" + link[1] + "|" + link[2]); }
      }
    }
    return lines;
  }

  // the business objects whose type, name and revision follow word at, "*" matching any
  private List<BusinessObject> find(List<String> w, int at) {
    List<BusinessObject> found = new ArrayList<BusinessObject>();
    for (BusinessObject bo : businessobjects) {
      String[] keys = { bo.type, bo.name, bo.revision };
      boolean match = true;
      for (int i = 0; i < 3; i++) { match &= w.get(at + 1 + i).equals("*") || w.get(at + 1 + i).equals(keys[i]); }
      if (match) { found.add(bo); }
    }
    return found;
  }

  private BusinessObject one(List<String> w, int at) throws MatrixException {
    List<BusinessObject> found = find(w, at);
    if (found.isEmpty()) { throw new MatrixException("No business object " + w.subList(at + 1, at + 4)); }
    return found.get(0);
  }

  private Person person(String name) throws MatrixException {
    if (!persons.containsKey(name)) { throw new MatrixException("No person " + name); }
    return persons.get(name);
  }

  private static String value(Map<String, String> values, String key) {
    return values.containsKey(key) ? values.get(key) : "";
  }

  private static String join(Iterable<String> parts, String separator) {
    StringBuilder text = new StringBuilder();
    for (String part : parts) { text.append(separator).append(part); }
    return text.length() == 0 ? "" : text.substring(separator.length());
  }

  private static List<String> words(String command) {
    List<String> words = new ArrayList<String>();
    Matcher matcher = WORD.matcher(command);
    while (matcher.find()) { words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2)); }
    return words;
  }
}
