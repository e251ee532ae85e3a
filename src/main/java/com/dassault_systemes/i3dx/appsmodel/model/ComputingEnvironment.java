/*
 * Describes one Computing Environment business object by its name, its revision and whether it is
 * a platform or a work unit, together with the work unit that a platform links to. Only the
 * display name can change after construction. toString gives the name.
 */
package com.dassault_systemes.i3dx.appsmodel.model;

public class ComputingEnvironment
{
  public enum Type { Platform, WU }

  private final String name;
  private final String revision;
  private final Type type;
  // the name of the work unit a platform links to, or empty
  private final String linkedEnvironment;
  private String displayName;

  public ComputingEnvironment(String name, String revision, Type type, String linkedEnvironment) {
    this.name = name;
    this.revision = revision;
    this.type = type;
    this.linkedEnvironment = linkedEnvironment;
  }

  public String getName() {
    return name;
  }

  public String getRevision() {
    return revision;
  }

  public Type getType() {
    return type;
  }

  public boolean isPlatform() {
    return type == Type.Platform;
  }

  public String getLinkedEnvironment() {
    return linkedEnvironment;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String toString() {
    return name;
  }
}
