/*
 * Tests undo and redo on PuzzleGame and TimeLine, and how editor mode and pause affect them. The
 * listener writes each reported undo and redo state into two fields, and the assertions read those
 * fields.
 */
package core.model;

import static core.io.TestPuzzles.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import solver.SolutionImpl;

class PuzzleGameTest {

	/** The last undo and redo states the time line reported. */
	private boolean undoPossible, redoPossible;

	private PuzzleGame game() throws Exception {
		// One room of three empty cells, so any value from 1 to 3 is allowed in every cell.
		PuzzleGame game = load("3,1\n1,0 1,0 1,0");
		game.addTimeLineEventListener(listener());
		return game;
	}

	private TimeLineEventListener listener() {
		return new TimeLineEventListener() {
			public void undoPossible(boolean possible) {
				undoPossible = possible;
			}

			public void redoPossible(boolean possible) {
				redoPossible = possible;
			}
		};
	}

	@Test
	void aNewMoveAfterUndoDropsTheStepsToRedo() throws Exception {
		PuzzleGame game = game();
		game.setCellValueAt(0, 0, (byte) 1);
		game.setCellValueAt(1, 0, (byte) 2);
		game.undo();
		assertTrue(redoPossible);
		// A new move after an undo drops the undone 2, so redo turns off.
		game.setCellValueAt(2, 0, (byte) 3);
		assertFalse(redoPossible);
		game.undo();
		game.undo();
		assertFalse(undoPossible);
		// The two undos take back the 3 and then the 1, which leaves every cell at 0.
		assertEquals(0, game.getCellValueAt(0, 0) + game.getCellValueAt(1, 0) + game.getCellValueAt(2, 0));
		game.redo();
		game.redo();
		assertEquals(1, game.getCellValueAt(0, 0));
		// The dropped 2 never returns: the two redos restore only the 1 and the 3.
		assertEquals(0, game.getCellValueAt(1, 0));
		assertEquals(3, game.getCellValueAt(2, 0));
	}

	@Test
	void aBatchWithoutChangesMakesNoUndoStep() {
		TimeLine timeLine = new TimeLine();
		timeLine.addTimeLineEventListener(listener());
		// The batch's one change has equal old and new values, so no undo step is recorded.
		timeLine.fieldsChanged(List.of(0), List.of(0), List.of((byte) 1), List.of((byte) 1));
		assertFalse(undoPossible);
	}

	@Test
	void editorChangesAreNotUndoneAndEnteringTheEditorClearsTheHistory() throws Exception {
		PuzzleGame game = game();
		game.setCellValueAt(0, 0, (byte) 1);
		// Entering the editor clears the 1 from the history, and the editor's own move adds no
		// step.
		game.setEditable(true);
		assertFalse(undoPossible);
		game.setCellValueAt(1, 0, (byte) 2);
		assertFalse(undoPossible);
	}

	@Test
	void aPausedGameRefusesChangesAndIgnoresUndo() throws Exception {
		PuzzleGame game = game();
		game.setCellValueAt(0, 0, (byte) 1);
		game.setPaused(true);
		assertThrows(UnchangeableException.class, () -> game.setCellValueAt(1, 0, (byte) 2));
		assertThrows(UnchangeableException.class, () -> game.clean());
		assertThrows(UnchangeableException.class, () -> game.applySolution(new SolutionImpl(3, 1)));
		// While the game is paused, undo leaves the 1 in place and throws no exception.
		game.undo();
		assertEquals(1, game.getCellValueAt(0, 0));
		game.setPaused(false);
		game.undo();
		assertEquals(0, game.getCellValueAt(0, 0));
	}
}
