/*
 * Generates a puzzle at each difficulty and checks its shape. It then checks that a solver of
 * matching strength solves the puzzle from its fixed values alone, and that an abort before a run
 * does not stop a later run.
 */
package generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.model.PuzzleGame;

import org.junit.jupiter.api.Test;

import solver.RippleEffectSolverFactory;
import solver.RippleEffectSolverFactory.SolverType;
import solver.UnmodifiablePuzzleGame;

class RippleEffectGeneratorImplTest {

	@Test
	void eachDifficultyGivesEnoughFixedValuesForItsSolver() throws Exception {
		int[] types = { RippleEffectGeneratorImpl.TYPE_EASY, RippleEffectGeneratorImpl.TYPE_MEDIUM,
				RippleEffectGeneratorImpl.TYPE_HARD };
		// Paired by index with the difficulties: easy goes with the simple solver, up to hard with
		// the what-if solver.
		SolverType[] solvers = { SolverType.SimpleSolver, SolverType.ExtendedSimpleSolver, SolverType.WhatIfSolver };
		for (int i = 0; i < types.length; i++) {
			PuzzleGame game = new RippleEffectGeneratorImpl().generate(8, 7, 5, types[i]);
			assertFalse(game.getEditable());
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 7; y++) {
					// The third argument to generate caps the room size, here at 5.
					assertTrue(game.getRoomSizeAt(x, y) <= 5);
					// Every cell with a value is fixed and every fixed cell has one, so the givens
					// are exactly the fixed cells.
					assertTrue(game.isLocked(x, y) == game.getCellValueAt(x, y) > 0);
				}
			}
			// The solver type's name labels a failure.
			assertTrue(RippleEffectSolverFactory.newSolver(solvers[i]).solve(new UnmodifiablePuzzleGame(game)).isComplete(),
					solvers[i].name());
		}
	}

	@Test
	void aGeneratorWorksAgainAfterAnAbort() throws Exception {
		RippleEffectGeneratorImpl generator = new RippleEffectGeneratorImpl();
		generator.abort();
		// The abort came before generate, so the later run must still finish.
		assertNotNull(generator.generate(4, 4, 3, RippleEffectGeneratorImpl.TYPE_VERYHARD));
	}
}
