/*
 * Tests the solvers from RippleEffectSolverFactory and the SAT solver on small puzzles. Most cases
 * check when a solver must give up with UnsolvableException.
 */
package solver;

import static core.io.TestPuzzles.LINE;
import static core.io.TestPuzzles.NONE;
import static core.io.TestPuzzles.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import solver.RippleEffectSolverFactory.SolverType;
import solver.sat.RippleEffectSATSolver;

class SolverTest {

	private static UnmodifiablePuzzleGame puzzle(String text) throws Exception {
		// Each puzzle is loaded from its file text and wrapped so the solvers see it read-only.
		return new UnmodifiablePuzzleGame(load(text));
	}

	@Test
	void givensThatBreakTheDistanceRuleAreAContradiction() throws Exception {
		// The entered 1s at (1,0) and (2,0) sit side by side, which breaks the distance rule.
		UnmodifiablePuzzleGame puzzle = puzzle("3,1\n1,0 1,1 2,1");
		UnsolvableException e = assertThrows(UnsolvableException.class,
				() -> RippleEffectSolverFactory.newSolver(SolverType.SimpleSolver).solve(puzzle));
		assertEquals("Found a contradiction", e.getMessage());
	}

	@Test
	void twoValuesThatOnlyOneCellOfARoomCanTakeAreAContradiction() throws Exception {
		// Room 2, down the left column, ends as 1 over 2, and (2,2) ends as 1. After that, in the
		// five-cell room with the fixed 4, both 1 and 2 can only go into (1,0).
		UnmodifiablePuzzleGame puzzle = puzzle("3,3\n1,0 1,0 1,-4\n2,0 1,0 3,-2\n2,0 1,0 3,0");
		assertThrows(UnsolvableException.class,
				() -> RippleEffectSolverFactory.newSolver(SolverType.ExtendedSimpleSolver).solve(puzzle));
	}

	@Test
	void aSatSolverChecksAgainAfterAnAbort() throws Exception {
		RippleEffectSATSolver solver = new RippleEffectSATSolver();
		solver.abort();
		// LINE has one solution, so a true result shows the earlier abort did not carry over.
		assertTrue(solver.hasUniqueSolution(puzzle(LINE)));
	}

	@Test
	void anAssumptionAgainstTheGivensIsRefused() throws Exception {
		UnmodifiablePuzzleGame puzzle = puzzle("3,1\n1,1 1,0 2,0");
		Solution assumptions = new SolutionImpl(3, 1);
		// The assumption puts 2 where the puzzle already holds 1.
		assumptions.setSolutionAt(0, 0, (byte) 2);
		UnsolvableException e = assertThrows(UnsolvableException.class,
				() -> RippleEffectSolverFactory.newSolver(SolverType.ExtendedSimpleSolver).solve(puzzle, assumptions));
		assertEquals("Assumption contradicts puzzle", e.getMessage());
	}

	@Test
	void whatIfAndSatSolverFindThatNoValueFits() throws Exception {
		for (SolverType type : new SolverType[] { SolverType.WhatIfSolver, SolverType.DefaultSolver }) {
			UnmodifiablePuzzleGame puzzle = puzzle(NONE);
			// The type's name labels a failure, so it shows which solver accepted the puzzle.
			assertThrows(UnsolvableException.class, () -> RippleEffectSolverFactory.newSolver(type).solve(puzzle), type.name());
		}
	}
}
