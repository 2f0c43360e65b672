/*
 * Checked exception, carrying only a message, that reports a failed puzzle load.
 */
package core.io;

public class UnloadableException extends Exception {

  private static final long serialVersionUID = 686630466999944796L;

  public UnloadableException(String message) {
    super(message);
  }
}
