package solver;

/**
 * interface for any object that can be used as a solution of a puzzle;
 * 
 *
 */
public interface Solution extends Cloneable {

	/**
	 * @return value of point (x,y) (start with 0,0 in the top left corner)
	 */
	public byte getSolutionAt(int x, int y);
	
	/**
	 * sets the value of point (x,y) (start with 0,0 in the top left corner)
	 */
	public void setSolutionAt(int x, int y, byte solution);
	
	/**
	 * @return width of the solution-grid
	 */
	public int getWidth();
	
	/**
	 * @return height of the solution-grid
	 */
	public int getHeight();
	
	/**
	 * checks if every cell of the solution has a solution-value greater than 0
	 * 
	 * @return true if the solution is complete
	 */
	public boolean isComplete();
	
	/**
	 * creates a deep copy of an solution-array
	 * 
	 * @return new Solution with all values of the current solution
	 */
	public Solution createCopy();

}
