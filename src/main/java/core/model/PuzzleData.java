package core.model;

import java.awt.Point;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class stores all relevant data about a puzzle, for example the values of the cells and how they are connected to
 * each other. It provides unrestricted access to a puzzle and its data structures and only works as a "database" for
 * the {@link PuzzleRules} class, which actually checks access.
 */
public class PuzzleData {

	/**
	 * Every array is indexed [x][y], column first.
	 */
	private final byte[][] cells;
	private final Object[][] rooms;
	private final boolean[][] locked;
	private final int width, height;

	/**
	 * Room ids are Integers that only increase, so every new room gets an id no other room has
	 * used.
	 */
	private Integer lastRoomId = 0;

	/**
	 * Maps each room id to its cells, so room size and members are found without scanning the
	 * grid. Every cell is in exactly one list.
	 */
	private Map<Object, UniquePointList> fastRooms = new HashMap<Object, UniquePointList>();

	/**
	 * Creates a new PuzzleData object of a given size, initialized with zeroes and one room per cell.
	 * 
	 * @param x The width.
	 * @param y The height.
	 */
	public PuzzleData(int x, int y) {
		this.width = x;
		this.height = y;
		cells = new byte[x][y];
		rooms = new Object[x][y];
		locked = new boolean[x][y];
		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				// Setting the room inside the loop gives each cell its own room, so a new puzzle
				// has width times height rooms, all of size one.
				setCellValueAt(i, j, (byte) 0);
				setNewRoom(i, j);
				setLocked(i, j, false);
			}
		}
	}

	/**
	 * Sets the locked status of a cell to a new value.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @param locked The new locked status.
	 */
	public void setLocked(int x, int y, boolean locked) {
		this.locked[x][y] = locked;
	}

	/**
	 * Checks whether a cell is locked or not.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return {@code true} if the cell is locked, {@code false} otherwise.
	 */
	public boolean isLocked(int x, int y) {
		return locked[x][y];
	}

	/**
	 * Retrieves a {@link Collection} of the cells which share the same room with a given cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The retrieved cells.
	 */
	public Collection<Point> getRoomCellsAt(int x, int y) {
		// Every cell's room id is a key of fastRooms, so this lookup always finds a list.
		return fastRooms.get(rooms[x][y]).getAll();
	}

	/**
	 * Retrieves the room ID of a cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The ID of the room.
	 */
	public Object getRoomIdAt(int x, int y) {
		return rooms[x][y];
	}

	/**
	 * Retrieves the size of the room of a cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The size of the room.
	 */
	public int getRoomSizeAt(int x, int y) {
		return fastRooms.get(rooms[x][y]).size();
	}

	/**
	 * Retrieves the value of a cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @return The cell's value.
	 */
	public byte getCellValueAt(int x, int y) {
		return cells[x][y];
	}

	/**
	 * Retrieves the width of the puzzle.
	 * 
	 * @return The width of the puzzle.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Retrieves the height of the puzzle.
	 * 
	 * @return The height of the puzzle.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the value of a given cell to a new value.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 * @param value The new value.
	 */
	public void setCellValueAt(int x, int y, byte value) {
		cells[x][y] = value;
	}

	/**
	 * Creates a new room and uses it for a given set of cells.
	 * 
	 * @param cells The cells to be assigned to the new room.
	 */
	public void setNewRoom(Collection<Point> cells) {
		// All cells share one new id; setRoomAt takes each out of its old room, and the old room's
		// entry goes away when it loses its last cell.
		Object id = newRoom();
		for (Point p : cells) {
			setRoomAt(p.x, p.y, id);
		}
	}

	/**
	 * Creates a new room and uses it for a given cell.
	 * 
	 * @param x The X coordinate of the cell.
	 * @param y The Y coordinate of the cell.
	 */
	public void setNewRoom(int x, int y) {
		setRoomAt(x, y, newRoom());
	}

	/**
	 * Counts how many cells in the puzzle are empty.
	 * 
	 * @return The number of empty cells.
	 */
	public int countEmptyCells() {
		int result = 0;
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (cells[i][j] == 0) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Synchronized so two callers cannot get the same id.
	 */
	private synchronized Object newRoom() {
		lastRoomId = lastRoomId + 1;
		return lastRoomId;
	}

	private synchronized void setRoomAt(int x, int y, Object roomId) {
		/*
		 * Move the cell from its old room to a new room: 1. If the cell was the only one of its old room, the old
		 * room is removed from fastRooms. 1a. If the old room has other cells, only this cell is removed from it.
		 * 2. If the new room is unknown yet, a new unique list is created for it. After that, the cell is added.
		 * 3. The reference to the room of the cell is set to the ID of the new room.
		 */
		if (fastRooms.containsKey(rooms[x][y])) {
			// The old room's entry is removed with its last cell, so fastRooms holds no empty
			// rooms.
			if (fastRooms.get(rooms[x][y]).size() == 1) {
				fastRooms.remove(rooms[x][y]);
			} else {
				fastRooms.get(rooms[x][y]).remove(new Point(x, y));
			}
		}
		if (!fastRooms.containsKey(roomId)) {
			fastRooms.put(roomId, new UniquePointList());
		}
		fastRooms.get(roomId).addCell(new Point(x, y));
		// The room is reassigned last because the steps above look up the old id through
		// rooms[x][y].
		rooms[x][y] = roomId;
	}
}
