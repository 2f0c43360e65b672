package solver;

/**
 * interface for class testing if a given puzzle has a unique solution
 * 
 *
 */
public interface RippleEffectTester {

	/**
	 * test if there is a unique solution
	 * 
	 * @param puzzle
	 * @return true if there is an unique solution
	 * @throws UnsolvableException is thrown when there are contradicting rules
	 */
	public boolean hasUniqueSolution(UnmodifiablePuzzleGame puzzle) throws UnsolvableException;
	
	/**
	 * aborts the testing of the given puzzle
	 */
	public void abort();

}
