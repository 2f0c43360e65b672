package generator;

import core.model.PuzzleGame;
import core.model.UnchangeableException;
import core.model.UniquePointList;

import gui.tasks.AbortedException;

import java.awt.Point;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.sat4j.core.VecInt;
import org.sat4j.specs.IVecInt;
import org.sat4j.specs.TimeoutException;

import solver.RippleEffectSolver;
import solver.RippleEffectSolverFactory;
import solver.Solution;
import solver.SolutionImpl;
import solver.UnmodifiablePuzzleGame;
import solver.UnsolvableException;
import solver.sat.SATSolverAdapter;

/**
 * Implementation of a Generator for a ripple effect puzzle
 */
public class RippleEffectGeneratorImpl  {

	public static final int TYPE_EASY 		= 0;
	public static final int TYPE_MEDIUM 	= 1;
	public static final int TYPE_HARD		= 2;
	public static final int TYPE_VERYHARD	= 3;
	
	/**
	 * Provides a list to track unused neighboring cells
	 */
	private UniquePointList neighbors = new UniquePointList();
	
	/**
	 * The SATSolverAdapter
	 */
	private SATSolverAdapter adapter;
	
	/**
	 * Whether the current solving and reducing process was aborted or not
	 */
	private volatile boolean abort = false;
	
	/**
	 * A counter to track the backtracks
	 */
	private int backtracks = 0;
	
	/**
	 * Counter to track the cells without value
	 */
	private int unassignableCells = 0;
	
	/**
	 * Creates a new ripple effect puzzle.
	 * @param x Width
	 * @param y Height
	 * @param maxAreaSize Maximum area size
	 * @param type The type/difficulty level of the puzzle 
	 * @return The generated puzzle or null if the generation was aborted
	 * 
	 * @throws TimeoutException In case the solution has taken too long.
	 */
	public PuzzleGame generate(int x, int y, int maxAreaSize, int type) throws TimeoutException {
		// An earlier abort stops only the generation it was meant for.
		abort = false;
		try {
			return generateAbortable(x, y, maxAreaSize, type);	
		} catch(AbortedException ae) {
			return null;
		}
	}
	
	private PuzzleGame generateAbortable(int x, int y, int maxAreaSize, int type) throws TimeoutException, AbortedException {
		// Generate a new, unsolved puzzle
		PuzzleGame puzzle = new PuzzleGame(x, y);
		puzzle.setEditable(true);
		neighbors = new UniquePointList();
		UniquePointList unused = new UniquePointList();

		// Now get a random starting point
		Point start =  new Point((int)Math.floor(Math.random() * x), (int)Math.floor(Math.random() * y));
		//Start with this neighbor (as there are none initially)
		neighbors.addCell(start);
		
		// Continue to get a new neighbor first but then continue with one in the list
		while(!neighbors.isEmpty() || !unused.isEmpty()) {
			
			// Abort is checked once per placement; suicide() throws AbortedException, which
			// generate() turns into a null result.
			if(abort) {
				suicide();
			}
			
			if(neighbors.isEmpty()) {
				// No neighbors are left but some cells could not be assigned: take the oldest
				// unassignable cell, put it at the back of the queue, and clear the rooms around
				// it so it can be retried.
				backtracks++;
				Point tmp = unused.remove();
				unused.addCell(tmp);
				
				// Backtrack
				neighbors.addCells(resetNeighboringAreas(puzzle, tmp).getAll());
				// All other waiting cells get another try too, since the reset may have freed
				// values for them.
				neighbors.addCells(unused.getAll()); 
				unused.clear();
				
				neighbors.shuffle();
			}
			
			//Now that we should have a neighbor, take the neighbor and fill it somehow
			Point current = neighbors.remove();
			boolean success = false;
			// Tries values from 1 up; value i is placed by joining a neighboring room of size i-1,
			// so the cell becomes the i-th member and the room grows to size i.
			for(byte i = 1; i <= maxAreaSize && !success; i++) {
				//Make sure there are no conflicts
				if(!isConflicting(puzzle, current, i)) {
					if(i == 1) {
						try { puzzle.setCellValueAt(current.x, current.y, (byte)1); } catch(UnchangeableException e) { };
						success = true;
					} else {
						//Get all neighbors with given size
						UniquePointList l = getNeighborsWithAreaSize(puzzle, current, i-1);
						if(!l.isEmpty()) {
							//Select one and join this cell to it.
							l.shuffle();
							Point tmp = l.remove();
							UniquePointList cells = new UniquePointList();
							cells.addCells(puzzle.getRoomCellsAt(tmp.x, tmp.y));
							cells.addCell(current);
							try {
								puzzle.merge(cells.getAll()); 
								puzzle.setCellValueAt(current.x, current.y, i);
							} catch(UnchangeableException e) {};
							success = true;
						}
					}
				}
			}
			
			if(success) {
				// A successful placement may unblock earlier failures, so they are queued again.
				neighbors.addCells(unused.getAll());
				unused.clear();
				
				// If value was assigned, add new neighbors to the list
				neighbors.addCells(getUnusedNeighbors(puzzle, current));
			} else {
				unassignableCells++;
				// Kept for a later retry or backtrack; the loop ends only when both queues are
				// empty.
				unused.addCell(current);
			}
		}
		System.out.println("DEBUG: Generator: Backtracks: " + backtracks + ", Unassignable Cells: " + unassignableCells);
		// Ok, it might now be filled but not solved yet. We have to make sure that there's only one way of solving it
		
		reduce(puzzle);
		// Runs after reduce(), adding more given values until the chosen weaker solver can finish
		// the puzzle.
		applyDifficulty(puzzle, type);
		
		puzzle.setEditable(false);
		return puzzle;
	}
	
	private void applyDifficulty(PuzzleGame puzzle, int type) {
		switch(type) {
			case TYPE_EASY: 
				addGivensUntilSolvable(puzzle, RippleEffectSolverFactory.newSolver(RippleEffectSolverFactory.SolverType.SimpleSolver)); 
				break;		
			case TYPE_MEDIUM: 
				addGivensUntilSolvable(puzzle, RippleEffectSolverFactory.newSolver(RippleEffectSolverFactory.SolverType.ExtendedSimpleSolver)); 
				break;		
			case TYPE_HARD: 
				addGivensUntilSolvable(puzzle, RippleEffectSolverFactory.newSolver(RippleEffectSolverFactory.SolverType.WhatIfSolver)); 
				break;		
			// No clues are added, so only the uniqueness reduction applies.
			case TYPE_VERYHARD: 
				break;		
		}
	}
	
	private void addGivensUntilSolvable(PuzzleGame puzzle, RippleEffectSolver solver) {
		try {
			// The complete solution from the SAT solver is the source of the values revealed as
			// hints.
			Solution solution = RippleEffectSolverFactory.newSolver(RippleEffectSolverFactory.SolverType.SATSolver).solve(new UnmodifiablePuzzleGame(puzzle));
			Solution s = solver.solve(new UnmodifiablePuzzleGame(puzzle));
			// Each hint is written into the puzzle and the weaker solver is rerun on the partial
			// result until it completes the grid.
			while(!s.isComplete()) {
				for(int i = 0; i<s.getWidth(); i++) {
					for(int j = 0; j < s.getHeight(); j++) {
						if(s.getSolutionAt(i, j) == 0) {
							try {
								puzzle.setCellValueAt(i, j, solution.getSolutionAt(i, j));
								s = solver.solve(new UnmodifiablePuzzleGame(puzzle),s);
							} catch(UnchangeableException e) { e.printStackTrace(); }
						}
					}
				}
			}
		} catch (UnsolvableException e) {
			e.printStackTrace();
		}
		
	}
	
	private void suicide() throws AbortedException {
		throw new AbortedException();
	}
	
	/**
	 * Optimizes the field by finding places for ones (isolated cells)
	 * @param puzzle
	 * @param maxAreaSize
	 */
	private void optimize(PuzzleGame puzzle, int maxAreaSize) throws AbortedException {
		// Two passes, because a merge in the first pass can create new chances in the second.
		for(int n=0; n<2 && !abort;n++) {
			for(int i=0;i<puzzle.getWidth() && !abort;i++){
				for(int j=0; j<puzzle.getHeight() && !abort; j++) {
					if(abort) {
						suicide();
					}
					if(puzzle.getRoomSizeAt(i, j) == 1) {
						boolean success = false;
						for(byte x = 2; x <= maxAreaSize && !success; x++) {
							if(!isConflicting(puzzle, new Point(i,j), x)) {
								UniquePointList l = getNeighborsWithAreaSize(puzzle, new Point(i,j), x-1);
								if(!l.isEmpty()) {
									Point tmp = l.remove();
									Collection<Point> ps = puzzle.getRoomCellsAt(tmp.x, tmp.y);
									// Relies on getRoomCellsAt returning a collection that can be
									// modified.
									ps.add(new Point(i,j));
									try {
										puzzle.merge(ps);
										puzzle.setCellValueAt(i,j,x);
									} catch (UnchangeableException e) {};
									success = true;
								} 
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reduces the posibilities in the gridcells until there's only one form left
	 * @param puzzle The incomplete but filled gamefield, reduced in place to have only one solution
	 * @throws TimeoutException If the solution took too long
	 */
	private void reduce(PuzzleGame puzzle) throws TimeoutException, AbortedException { 
		// Encodes the puzzle's room layout as SAT clauses; the values in the grid are not
		// constrained here.
		setupSolver(puzzle);
		
		Solution s = null;
		Solution s2 = null;
		Solution solution = new SolutionImpl(puzzle.getWidth(), puzzle.getHeight());
		boolean finished = false;

			//Retrieve the first solution
			try {
				s = adapter.findSolution();
			} catch (UnsolvableException ue) {
				//Should never happen
				throw new IllegalArgumentException("Generator found no solution: This should never happen!", ue);
			}
			
			while(!finished) {
				if(abort) {
					suicide();
				}
				try {
					// Forbids the exact previous assignment, so a second solution exists only if
					// the layout is still ambiguous.
					adapter.addClause(invertSolution(s));
					s2 = adapter.findSolution();
				} catch (UnsolvableException e) {
					finished = true;
				}
				
				if(!finished) {
					boolean found = false;
					for(int i=0;i<s.getWidth() && !found;i++) {
						for(int j=0;j<s.getHeight() && !found;j++) {
							// The first cell where the two solutions differ is fixed to the second
							// solution's value, both as a unit clause and as a given, and the
							// search repeats until only one solution is left.
							if(s.getSolutionAt(i, j) != s2.getSolutionAt(i, j)) {
								found = true;
								solution.setSolutionAt(i, j, s2.getSolutionAt(i, j));
								try {
									adapter.addClause(new VecInt().push(adapter.coordToVariable(i, j, s2.getSolutionAt(i, j))));
								} catch (UnsolvableException ue) {
									throw new IllegalArgumentException("Generator got an exception when it shouldn't!", ue);
								}
							}
						}
					}
					s = s2;
				}
			}
		
		// Write the fixed cells into the puzzle
		
		for(int i=0; i < puzzle.getWidth(); i++) {
			for(int j=0; j < puzzle.getHeight(); j++) {
				try {
					// Cells never fixed have value 0 in solution, which clears them and leaves
					// only the givens needed for uniqueness.
					puzzle.setCellValueAt(i, j, solution.getSolutionAt(i, j));
				} catch(UnchangeableException e) {};
			}
		}
	}
	
	/**
	 * Sets up the SATSolverAdapter
	 * @param puzzle The puzzle to solve
	 */
	private void setupSolver(PuzzleGame puzzle) {

		adapter = new SATSolverAdapter(new UnmodifiablePuzzleGame(puzzle));
		
			try {
				obeyRule0(puzzle);
				obeyRule1(puzzle);
				obeyRule2(puzzle);
			} catch(Exception e) { e.printStackTrace(); }

	}
	
	/**
	 * Obey rule 0 by adding clauses.
	 */
	private void obeyRule0(PuzzleGame puzzle) throws UnsolvableException, AbortedException {
		
		//Get all rooms
		for(int i=0; i<puzzle.getWidth(); i++) {
			for(int j=0; j<puzzle.getHeight(); j++) {
				if(abort) {
					suicide();
				}
				int size = puzzle.getRoomSizeAt(i, j);
				IVecInt vector = new VecInt();
				for(int x = 0;x<size;x++) {
					// Each cell takes exactly one value from 1 to its room size; for a room of 3
					// these are three variables, one per value 1, 2 and 3.
					vector.push(adapter.coordToVariable(i, j, x+1));
				}
				adapter.addAtLeastOne(vector);
				adapter.addAtMostOne(vector);
			}
		}

	}
	
	/**
	 * Obey rule 1 by adding clauses
	 */
	private void obeyRule1(PuzzleGame puzzle) throws UnsolvableException, AbortedException {
		
		List<Object> l = new LinkedList<Object>();
		//Get all rooms neighbor by neighbor
		for(int i=0; i<puzzle.getWidth(); i++) {
			for(int j=0; j<puzzle.getHeight(); j++) {
				if(abort) {
					suicide();
				}
				Object roomId = puzzle.getRoomIdAt(i, j);
				// Rooms are identified by getRoomIdAt so each room is encoded only once.
				if(!l.contains(roomId)) {
					l.add(roomId);
					Collection<Point> cells = puzzle.getRoomCellsAt(i, j);
					// Each value 1..size appears in exactly one cell of the room, so the room's
					// cells are a permutation of those values.
					for(int z = 0; z < puzzle.getRoomSizeAt(i, j); z++) {
						IVecInt vector = new VecInt();
						for(Point c : cells) {
							vector.push(adapter.coordToVariable(c.x, c.y, z+1));
						}
						adapter.addAtLeastOne(vector);
						adapter.addAtMostOne(vector);
					}
				}
			}
		}
	}
	
	/**
	 * Obey rule 2 by adding clauses
	 */
	private void obeyRule2(PuzzleGame puzzle) throws UnsolvableException, AbortedException {
		
		
		for(int i=0; i<puzzle.getWidth(); i++) {
			for(int j=0; j<puzzle.getHeight(); j++) {
				
				if(abort) {
					suicide();
				}
				
				int size = puzzle.getRoomSizeAt(i, j);
				for(int m = 0; m < size; m++) {
					IVecInt vector1 = new VecInt();
					IVecInt vector2 = new VecInt();
					//Go right until the wall or the end of the value's range is reached
					for(int n = i; n < i+m+2 && n < puzzle.getWidth(); n++) {
						// Cells whose room is too small cannot take that value, so they are left
						// out.
						if(m < puzzle.getRoomSizeAt(n, j)) {
							vector1.push(adapter.coordToVariable(n, j, m+1));
						}
					}
					//Go down until the wall or the end of the value's range is reached
					for(int n = j; n < j+m+2 && n < puzzle.getHeight(); n++) {
						if(m < puzzle.getRoomSizeAt(i, n)) {
							vector2.push(adapter.coordToVariable(i, n, m+1));
						}
							
					}
					adapter.addAtMostOne(vector1);
					adapter.addAtMostOne(vector2);
				}
			}	
		}
		
		
	}
	
//-------------------------------------------------------------------------
// HELPER	
	/**
	 * Returns all neighbors whose area has the given size
	 * @param point Point to search the neighbors from
	 * @param size Size of area to search for
	 * @return List of Points having the given size
	 */
	private static UniquePointList getNeighborsWithAreaSize(PuzzleGame puzzle, Point point, int size) {
		UniquePointList result = new UniquePointList();
		
		for(Point p : getNeighbors(puzzle, point)) {
			// A value above 0 marks the room as already placed.
			if(puzzle.getRoomSizeAt(p.x, p.y) == size && puzzle.getCellValueAt(p.x, p.y) > 0) {
				result.addCell(p);
			}
		}
		return result;
	}
	
	/**
	 * Indicates whether a number conflicts with another at the given coordinates in the given range
	 * @param puzzle Puzzle to check in
	 * @param p Cell to check
	 * @param value Value to check
	 * @return True, if conflict found
	 */
	private static boolean isConflicting(PuzzleGame puzzle, Point p, int value) {
		
		// A value v clashes with an equal value up to v cells away in a row or column.
		for(int i=1;i<=value; i++) {
			if(isValidCell(puzzle, p.x - i, p.y))
				if(puzzle.getCellValueAt(p.x - i, p.y) == value)
					return true;
			if(isValidCell(puzzle, p.x + i, p.y))
				if(puzzle.getCellValueAt(p.x + i, p.y) == value)
					return true;
			if(isValidCell(puzzle, p.x, p.y - i))
				if(puzzle.getCellValueAt(p.x, p.y - i) == value)
					return true;
			if(isValidCell(puzzle, p.x, p.y + i))
				if(puzzle.getCellValueAt(p.x, p.y + i) == value)
					return true;
		}
		
		return false;
	}
	
	
	/**
	 * Resets the areas neighboring the given cell and returns their cells for re-checking
	 * @param puzzle The puzzle to backtrack in
	 * @param point The cell whose neighboring areas are reset
	 * @return The reset cells, which need re-checking
	 */
	private static UniquePointList resetNeighboringAreas(PuzzleGame puzzle, Point point) {
		UniquePointList result = new UniquePointList();
		
		for(Point p : getNeighbors(puzzle, point)) {
			//Get all cells from the area
			for(Point p2 : puzzle.getRoomCellsAt(p.x, p.y)) {
				try {
					// Sets each cell of the room back to 0 and splits it off as its own
					// single-cell room.
					puzzle.setCellValueAt(p2.x, p2.y, (byte)0);
					Collection<Point> l = new LinkedList<Point>();
					l.add(p2);
					puzzle.merge(l);
				} catch(UnchangeableException e) { };
					result.addCell(p2);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns the List of neighbors to a point on a gamegrid
	 * @param puzzle Puzzle to look for neighbors in
	 * @param cell The point to look for neighbors at
	 * @return List with points of valid neighbors
	 */
	private static Collection<Point> getNeighbors(PuzzleGame puzzle, Point cell) {
		
		Collection<Point> result = new LinkedList<Point>();
		
		if(isValidCell(puzzle, cell.x - 1, cell.y))
			result.add(new Point(cell.x - 1, cell.y));
		if(isValidCell(puzzle, cell.x + 1, cell.y))
			result.add(new Point(cell.x + 1, cell.y));
		if(isValidCell(puzzle, cell.x, cell.y - 1))
			result.add(new Point(cell.x, cell.y - 1));
		if(isValidCell(puzzle, cell.x, cell.y + 1))
			result.add(new Point(cell.x, cell.y + 1));
		
		return result;
	}
	
	/**
	 * Returns a list of neighbors not having a valid value
	 * @param puzzle Puzzle to look for neighbors in
	 * @param cell Cell to start from
	 * @return A collection of points not having a valid value assigned
	 */
	private static Collection<Point> getUnusedNeighbors(PuzzleGame puzzle, Point cell) {
		Collection<Point> result = new LinkedList<Point>();
		
		for(Point p : getNeighbors(puzzle, cell)) {
			if(puzzle.getCellValueAt(p.x, p.y) == 0) {
				result.add(p);
			}
		}
		
		return result;
	}
	
	/**
	 * Checks if the coordinates are within the bounds of the grid.
	 * @param puzzle The puzzle game to use the bounds of
	 * @param x The column
	 * @param y The row
	 * @return True if the cell lies within the grid
	 */
	private static boolean isValidCell(PuzzleGame puzzle, int x, int y) {
		if(x >=0 && x < puzzle.getWidth() && y >= 0 && y < puzzle.getHeight()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Inverts a given solution into a vector of negation of all variables of this solution
	 * @param s The solution to invert
	 */
	private IVecInt invertSolution(Solution s) {
		IVecInt vec = new VecInt();
		for(int i=0;i<s.getWidth();i++) {
			for(int j=0;j<s.getHeight();j++) {
				
				// Negating every chosen variable gives a clause that holds unless all of them are
				// true again, which excludes just this assignment.
				vec.push(-1 * adapter.coordToVariable(i, j, s.getSolutionAt(i, j)));
				
			}
		}
		return vec;
	}
	
	/**
	 * Abort the current operation by causing suicide to the generator.
	 */
	public void abort() {
		// Seen at the next check in the loops; the flag is volatile, so the worker thread sees it.
		this.abort = true;
	}
	
}
