package core.model;

import java.util.LinkedList;
import java.util.List;

/**
 * This class provides methods for saving several changes to cells at once.
 */
public class TimeLineItems {

	private final List<TimeLineItem> items = new LinkedList<TimeLineItem>();

	/**
	 * Creates a new object for time line events which contain several modified cells.
	 */
	public TimeLineItems() {
	}

	/**
	 * Creates a new object for time line events which contain several modified cells.
	 * 
	 * @param t First {@link TimeLineItem} to be added.
	 */
	public TimeLineItems(TimeLineItem t) {
		// Nothing stops null from being added here.
		items.add(t);
	}

	/**
	 * Adds an {@link TimeLineItem} to this {@code TimeLineItems} object.
	 * 
	 * @param t The {@code TimeLineItem} to add.
	 */
	public void add(TimeLineItem t) {
		items.add(t);
	}

	/**
	 * Removes an {@link TimeLineItem} from this {@code TimeLineItems} object.
	 * 
	 * @param t The {@code TimeLineItem} to remove.
	 */
	public void remove(TimeLineItem t) {
		items.remove(t);
	}

	/**
	 * Retrieves the items saved in this {@code TimeLineItems} object.
	 * 
	 * @return A list of change events, stored in form of {@link TimeLineItem}s.
	 */
	public List<TimeLineItem> getItems() {
		// Returns a copy, so callers can change the list without touching this step.
		return new LinkedList<TimeLineItem>(items);
	}

	/**
	 * Retrieves the size of this {@code TimeLineItems} object.
	 * 
	 * @return The quantity of saved cell changes.
	 */
	public int size() {
		return items.size();
	}
}
