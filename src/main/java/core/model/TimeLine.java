package core.model;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * This class represents the time line which saves the changes to the puzzle. It provides methods to roll back and
 * forward through the changes. Together with the puzzle's data and rules structures it represents a whole "undo/redo
 * system".
 */
public class TimeLine {

	/**
	 * Each entry is one undo step; index points at the newest step already applied.
	 */
	private LinkedList<TimeLineItems> timeLine = new LinkedList<TimeLineItems>();
	private EventListenerList listeners = new EventListenerList();

	// setting the index to -1 means we start with no changes
	private int index = -1;

	/**
	 * Jumps to the very beginning of the time line and removes all saved data.
	 */
	public void resetAll() {
		timeLine.clear();
		index = -1;
		checkForEvents();
	}

	/**
	 * Adds a change to a cell to the time line.
	 * 
	 * @param x X coordinate of the changed cell.
	 * @param y Y coordinate of the changed cell.
	 * @param from Value the cell contained before.
	 * @param to Value the cell now contains.
	 */
	public void fieldChanged(int x, int y, byte from, byte to) {
		TimeLineItem t = createItem(x, y, from, to);
		if (t != null) {
			// A new change drops every step after the index, so redo is no longer possible.
			resetFuture();
			timeLine.addLast(new TimeLineItems(t));
			index = timeLine.size() - 1;
			checkForEvents();
		}
	}

	/**
	 * Adds changes to the time line. All changes specified in the parameters will be saved to one time line item ("undo
	 * one time line item" will revert all of them).
	 * 
	 * @param x List of X coordinates of the changed cells.
	 * @param y List of Y coordinates of the changed cells.
	 * @param from List contains the values the cells contained before.
	 * @param to The new values of the cells.
	 */
	public void fieldsChanged(List<Integer> x, List<Integer> y, List<Byte> from, List<Byte> to) {
		TimeLineItems changes = new TimeLineItems();
		for (int i = 0; i < x.size(); i++) {
			// Unchanged cells give null and are left out, so a batch without changes makes no step.
			TimeLineItem t = createItem(x.get(i), y.get(i), from.get(i), to.get(i));
			if (t != null) {
				changes.add(t);
			}
		}
		if (changes.size() > 0) {
			resetFuture();
			timeLine.addLast(changes);
			index = timeLine.size() - 1;
			checkForEvents();
		}
	}

	/**
	 * Retrieves the {@link TimeLineItems} currently pointed to by the time line index.
	 * 
	 * @return The set of changes at the current index.
	 */
	public TimeLineItems getCurrent() {
		// Throws when index is -1, so callers must check that undo is possible first.
		return timeLine.get(index);
	}

	/**
	 * Jumps the time index one item back in the past.
	 */
	public void gotoPrevious() {
		index--;
		// Index stays within -1 .. size-1, so going past either end just stays at the end.
		if (index < -1) {
			index = -1;
		}
		checkForEvents();
	}

	/**
	 * Jumps the time index one item forwards to the future.
	 */
	public void gotoNext() {
		index++;
		if (index >= timeLine.size()) {
			index = timeLine.size() - 1;
		}
		checkForEvents();
	}

	/**
	 * Adds a time line event listener to this time line.
	 * 
	 * @param l The listener to be added
	 */
	public void addTimeLineEventListener(TimeLineEventListener l) {
		listeners.add(TimeLineEventListener.class, l);
	}

	private void resetFuture() {
		// Trims a copy and then swaps it in, so the old list is never changed in place.
		LinkedList<TimeLineItems> newLine = new LinkedList<TimeLineItems>(timeLine);
		while (newLine.size() - 1 > index) {
			newLine.removeLast();
		}
		timeLine = newLine;
	}

	private void checkForEvents() {
		for (TimeLineEventListener t : listeners.getListeners(TimeLineEventListener.class)) {
			// tell the listeners whether undo and redo are possible at the current index
			if (index == -1) {
				t.undoPossible(false);
			} else {
				t.undoPossible(true);
			}
			if (index == timeLine.size() - 1) {
				t.redoPossible(false);
			} else {
				t.redoPossible(true);
			}
		}
	}
	
	private TimeLineItem createItem(int x, int y, byte from, byte to) {
		// A change to the same value gives null, so no step is recorded for it.
		if (from != to) {
			return new TimeLineItem(x, y, from, to);
		}
		return null;
	}
}
