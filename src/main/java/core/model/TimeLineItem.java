package core.model;

/**
 * This class represents one change to a single cell, as saved in the {@link TimeLine}.
 */
public class TimeLineItem {

	/**
	 * All four fields are final, so a recorded change can't be altered later. The cell's old value
	 * is kept next to its new one, both as bytes like the cell values themselves.
	 */
	private final int x, y;
	private final byte from, to;

	/**
	 * Creates a new change of a cell.
	 * 
	 * @param x The X coordinate of the changed cell.
	 * @param y The Y coordinate of the changed cell.
	 * @param from The value the cell contained before.
	 * @param to The value the cell contains now.
	 */
	public TimeLineItem(int x, int y, byte from, byte to) {
		this.x = x;
		this.y = y;
		this.from = from;
		this.to = to;
	}

	/**
	 * Retrieves the X coordinate of the changed cell.
	 * 
	 * @return The X coordinate.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Retrieves the Y coordinate of the changed cell.
	 * 
	 * @return The Y coordinate.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Retrieves the value the cell contained before the change.
	 * 
	 * @return The old value.
	 */
	public byte getFrom() {
		return from;
	}

	/**
	 * Retrieves the value the cell contains after the change.
	 * 
	 * @return The new value.
	 */
	public byte getTo() {
		return to;
	}
}
