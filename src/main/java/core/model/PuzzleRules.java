package core.model;

import java.awt.Point;
import java.util.Collection;
import java.util.LinkedList;

import solver.Solution;

/**
 * This class provides conditional access to the data provided by a {@link PuzzleData} object. It makes sure that the
 * changed data is legal with respect to the rules of Jampa.
 */
public class PuzzleRules {

	/**
	 * Game rules sit over this data; the private setters here skip the checks.
	 */
	private PuzzleData puzzle;

	private boolean editable = false;

	/**
	 * Constructor.
	 * 
	 * @param x The width of the new puzzle.
	 * @param y The height of the new puzzle.
	 */
	public PuzzleRules(int x, int y) {
		puzzle = new PuzzleData(x, y);
	}

	/**
	 * Sets a puzzle to "editable" or "uneditable" state.
	 * 
	 * @param b {@code true} for "editable", {@code false} for "uneditable".
	 */
	public void setEditable(boolean b) {
		editable = b;
	}

	/**
	 * Retrieves the state of the puzzle.
	 * 
	 * @return {@code true} for "editable", {@code false} for "uneditable".
	 */
	public boolean getEditable() {
		return editable;
	}

	/**
	 * Assigns a new room to a collection of cells. The method checks that the rules of Jampa are followed.
	 * 
	 * @param cells The cells to be assigned to the new room.
	 * @throws UnchangeableException If the rules of Jampa are violated in any way.
	 */
	public void merge(Collection<Point> cells) throws UnchangeableException {
		// A null collection is refused; an empty one passes and makes an empty room.
		if (cells == null) {
			throw new UnchangeableException("Can't merge zero cells");
		}

		// Rooms may hold at most nine cells, so values stay in 1..9.
		if (cells.size() > 9) {
			throw new UnchangeableException("Can't merge more than 9 cells");
		}

		int width = puzzle.getWidth();
		int height = puzzle.getHeight();

		// check for any point that it is within the world
		for (Point p : cells) {
			if (!(p.x < width && p.y < height && p.x >= 0 && p.y >= 0)) {
				throw new UnchangeableException("Illegal coordinates: " + p.x + "," + p.y);
			}
		}

		// collection for gathering connected cells
		Collection<Point> connected = new LinkedList<Point>();
		// reiterate "cells.size()" times
		for (int i = 0; i < cells.size(); i++) {
			// iterate through all cells, selected by user to be merged
			for (Point n : cells) {
				// catch first item for connected field, since it has
				// no neighbours and definitely has to be *IN* the field
				if (connected.isEmpty()) {
					connected.add(n);
				} else {
					// if there is at least one neighbor in the list of
					// connected fields, add this one
					boolean foundNeighbor = false;
					for (Point p : connected) {
						// Only orthogonal neighbours count; diagonal cells do not connect.
						if ((p.y == n.y && (p.x == n.x - 1 || p.x == n.x + 1)) || (p.x == n.x && (p.y == n.y - 1 || p.y == n.y + 1))) {
							if (!connected.contains(n)) {
								foundNeighbor = true;
							}
						}
					}
					if (foundNeighbor && !connected.contains(n)) {
						connected.add(n);
					}
				}
			}

		}
		// if they are, there will be no errors and the set will contain
		// all fields
		if (connected.size() != cells.size()) {
			// else throw exception
			throw new UnchangeableException("Cells must be connected");
		}

		// Checked after size and shape, so a bad selection reports that error even outside design
		// mode.
		if (!editable) {
			throw new UnchangeableException("Cells can only be merged in Design-Mode");
		}

		// Cells of the affected rooms that are not part of the selection
		// get a room of their own.
		for (Point n : cells) {
			// Cells of the old rooms left out of the selection become single-cell rooms with value
			// 0, so no split room is left behind.
			for (Point m : puzzle.getRoomCellsAt(n.x, n.y)) {
				// the cell is not part of the selection
				if (!pointInList(m, cells)) {
					// a new room is assigned, value is reset to 0
					setNewRoom(m.x, m.y);
					setCellValueAt(m.x, m.y, (byte) 0, false);
				} else {
					// if more than #cells.size()... move to 0
					if (Math.abs(puzzle.getCellValueAt(m.x, m.y)) > cells.size()) {
						setCellValueAt(m.x, m.y, (byte) 0, false);
					}
				}
			}
		}
		setNewRoom(cells);
	}

	/**
	 * Tries to change the value of a cell to a new value. The method checks that the rules of Jampa are followed
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @param value The new value.
	 * @throws UnchangeableException If the rules of Jampa are violated in any way.
	 */
	public void setCellValueAt(int x, int y, byte value) throws UnchangeableException {
		// A value must be 0..room size; for a one-cell room, only 0 or 1.
		if (value < 0 || value > puzzle.getRoomSizeAt(x, y)) {
			throw new UnchangeableException("Cell value must be between 0 and " + puzzle.getRoomSizeAt(x, y));
		}

		// If the actual game is played, only cells which are not locked
		// can be changed.
		if (puzzle.isLocked(x, y) && !editable) {
			throw new UnchangeableException("Cell value can only be changed in Design-Mode");
		}

		// In design mode the value is locked, in play it stays free.
		setCellValueAt(x, y, value, editable);
	}

	/**
	 * Cleans a puzzle, emptying all non-locked cells.
	 */
	public void clean() {
		for (int i = 0; i < puzzle.getWidth(); i++) {
			for (int j = 0; j < puzzle.getHeight(); j++) {
				// A value of 0 is never locked, so only positive values need the lock check.
				if (puzzle.getCellValueAt(i, j) > 0) {
					if (!puzzle.isLocked(i, j)) {
						setCellValueAt(i, j, (byte) 0, false);
					}
				}
			}
		}
	}

	/**
	 * Retrieves the width of the puzzle.
	 * 
	 * @return The width of the puzzle.
	 */
	public int getWidth() {
		return puzzle.getWidth();
	}

	/**
	 * Retrieves the height of the puzzle.
	 * 
	 * @return The height of the puzzle.
	 */
	public int getHeight() {
		return puzzle.getHeight();
	}

	/**
	 * Retrieves the ID of the room which a cell belongs to.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The room's ID.
	 */
	public Object getRoomIdAt(int x, int y) {
		return puzzle.getRoomIdAt(x, y);
	}

	/**
	 * Retrieves the value of a cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The value of the cell.
	 */
	public byte getCellValueAt(int x, int y) {
		return puzzle.getCellValueAt(x, y);
	}

	/**
	 * Checks whether two cells share the same room or not.
	 * 
	 * @param x1 The X coordinate of the first cell.
	 * @param y1 The Y coordinate of the first cell.
	 * @param x2 The X coordinate of the second cell.
	 * @param y2 The Y coordinate of the second cell.
	 * @return {@code true} if the cells share the same room, {@code false} otherwise.
	 */
	public boolean isConnected(int x1, int y1, int x2, int y2) {
		// Room ids are compared by reference; this works because each cell of one room holds the
		// same id object.
		if (puzzle.getRoomIdAt(x1, y1) == puzzle.getRoomIdAt(x2, y2)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether a cell is filled with a value or not.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return {@code true} if the cell is filled with a value, {@code false} otherwise.
	 */
	public boolean isFilled(int x, int y) {
		if (puzzle.getCellValueAt(x, y) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether a cell is locked or not.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return {@code true} if the cell is locked, {@code false} otherwise.
	 */
	public boolean isLocked(int x, int y) {
		return puzzle.isLocked(x, y);
	}

	/**
	 * Retrieves a collection containing all cells which have the same room as a given cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The cells of the same room.
	 */
	public Collection<Point> getRoomCellsAt(int x, int y) {
		return puzzle.getRoomCellsAt(x, y);
	}

	/**
	 * Retrieves the size of the room of a certain cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The room's size.
	 */
	public int getRoomSizeAt(int x, int y) {
		return puzzle.getRoomSizeAt(x, y);
	}

	/**
	 * Applies a given solution to the empty cells of a puzzle. Note: Only cells which are empty and have a value in
	 * the solution will be changed. If a cell already has a value, it will stay the same.
	 * 
	 * @param solution The solution to be applied.
	 */
	public void applySolution(Solution solution) {
		if (solution != null) {
			for (int i = 0; i < puzzle.getWidth(); i++) {
				for (int j = 0; j < puzzle.getHeight(); j++) {
					if (puzzle.getCellValueAt(i, j) == 0) {
						if (solution.getSolutionAt(i, j) != 0) {
							// Solution values are written unlocked and without the range check of
							// the public setter.
							setCellValueAt(i, j, solution.getSolutionAt(i, j), false);
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether all cells are filled with a value or not.
	 * 
	 * @return {@code true} if all cells are filled, {@code false} otherwise.
	 */
	public boolean isFilled() {
		for (int i = 0; i < puzzle.getWidth(); i++) {
			for (int j = 0; j < puzzle.getHeight(); j++) {
				if (puzzle.getCellValueAt(i, j) == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Changes the value of a cell to a new value. The method does not check whether the rules of Jampa are followed. It
	 * is considered private, in order to allow access of "other classes" only through public methods that check correct
	 * user behaviour.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @param value The new value of the cell.
	 * @param fixed {@code true} for locking the cell, {@code false} for unlocking it.
	 */
	private void setCellValueAt(int x, int y, byte value, boolean fixed) {
		puzzle.setCellValueAt(x, y, value);
		puzzle.setLocked(x, y, fixed);
		// An empty cell is never locked, whatever fixed says.
		if (value == 0) {
			puzzle.setLocked(x, y, false);
		}
	}

	/**
	 * Assigns a new room to a collection of cells. The method does not check whether the rules of Jampa are followed.
	 * It is considered private, in order to allow access of "other classes" only through public methods that check
	 * correct user behaviour.
	 * 
	 * @param cells The cells to be assigned to the new room.
	 */
	private void setNewRoom(Collection<Point> cells) {
		puzzle.setNewRoom(cells);
	}

	/**
	 * Assigns a new room to a cell. The method does not check whether the rules of Jampa are followed. It is considered
	 * private, in order to allow access of "other classes" only through public methods that check correct user
	 * behaviour.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 */
	private void setNewRoom(int x, int y) {
		puzzle.setNewRoom(x, y);
	}

	/**
	 * Checks whether a given {@link Point} belongs to a {@link Collection} of {@link Point}s or not, comparing with
	 * {@code equals()}.
	 * 
	 * @param p The point for which the test is made.
	 * @param l The list in which the point may be contained.
	 * @return {@code true} if the point is contained, {@code false} otherwise.
	 */
	private boolean pointInList(Point p, Collection<Point> l) {
		for (Point tmp : l) {
			if (p.equals(tmp)) {
				return true;
			}
		}
		return false;
	}
}
