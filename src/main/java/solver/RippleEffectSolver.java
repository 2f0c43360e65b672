package solver;

/**
 * interface for any RippleEffectSolver implementation
 * 
 *
 */
public interface RippleEffectSolver {

	/**
	 * solves the given puzzle
	 * 
	 * @param puzzle
	 * @return solution
	 * @throws UnsolvableException if this puzzle is unsolvable
	 */
	public Solution solve(UnmodifiablePuzzleGame puzzle) throws UnsolvableException;
	
	/**
	 * solves the given puzzle under the given assumptions
	 * 
	 * @param puzzle
	 * @param assumptions a valid assumptionset for this puzzle
	 * @return solution
	 * @throws UnsolvableException if this puzzle is unsolvable
	 */
	public Solution solve(UnmodifiablePuzzleGame puzzle, Solution assumptions) throws UnsolvableException;
	
	/**
	 * aborts the solving of the given puzzle
	 */
	public void abort();
}
