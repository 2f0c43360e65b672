package core.model;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A data structure for a simple queue storing unique points (which means there's no point allowing duplicates).
 */
public class UniquePointList {

	/**
	 * The list
	 */
	private final List<Point> list = new LinkedList<Point>();
	
	/**
	 * Adds a cell if it's not already in the list. Synchronized to avoid concurrent modification.
	 * @param point The cell to add to the list
	 */
	public synchronized void addCell(Point point) {
		//See if it's already there
		for(Point p : list) {
			// Compares coordinates by value, so two distinct Point objects at the same cell count
			// as duplicates.
			if(p.x == point.x && p.y == point.y)
				return;
		}
		// The caller's Point is stored, not a copy; changing it afterwards changes the list entry.
		list.add(point);
	}
	
	/**
	 * Add multiple points to the list. Synchronized to avoid concurrent modification.
	 * @param points The points to add.
	 */
	public synchronized void addCells(Collection<Point> points) {
		for(Point p : points) {
			addCell(p);
		}
	}
	
	/**
	 * Shuffles the list.
	 */
	public synchronized void shuffle() {
		Collections.shuffle(list);
	}
	
	/**
	 * Indicates whether the list is empty
	 * @return True if the list is empty
	 */
	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}
	
	/**
	 * Gets the first cell in the list.
	 * @return The cell or null if the list is empty.
	 */
	public synchronized Point remove() {
		if(!list.isEmpty()) {
			// Removes from the head, so together with addCell this behaves as a FIFO queue.
			return list.remove(0);
		}
		return null;
	}
	
	/**
	 * Clears the list
	 */
	public synchronized void clear() {
		list.clear();
	}
	
	/**
	 * Returns a copy of the list
	 * @return The list as a new list.
	 */
	public synchronized Collection<Point> getAll() {
		// A copy, so callers can iterate it while this list is modified by other methods.
		return new LinkedList<Point>(list);
	}
	
	
	@Override
	public synchronized String toString() {
		String result = "UniqueList: ";
		for(Point p : list) {
			result = result + "[" + p.x + "," + p.y + "] ";
		}
		return result;
	}
	
	/**
	 * Removes the point with equal field-values out of the list
	 * @param point The point to search for
	 */
	public synchronized void remove(Point point) {
		// Breaks out of the loop right after removing, which avoids a ConcurrentModificationException
		// from the iterator.
		for(Point p : list) {
			if(p.equals(point)) {
				list.remove(p);
				break;
			}
		}
	}
	
	/**
	 * Returns the list's size
	 * @return The size
	 */
	public synchronized int size() {
		return list.size();
	}
	
}
