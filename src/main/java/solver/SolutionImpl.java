/*
 * Holds a puzzle's cell values in a byte grid indexed first by x, then by y, where zero marks an
 * unfilled cell; isComplete scans for such zeros and createCopy copies every cell into a new grid.
 */
package solver;

/**
 * Default-implementation of {@link Solution}
 * 
 * @see Solution
 * 
 *
 */
public class SolutionImpl implements Solution {

	private byte[][] solution;

	public SolutionImpl(int width, int height) {
		solution = new byte[width][height];
	}

	public byte getSolutionAt(int x, int y){
		return solution[x][y];
	}
	
	public void setSolutionAt(int x, int y, byte value){
		solution[x][y] = value;
	}
	
	public SolutionImpl createCopy(){
		int width = solution.length;
		// Height is read from the first column, so a grid of width zero fails here and in
		// getHeight and isComplete.
		int height = solution[0].length;
		SolutionImpl result = new SolutionImpl(width, height);
		
		for(int i=0; i<width; i++)
			for(int j=0; j<height; j++)
				result.setSolutionAt(i, j, getSolutionAt(i, j));
		
		return result;
	}
	
	public int getWidth(){
		return solution.length;
	}
	
	public int getHeight(){
		return solution[0].length;
	}
	
	public boolean isComplete(){
		int width = solution.length;
		int height = solution[0].length;
		
		for(int i=0; i<width; i++)
			for(int j=0; j<height; j++)
				if(solution[i][j] == 0) return false;
		
		return true;
	}
}
