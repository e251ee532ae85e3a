package com.dassault_systemes.i3dx.appsmodel.matrix;

import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MQLCommand
{
  public static String execute(Context context, MQLStatement statement) throws MatrixException {
    // Trimmed, so output of only whitespace becomes empty.
    return context.execute(statement.toString()).trim();
  }

  // runs the statement for its effect; a refusal comes back as an MQLException
  public static boolean executeBool(Context context, MQLStatement statement) throws MQLException {
    try {
      // Never returns false; a failure always comes back as the exception.
      context.execute(statement.toString());
      return true;
    } catch (MatrixException e) {
      // Only the message is kept, and the cause with its stack trace is dropped.
      throw new MQLException(e.getMessage());
    }
  }

  // the output's lines, none when it is empty
  public static List<String> lines(Context context, MQLStatement statement) throws MatrixException {
    List<String> lines = new ArrayList<String>();
    // Split on "\n" alone, so a "\r" would stay at the end of a line.
    for (String line : execute(context, statement).split("\n")) {
      if (!line.isEmpty()) { lines.add(line); }
    }
    return lines;
  }
}
