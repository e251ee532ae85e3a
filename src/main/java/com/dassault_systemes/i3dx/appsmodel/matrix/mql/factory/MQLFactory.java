/*
 * Starts MQL statements that callers extend with MQLStatement's chained words. businessobject
 * names a Computing Environment by its quoted name and revision; for example Prod and 1 give
 * businessobject "Computing Environment" "Prod" "1".
 */
package com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory;

import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;

public class MQLFactory
{
  public MQLStatement evaluate() {
    return new MQLStatement("evaluate");
  }

  public MQLStatement expand() {
    return new MQLStatement("expand");
  }

  public MQLStatement tempQuery(MQLStatement businessobject) {
    return new MQLStatement("temp query " + businessobject);
  }

  public MQLStatement select() {
    return new MQLStatement("select");
  }

  public MQLStatement modify() {
    return new MQLStatement("modify");
  }

  public MQLStatement businessobject(ComputingEnvironment ce) {
    return new MQLStatement("businessobject \"Computing Environment\" " + MQLStatement.quote(ce.getName()) + " " + MQLStatement.quote(ce.getRevision()));
  }
}
