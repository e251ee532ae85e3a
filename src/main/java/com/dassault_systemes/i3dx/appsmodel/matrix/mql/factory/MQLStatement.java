/*
 * Each chaining method appends a space and its words to the one shared builder and returns the
 * same statement. Calls must therefore come in the order the command reads, and toString gives the
 * finished text.
 */
package com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory;

// one MQL command text, each call adding its words
public class MQLStatement
{
  private final StringBuilder text;

  public MQLStatement(String text) {
    this.text = new StringBuilder(text);
  }

  /**
   * Puts double quotes around the value as given, so a name such as Computing Environment stays
   * one word; for example Prod becomes "Prod".
   */
  public static String quote(String value) {
    return "\"" + value + "\"";
  }

  /**
   * Every chaining call changes and returns this same object, so a reference kept before a call
   * does not hold the earlier text.
   */
  private MQLStatement append(String words) {
    text.append(' ').append(words);
    return this;
  }

  public MQLStatement expression(String expression) {
    return append("expression " + quote(expression));
  }

  public MQLStatement on() {
    return append("on");
  }

  // the criteria follow "on" with no word of their own
  public MQLStatement criteria() {
    return this;
  }

  public MQLStatement expand(MQLStatement expand) {
    return append(expand.toString());
  }

  public MQLStatement businessobject(MQLStatement businessobject) {
    return append(businessobject.toString());
  }

  public MQLStatement from() {
    return append("from");
  }

  public MQLStatement relationship(String relationship) {
    return append("relationship " + quote(relationship));
  }

  public MQLStatement select(MQLStatement select) {
    return append(select.toString());
  }

  public MQLStatement add(String selectable) {
    return append(quote(selectable));
  }

  public MQLStatement removeOwnership(String project) {
    return append("remove ownership " + quote(project));
  }

  /**
   * The text is already complete once the last word is appended, so build only returns the
   * statement.
   */
  public MQLStatement build() {
    return this;
  }

  public String toString() {
    return text.toString();
  }
}
