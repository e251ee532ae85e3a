// stand-in for the database server's Context: one connection to an in-memory Server, with its
// transaction
package matrix.db;

import matrix.util.MatrixException;

public class Context
{
  private final Server server = new Server();
  private boolean transaction = false;

  /**
   * Always true here, while the real Context reports its actual connection state.
   */
  public boolean isConnected() {
    return true;
  }

  // the stand-in keeps no read-only mode apart: update only names the kind asked for
  public void start(boolean update) {
    transaction = true;
  }

  public void commit() throws MatrixException {
    if (!commitWithCheck()) { throw new MatrixException("No transaction is open"); }
  }

  public boolean commitWithCheck() {
    boolean open = transaction;
    transaction = false;
    return open;
  }

  // runs one MQL command and returns its output
  public String execute(String command) throws MatrixException {
    return server.execute(command);
  }
}
