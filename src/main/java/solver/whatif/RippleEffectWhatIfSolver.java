package solver.whatif;

import java.awt.Point;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import solver.RippleEffectSolver;
import solver.Solution;
import solver.SolutionImpl;
import solver.UnmodifiablePuzzleGame;
import solver.UnsolvableException;
import solver.simple.RippleEffectSimpleSolver;

public class RippleEffectWhatIfSolver implements RippleEffectSolver {
	
	private volatile boolean abort = false;
	private int neededGuesses = 0;

	@Override
	public void abort() {
		abort=true;

	}

	@Override
	public Solution solve(UnmodifiablePuzzleGame puzzle) throws UnsolvableException {
		return solve(puzzle, new SolutionImpl(puzzle.getWidth(),puzzle.getHeight()));
	}

	@Override
	public Solution solve(UnmodifiablePuzzleGame puzzle, Solution assumptions)
			throws UnsolvableException {
		Solution solution = assumptions;
		neededGuesses = 0;
		abort = false;
		//Initialize solution with additional data, that is in the puzzle
		for (int i = 0; i<puzzle.getWidth(); i++)
			for(int j = 0; j<puzzle.getHeight(); j++)
				if (puzzle.getCellValueAt(i, j)!=0)
					solution.setSolutionAt(i, j, puzzle.getCellValueAt(i, j));
				
		// Cells marked true are still to be tried as guesses in this pass.
		boolean[][] emptyCells = getEmptyCells(puzzle, solution);
		Point p = getNextEmptyCell(emptyCells);
		boolean restart = false;
		
		while(!abort && p!=null){
			List<Byte> possibleValues = getPossibleValues(puzzle, solution, p.x, p.y);
			List<Solution> solutions = new LinkedList<Solution>();
			// Each candidate value is tried on a copy and then propagated by the simple solver
			// with extended rules. Candidates that produce a contradiction are discarded.
			for (Byte value : possibleValues){
				//Create copy of current solution, and find all auto-complete steps
				Solution s = solution.createCopy();
				s.setSolutionAt(p.x, p.y, value);
				RippleEffectSimpleSolver solver = new RippleEffectSimpleSolver(true);
				boolean solutionIsValid =true;
				try{
					s = solver.solve(puzzle, s);
				}catch(UnsolvableException e){
					solutionIsValid = false;
				}
				if(solutionIsValid)
					solutions.add(s);
				
			
			}
			//Given this current solution, no possible solution is valid. So the previous steps have to be wrong
			if(solutions.isEmpty()) throw new UnsolvableException("Found a contradiction");
			
			//Remember that a step could be found, and apply all found solutions
			restart = applySolutions(emptyCells, solution, solutions) || restart;
			
			if(restart) neededGuesses++;
			
			//Get next empty cell. If a value was set during this pass and no empty cell is left
			//to check, restart and check all remaining cells.
			p = getNextEmptyCell(emptyCells);
			// After a pass that added values, the empty cells are recomputed so that earlier cells
			// are tried again with the new information. Once a full pass changes nothing, the loop
			// ends.
			if(p==null && restart){
				emptyCells=getEmptyCells(puzzle, solution);
				p = getNextEmptyCell(emptyCells);
				restart=false;
			}
		}
			
		
		
		
		return solution;
	}

	
	/**
	 * Sets a cell only when all branches assign it the same nonzero value. Returns true when a
	 * value was newly written.
	 */
	private boolean applySolutions(boolean[][] emptyCells, Solution solution, List<Solution> solutions){
		boolean restart = false;
		
		//For each cell check if the solutions had the same value. If that is the case
		//set the field permanently. If the field is changed, indicate this with the 'restart' boolean
		for (int i = 0; i<emptyCells.length; i++)
			for(int j=0; j<emptyCells[0].length; j++){
				byte value = -1;
				boolean setAtLeastOnce =false;
				boolean setInAllSolutions = true;
				for(Solution s: solutions){
					// The first branch's value is the reference; -1 marks that no branch has been
					// read yet.
					if (value==-1) value =s.getSolutionAt(i, j);
					if(s.getSolutionAt(i, j)==0) {
						setInAllSolutions=false;
					}else setAtLeastOnce =true;
					// Branches that disagree rule the cell out as a guess for the rest of this
					// pass.
					if (value!=s.getSolutionAt(i, j) && setAtLeastOnce) {
						emptyCells[i][j]=false;	
						setInAllSolutions = false;
					}
				}
				if (setInAllSolutions && setAtLeastOnce){
					if (solution.getSolutionAt(i, j)==0){
						restart = true;
						solution.setSolutionAt(i, j, value);
					}
					emptyCells[i][j]=false;
				}
				
			}
		
		return restart;
	}
	
	
	/**
	 * 
	 * @param puzzle the puzzle being solved
	 * @param assumptions cells with a value set here are not considered empty
	 * @return an array as wide and high as the puzzle. The value on coordinate [x][y]
	 * is true if no value was set in the assumptions parameter for these coordinates
	 */
	private static boolean[][] getEmptyCells(UnmodifiablePuzzleGame puzzle, Solution assumptions){
		boolean[][] array = new boolean[puzzle.getWidth()][puzzle.getHeight()];
		
		//Initialize the resulting array, with 'true' for empty fields
		for (int i = 0; i<puzzle.getWidth(); i++)
			for(int j = 0; j<puzzle.getHeight(); j++){
				if(assumptions.getSolutionAt(i, j)!=0){
					array[i][j]=false;
				}
				else{
					array[i][j]=true;
				}
			}
			
		return array;
	}
	
	
	private Point getNextEmptyCell(boolean[][] array){
		for (int i = 0; i<array.length; i++)
			for(int j=0; j<array[0].length; j++)
				if(array[i][j])
					return new Point(i, j);
		
		return null;
	}
	
	/**
	 * Lists the values from 1 to the room size that are not yet used in the room and not within
	 * distance v along the row or column. Empty when the cell is already set.
	 */
	private static List<Byte> getPossibleValues(UnmodifiablePuzzleGame puzzle, Solution assumptions, int x, int y){
		//Get all relevant data
		int areaSize = puzzle.getRoomSizeAt(x, y);
		Collection<Point> areaCells = puzzle.getRoomCellsAt(x, y);
		List<Byte> result = new LinkedList<Byte>();
		
		//If no value is set so far, check for every possible solution if it is permitted,
		//under the rules of the RippleEffect puzzle.
		if (assumptions.getSolutionAt(x, y) == 0){
			for (byte i=1; i<=areaSize; i++){
				boolean allowed = true;
				//check if the value is already used in the same area. If so, it cannot be a solution
				for (Point p: areaCells)
					if(assumptions.getSolutionAt(p.x, p.y)==i) allowed=false;
				
				//check rule 2. If true, the current value cannot be a solution for the current cell
				for (int j = 1; j<=i && allowed; j++){
					if ((x-j>=0 && assumptions.getSolutionAt(x-j, y)==i)
					|| (x+j<puzzle.getWidth() && assumptions.getSolutionAt(x+j, y)==i)
					|| (y-j>=0 && assumptions.getSolutionAt(x, y-j)==i)
					|| (y+j<puzzle.getHeight() && assumptions.getSolutionAt(x, y+j)==i))
						allowed = false;
				}
				
				//if neither rule 1 or 2 disallowed i as a solution, it is added to the result
				if (allowed) result.add(i);
				
			}
			
			return result;
		}

		return result;
	}




}
