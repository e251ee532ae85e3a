/*
 * Reads and changes persons on the server through MQL. It can list the names of all persons, read
 * one named property of a person as dumped text, or remove that property.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.model.Person;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;

public class PersonUtil
{
  public static List<Person> fetchAll(Matrix matrix) throws MatrixException {
    List<Person> persons = new ArrayList<Person>();
    // Each non-empty output line of list person is taken as one person's name.
    for (String name : MQLCommand.lines(matrix.getContext(), new MQLStatement("list person"))) { persons.add(new Person(name)); }
    return persons;
  }

  // empty when the person has no such property
  public static String getPropertyValue(Matrix matrix, Person person, String name) throws MatrixException {
    // The selectable is quoted whole; for example the name preference_WHEREUSED gives
    // "property[preference_WHEREUSED].value".
    String select = MQLStatement.quote("property[" + name + "].value");
    return MQLCommand.execute(matrix.getContext(), new MQLStatement("print person " + MQLStatement.quote(person.getName()) + " select " + select + " dump"));
  }

  public static void deletePropertyValue(Matrix matrix, Person person, String name) throws MatrixException {
    // Removes the property by name, whatever its value.
    MQLCommand.execute(matrix.getContext(), new MQLStatement("modify person " + MQLStatement.quote(person.getName()) + " remove property " + MQLStatement.quote(name)));
  }
}
