/*
 * Forwards read-only queries about grid size, rooms and given cell values to a wrapped PuzzleGame
 * and offers no way to change it; the solver interfaces take this wrapper.
 */
package solver;

import core.model.PuzzleGame;

import java.awt.Point;
import java.util.Collection;

/**
 * this class wraps an puzzle-object so that the original cannot be modified
 *
 */
public class UnmodifiablePuzzleGame {

	private PuzzleGame puzzle;

	public UnmodifiablePuzzleGame(PuzzleGame puzzle) {
		this.puzzle = puzzle;
	}

	public int getWidth() {
		return puzzle.getWidth();
	}

	public int getHeight() {
		return puzzle.getHeight();
	}

	public Collection<Point> getRoomCellsAt(int x, int y) {
		return puzzle.getRoomCellsAt(x, y);
	}

	/**
	 * The id is opaque: the SAT solver only compares ids for equality to tell rooms apart.
	 */
	public Object getRoomIdAt(int x, int y) {
		return puzzle.getRoomIdAt(x, y);
	}

	public int getRoomSizeAt(int x, int y) {
		return puzzle.getRoomSizeAt(x, y);
	}

	public byte getCellValueAt(int x, int y) {
		return puzzle.getCellValueAt(x, y);
	}

	public boolean isFilled(){
		return puzzle.isFilled();
	}
}
