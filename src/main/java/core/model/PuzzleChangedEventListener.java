package core.model;

import java.util.EventListener;

public interface PuzzleChangedEventListener extends EventListener {

	/**
	 * Called after the rooms of the puzzle have changed, for example after a merge.
	 */
	public void puzzleChanged();

	/**
	 * Notifies the listeners about a cell value change.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @param value The new value of the cell.
	 * @param locked Whether the cell is locked.
	 */
	public void cellChanged(int x, int y, byte value, boolean locked);

}
