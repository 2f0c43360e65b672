package solver.sat;

import java.util.HashMap;
import java.util.Map;

import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.IVecInt;
import org.sat4j.specs.TimeoutException;

import solver.Solution;
import solver.SolutionImpl;
import solver.UnmodifiablePuzzleGame;
import solver.UnsolvableException;

/**
 * Adapter class for a {@link RippleEffectSATSolver}. Converts a given puzzle
 * into a format to use it with {@link ISolver} from <a
 * href="http://www.sat4j.org/">sat4j</a>
 * 
 *
 */
public class SATSolverAdapter {

	/** the solver that has been initialized */
	private ISolver solver;

	private Map<Integer, Integer> intToVariable;

	private Map<Integer, Integer> varToInteger;

	private UnmodifiablePuzzleGame puzzle;

	private int clauseCount;

	private int variableCount;

	private boolean noMoreSolutions = false;

	public SATSolverAdapter(UnmodifiablePuzzleGame puzzle) {
		solver = SolverFactory.newDefault();
		intToVariable = new HashMap<Integer, Integer>();
		varToInteger = new HashMap<Integer, Integer>();
		this.puzzle = puzzle;

		initVariables(puzzle);
	}

	private void initVariables(UnmodifiablePuzzleGame puzzle) {
		int max = 0;

		int currentVar = 0;

		for (int j = 0; j < puzzle.getHeight(); j++)
			for (int i = 0; i < puzzle.getWidth(); i++) {
				/* counting variables */
				max += puzzle.getRoomSizeAt(i, j);

				/* generating variables */
				for (int n = 0; n < puzzle.getRoomSizeAt(i, j); n++) {
					currentVar++;
					// Both maps make a bijection between encoded (x, y, value) keys and SAT
					// variables numbered from 1, as sat4j requires.
					intToVariable.put(coordToInt(i, j, n + 1), currentVar);
					varToInteger.put(currentVar, coordToInt(i, j, n + 1));
				}
			}

		variableCount = max;
		// Declares exactly as many variables as were numbered, the sum of every cell's room size.
		solver.newVar(max);
	}

	/**
	 * adds a clause requiring at least one of the given literals to be true
	 * 
	 * @throws UnsolvableException
	 */
	public void addAtLeastOne(IVecInt vector) throws UnsolvableException {

		try {
			clauseCount++;
			solver.addClause(vector);
		} catch (ContradictionException e) {
			throw new UnsolvableException("SATSolver rules are contradicting");
		}
	}

	/**
	 * adds pairwise clauses so that at most one of the given literals can be
	 * true
	 * 
	 * @throws UnsolvableException
	 */
	public void addAtMostOne(IVecInt vector) throws UnsolvableException {

		int[] tmp = new int[vector.size()];
		vector.copyTo(tmp);

		// Pairwise encoding: n literals give n*(n-1)/2 two-literal clauses, so 4 literals add 6
		// clauses.
		for (int i = 1; i < tmp.length; i++)
			for (int j = 0; j < i; j++) {
				IVecInt vec = new VecInt();
				vec.push(-tmp[i]);
				vec.push(-tmp[j]);
				try {
					clauseCount++;
					solver.addClause(vec);
				} catch (ContradictionException e) {
					throw new UnsolvableException(
							"SATSolver rules are contradicting");
				}
			}
	}

	private int coordToInt(int x, int y, int value) {
		// Packs x, y and value into one int; example x=3, y=5, value=2 gives 3052. Unique only
		// while value is below 10 and y below 100.
		return x * 1000 + y * 10 + value;

	}

	/**
	 * @param x
	 * @param y
	 * @param value
	 * @return variable for given coordinates and value; this value is > 0 and <=
	 *         |solution-vector|
	 * 
	 * @see RippleEffectSATSolver#obeyRule3(UnmodifiablePuzzleGame)
	 */
	public int coordToVariable(int x, int y, int value) {
		// Throws NullPointerException when no variable exists, that is when value exceeds the room
		// size at (x, y).
		return intToVariable.get(coordToInt(x, y, value));
	}

	/**
	 * @return a {@link Solution} for the current rules
	 * @throws UnsolvableException
	 * @throws TimeoutException
	 */
	public Solution findSolution() throws TimeoutException,
			UnsolvableException {

		// Once a search has failed, later calls fail at once without asking the solver again.
		if (noMoreSolutions)
			throw new UnsolvableException("There are no more Solutions");

		Solution sol = new SolutionImpl(puzzle.getWidth(), puzzle.getHeight());

		int[] s = solver.findModel();

		if (s != null) {
			IVecInt vec = new VecInt();

			// Only true literals are written into the grid; false ones still go into the blocking
			// clause.
			for (Integer i : s) {
				if (i > 0)
					sol.setSolutionAt(variableToXCoord(i),
							variableToYCoord(i), variableToValue(i));
				// The negated model forbids this exact assignment from being found again.
				vec.push(-i);
			}

			// exclude the found model so that the next call finds another one
			try {
				addClause(vec);
			} catch (UnsolvableException e) {
				// A contradiction here means no other assignment is possible, but the model just
				// found is still returned.
				noMoreSolutions = true;
			}

			return sol;
		} else {
			noMoreSolutions = true;
			throw new UnsolvableException("There are no more Solutions");
		}

	}
	
	public void addClause(IVecInt vector) throws UnsolvableException {
		
		try {
			clauseCount++;
			solver.addClause(vector);
		} catch (ContradictionException e) {
			throw new UnsolvableException("SATSolver rules are contradicting");
		}
	}

	public boolean isSatisfiable(IVecInt vec) throws TimeoutException {
		return solver.isSatisfiable(vec);
	}

	/**
	 * @return current number of clauses
	 */
	public int getClauseCount() {
		return clauseCount;
	}

	/**
	 * @return current number of variables
	 */
	public int getVariableCount() {
		return variableCount;
	}

	private int intToXCoord(int i) {
		return i / 1000;
	}

	private int intToYCoord(int i) {
		return (i % 1000) / 10;
	}

	private byte intToValue(int i) {
		// Only the last decimal digit, matching the packing in coordToInt; example 3052 gives 2.
		return (byte) (i % 10);
	}

	private int variableToXCoord(int i) {
		return intToXCoord(varToInteger.get(i));
	}

	private int variableToYCoord(int i) {
		return intToYCoord(varToInteger.get(i));
	}

	private byte variableToValue(int i) {
		return intToValue(varToInteger.get(i));
	}
}
