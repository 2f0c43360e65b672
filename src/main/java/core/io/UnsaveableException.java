/*
 * Checked exception, carrying only a message, that reports a failed puzzle save.
 */
package core.io;

public class UnsaveableException extends Exception {

  private static final long serialVersionUID = -3064255567219465316L;

  public UnsaveableException(String message) {
    super(message);
  }
}
