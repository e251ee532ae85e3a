/*
 * Wraps one database Context to open and commit its transactions and to run the MQL that reads and
 * writes Has Members links and environment display names. Callers begin a transaction, act through
 * the other methods, then commit. commit signals a failed commit by throwing, while
 * commitWithCheck returns false instead.
 */
package com.dassault_systemes.i3dx.appsmodel.matrix;

import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLFactory;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Matrix
{
  private final Context context;

  public Matrix(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  /**
   * false asks for a transaction that does not update.
   */
  public void beginTransactionReadOnly() {
    context.start(false);
  }

  public void beginTransactionReadWrite() {
    context.start(true);
  }

  public void commit() throws MatrixException {
    context.commit();
  }

  public boolean commitWithCheck() {
    return context.commitWithCheck();
  }

  // the persons linked by Has Members from the environments of that name
  public List<String> getMembers(String environmentName) throws MatrixException {
    List<String> members = new ArrayList<String>();
    String expand = "expand businessobject \"Computing Environment\" " + MQLStatement.quote(environmentName) + " * from relationship \"Has Members\"";
    for (String line : MQLCommand.lines(context, new MQLStatement(expand))) {
      // Each expand line reads NAME|PERSON|ROLE, so field 1 is the person; for example
      // "Prod|alice|ADMIN" gives alice.
      members.add(line.split("\\|")[1]);
    }
    return members;
  }

  public boolean exists(HasMembers has) throws MatrixException {
    // Matches by person name among the links of every environment with that name, whatever their
    // revision or role.
    return getMembers(has.getEnvironment().getName()).contains(has.getPerson().getName());
  }

  public void connect(HasMembers has) throws MatrixException {
    String connect = "connect " + new MQLFactory().businessobject(has.getEnvironment()) + " relationship \"Has Members\" to " + MQLStatement.quote(has.getPerson().getName());
    // With a null role no Role clause is added, so the link's role stays empty.
    if (has.getRole() != null) { connect += " Role " + has.getRole(); }
    MQLCommand.execute(context, new MQLStatement(connect));
  }

  public void update(ComputingEnvironment ce) throws MatrixException {
    // MQLFactory addresses the object by both name and revision, so only that one revision is
    // modified.
    MQLCommand.execute(context, new MQLStatement("modify " + new MQLFactory().businessobject(ce) + " \"Display Name\" " + MQLStatement.quote(ce.getDisplayName())));
  }
}
