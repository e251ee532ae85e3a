// stand-in for the database server's exception: the server refused a command, with its message
package matrix.util;

public class MatrixException extends Exception
{
  public MatrixException(String message) {
    super(message);
  }
}
