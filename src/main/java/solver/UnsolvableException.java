package solver;

/**
 * this exception indicates that it's impossible to calculate a solution for the given puzzle
 * 
 *
 */
public class UnsolvableException extends Exception {
	private static final long serialVersionUID = 6477264180857413720L;

	/**
	 * The message says why solving failed, for example a contradiction or a timeout.
	 */
	public UnsolvableException(String cause) {
		super(cause);
	}
}
