package solver.sat;

import java.awt.Point;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.sat4j.core.VecInt;
import org.sat4j.specs.IVecInt;
import org.sat4j.specs.TimeoutException;

import solver.RippleEffectSolver;
import solver.RippleEffectTester;
import solver.Solution;
import solver.SolutionImpl;
import solver.UnmodifiablePuzzleGame;
import solver.UnsolvableException;

/**
 * SAT-Solver that uses <a href="http://www.sat4j.org/">sat4j</a> for solving a given puzzle
 * 
 *
 */
public class RippleEffectSATSolver implements RippleEffectSolver,
		RippleEffectTester {

	private Solution solution;

	/** true if the testing of the given puzzle should stop; set from another thread */
	private volatile boolean abort;

	private SATSolverAdapter adapter;

	private void reset(UnmodifiablePuzzleGame puzzle, Solution assumptions) {
		// An earlier abort stops only the run it was meant for.
		abort = false;
		if (assumptions == null)
			solution = new SolutionImpl(puzzle.getWidth(), puzzle.getHeight());
		else
			solution = assumptions;

		// A fresh adapter means clauses and excluded models from an earlier run never carry over.
		adapter = new SATSolverAdapter(puzzle);
	}

	/**
	 * every cell gets exactly one value between 1 and the size of its room
	 */
	private void obeyRule0(UnmodifiablePuzzleGame puzzle)
			throws UnsolvableException {
		for (int i = 0; i < puzzle.getWidth() && !abort; i++)
			for (int j = 0; j < puzzle.getHeight() && !abort; j++) {
				int size = puzzle.getRoomSizeAt(i, j);
				IVecInt vector = new VecInt();
				for (int x = 0; x < size; x++)
					vector.push(adapter.coordToVariable(i, j, x + 1));

				adapter.addAtLeastOne(vector);
				adapter.addAtMostOne(vector);
			}
	}

	/**
	 * every number from 1 to the size of a room appears exactly once in that
	 * room
	 */
	private void obeyRule1(UnmodifiablePuzzleGame puzzle)
			throws UnsolvableException {
		List<Object> seenRooms = new LinkedList<Object>();
		for (int i = 0; i < puzzle.getWidth() && !abort; i++)
			for (int j = 0; j < puzzle.getHeight() && !abort; j++) {
				Object roomId = puzzle.getRoomIdAt(i, j);

				if (!seenRooms.contains(roomId)) {
					seenRooms.add(roomId);

					Collection<Point> cells = puzzle.getRoomCellsAt(i, j);

					// One exactly-one group per value: each value 1..size sits in exactly one cell
					// of the room.
					for (int z = 0; z < puzzle.getRoomSizeAt(i, j); z++) {
						IVecInt vector = new VecInt();

						for (Point c : cells) {
							vector.push(adapter.coordToVariable(c.x, c.y, z + 1));
						}

						adapter.addAtLeastOne(vector);
						adapter.addAtMostOne(vector);
					}
				}
			}
	}

	/**
	 * a number n appears at most once within n+1 consecutive cells of a row
	 * or a column
	 */
	private void obeyRule2(UnmodifiablePuzzleGame puzzle)
			throws UnsolvableException {
		for (int i = 0; i < puzzle.getWidth() && !abort; i++)
			for (int j = 0; j < puzzle.getHeight() && !abort; j++) {
				int size = puzzle.getRoomSizeAt(i, j);

				for (int m = 0; m < size; m++) {
					IVecInt vector1 = new VecInt();
					IVecInt vector2 = new VecInt();
					// Window of m+2 cells starting here holds value m+1 at most once; for value 2
					// that is cells i..i+3. Cells whose room is too small for the value have no
					// variable and are skipped.
					for (int n = i; n < i + m + 2 && n < puzzle.getWidth(); n++)
						if (m < puzzle.getRoomSizeAt(n, j))
							vector1.push(adapter.coordToVariable(n, j, m + 1));
					// Same window running down the column.
					for (int n = j; n < j + m + 2 && n < puzzle.getHeight(); n++)
						if (m < puzzle.getRoomSizeAt(i, n))
							vector2.push(adapter.coordToVariable(i, n, m + 1));
					adapter.addAtMostOne(vector1);
					adapter.addAtMostOne(vector2);
				}
			}
	}

	/**
	 * sets the given values
	 */
	private void obeyRule3(UnmodifiablePuzzleGame puzzle)
			throws UnsolvableException {
		for (int j = 0; j < puzzle.getHeight() && !abort; j++)
			for (int i = 0; i < puzzle.getWidth() && !abort; i++)
				if (puzzle.getCellValueAt(i, j) > 0) {
					IVecInt vector = new VecInt();
					vector.push(adapter.coordToVariable(i, j,
							puzzle.getCellValueAt(i, j)));
					adapter.addClause(vector);
				}
	}

	public Solution solve(UnmodifiablePuzzleGame puzzle)
			throws UnsolvableException {
		return solve(puzzle, null);
	}
	
	public boolean hasUniqueSolution(UnmodifiablePuzzleGame puzzle) throws UnsolvableException {
		// The first solve adds a blocking clause for its model, so a second findSolution
		// succeeding means a different solution exists.
		solve(puzzle);
		try {
			adapter.findSolution();
			return false; // no unique solution exists
		} catch (TimeoutException e) {
			throw new UnsolvableException("SATSolver experienced internal timeout");
		} catch (UnsolvableException e) {
			// No second model, so the first was the only one.
			return true; // unique solution exists
		}
		
	}

	public Solution solve(UnmodifiablePuzzleGame puzzle, Solution assumptions)
			throws UnsolvableException {

		Date start = new Date();

		reset(puzzle, assumptions);

		// add clauses
		try {
			// Any failure while adding clauses, including a contradiction with the givens, is
			// reported as unsolvable.
			obeyRule3(puzzle);
			obeyRule0(puzzle);
			obeyRule1(puzzle);
			obeyRule2(puzzle);
		} catch (Exception e) {
			throw new UnsolvableException(
					"Couldn't setup rules for SATSolver");
		}

		// An aborted run returns early with the assumptions or an empty grid.
		if (abort)
			return solution;

		try {
			solution = adapter.findSolution();
		} catch (TimeoutException e) {
			throw new UnsolvableException("SATSolver experienced internal timeout");
		}
		
		Date end = new Date();
		long timeNeeded = end.getTime() - start.getTime();
		System.out.println("DEBUG: SAT-Solver used "+adapter.getVariableCount()+" Variables and "+adapter.getClauseCount()+" clauses and needed "+timeNeeded+" ms.");

		return solution;
	}

	public void abort() {
		abort = true;
	}

}
