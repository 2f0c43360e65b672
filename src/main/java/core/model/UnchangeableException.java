package core.model;

/**
 * Describes the failure to change the state of a puzzle on the given index.
 *
 */
public class UnchangeableException extends Exception {

	/**
	 * Fixed serialization id so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -3005425583538933485L;

	/**
	 * Calls super constructor
	 * @param msg The exception message
	 */
	public UnchangeableException(String msg) {
		super(msg);
	}
	
}
