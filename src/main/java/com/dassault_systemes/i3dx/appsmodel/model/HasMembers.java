package com.dassault_systemes.i3dx.appsmodel.model;

// the link from an environment to one of its members, with the member's role when one is set
public class HasMembers
{
  /**
   * The names are sent as they stand in the connect command, so renaming one changes the stored
   * role.
   */
  public enum Role { ADMIN, MEMBRE, DENIED }

  private final Person person;
  private final ComputingEnvironment environment;
  /**
   * Null means no role, and connect then sends none.
   */
  private Role role;

  public HasMembers(Person person, ComputingEnvironment environment) {
    this.person = person;
    this.environment = environment;
  }

  public Person getPerson() {
    return person;
  }

  public ComputingEnvironment getEnvironment() {
    return environment;
  }

  public Role getRole() {
    return role;
  }

  public void setRole(Role role) {
    this.role = role;
  }
}
