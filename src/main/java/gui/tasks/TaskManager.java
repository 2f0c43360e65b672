/*
 * Runs puzzle checking, generation and solving on background threads and reports the results
 * through the GUI frontend. Each threaded method wraps its worker in an AbortableThread whose
 * abortThread forwards to that worker's abort. It then shows the thread in an
 * AbortableActionDialog, so the user can stop the work. Because the dialog is modal, each threaded
 * method returns only after the work ends or is stopped. newPuzzle skips all of this and installs
 * an empty, editable board directly.
 */
package gui.tasks;

import core.model.PuzzleGame;
import core.model.UnchangeableException;

import generator.RippleEffectGeneratorImpl;

import gui.GuiFrontend;
import gui.dialogs.AbortableActionDialog;

import org.sat4j.specs.TimeoutException;

import solver.RippleEffectSolver;
import solver.RippleEffectSolverFactory;
import solver.RippleEffectTester;
import solver.Solution;
import solver.UnmodifiablePuzzleGame;
import solver.UnsolvableException;
import solver.sat.RippleEffectSATSolver;

public class TaskManager {
	private GuiFrontend gui;
	
	public TaskManager(GuiFrontend gui) {
		this.gui = gui;
	}
	
	public void checkThreaded(final PuzzleGame puzzle) {
		final RippleEffectTester tester = new RippleEffectSATSolver();
		AbortableThread thread = new AbortableThread() {
			@Override
			public void run() {
				try {
					// The tester receives a read-only wrapper, so checking cannot alter the puzzle
					// the user is editing.
					if (tester.hasUniqueSolution(new UnmodifiablePuzzleGame(puzzle))) {
						if (puzzle.isFilled())
							gui.showInfoDialog("Congratulations! The puzzle has been solved.");
						else
							gui.showInfoDialog("This puzzle has an unique solution.");
					} else
						gui.showErrorDialog("This puzzle has multiple solutions!");
				} catch (UnsolvableException e) {
					// An unsolvable filled grid means the entries break the rules; an unsolvable
					// partial grid means there is no completion.
					if (puzzle.isFilled())
						gui.showErrorDialog("The puzzle has errors!");
					else
						gui.showErrorDialog("This puzzle has no solution!");
				}
			}

			@Override
			public void abortThread() {
				if (tester != null)
					tester.abort();
			}
		};
		
		AbortableActionDialog dialog = new AbortableActionDialog("Checking puzzle", thread);
		dialog.setVisible(true);
	}

	public void generateThreaded(final int x, final int y, final int maxAreaSize, final int difficulty) {
		final RippleEffectGeneratorImpl generator = new RippleEffectGeneratorImpl(); 
		AbortableThread thread = new AbortableThread() {
			@Override
			public void run() {
				generate(x, y, maxAreaSize, difficulty, generator);
			}

			@Override
			public void abortThread() {
				if (generator != null)
					generator.abort();
			}
		};
		
		AbortableActionDialog dialog = new AbortableActionDialog("Generating puzzle", thread);
		dialog.setVisible(true);
	}
	
	private void generate(int x, int y, int maxAreaSize, int difficulty, RippleEffectGeneratorImpl generator) {
		PuzzleGame puzzle = null;
		try {
			// On a timeout the trace is printed and puzzle stays null, so the current board
			// remains unchanged.
			puzzle = generator.generate(x, y, maxAreaSize, difficulty);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		if (puzzle != null) {
			gui.setPuzzlePanel(puzzle, null);
			// Generated puzzles are shown read-only, unlike boards from newPuzzle.
			gui.setEditable(false);
		}
	}
	
	public void newPuzzle(int x, int y) {
		gui.setPuzzlePanel(new PuzzleGame(x, y), null);
		gui.setEditable(true);
	}
	
	public void solveThreaded(final PuzzleGame puzzle, RippleEffectSolverFactory.SolverType type) {
		final RippleEffectSolver puzzleSolver = RippleEffectSolverFactory.newSolver(type);
		AbortableThread thread = new AbortableThread() {
			@Override
			public void run() {
				solve(puzzle, puzzleSolver);		
			}

			@Override
			public void abortThread() {
				if (puzzleSolver != null)
					puzzleSolver.abort();
			}
		};
		
		AbortableActionDialog dialog = new AbortableActionDialog("Solving puzzle", thread);
		dialog.setVisible(true);
	}
	
	private void solve(PuzzleGame puzzle, RippleEffectSolver puzzleSolver) {
		 try {
			// The solver works on a read-only wrapper, and only the returned solution is written
			// back into the original puzzle.
			Solution solution = puzzleSolver.solve(new UnmodifiablePuzzleGame(puzzle));
			puzzle.applySolution(solution);
		} catch (UnsolvableException e) {
			gui.showInfoDialog("Puzzle has no solution: " + e.getMessage());
		} catch (UnchangeableException e) {
			gui.showErrorDialog("Couldn't apply solution: " + e.getMessage());
		}
	}
}
