/*
 * Tests the rules that PuzzleRules keeps when rooms are merged and values are set. Each refused
 * change must throw UnchangeableException with an exact message.
 */
package core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PuzzleRulesTest {

	@Test
	void mergeRefusesBadSelections() {
		PuzzleRules rules = new PuzzleRules(10, 2);
		rules.setEditable(true);
		assertRefused("Can't merge zero cells", () -> rules.merge(null));
		assertRefused("Can't merge more than 9 cells", () -> rules.merge(row(0, 10)));
		// These are cells 9 and 10 of a grid ten wide, and x = 10 lies outside it.
		assertRefused("Illegal coordinates: 10,0", () -> rules.merge(row(9, 2)));
		// Diagonal neighbours don't count as connected.
		assertRefused("Cells must be connected", () -> rules.merge(List.of(new Point(0, 0), new Point(1, 1))));
		rules.setEditable(false);
		assertRefused("Cells can only be merged in Design-Mode", () -> rules.merge(row(0, 2)));
		// None of the refused merges changed the grid, so (0,0) is still a room of one.
		assertEquals(1, rules.getRoomSizeAt(0, 0));
	}

	@Test
	void mergeSplitsTheRestOfTheOldRoomsAndClearsValuesThatNoLongerFit() throws Exception {
		PuzzleRules rules = new PuzzleRules(4, 1);
		rules.setEditable(true);
		rules.merge(row(0, 3));
		rules.setCellValueAt(0, 0, (byte) 1);
		rules.setCellValueAt(1, 0, (byte) 3);
		rules.setCellValueAt(2, 0, (byte) 2);
		// After this merge, cell 0 stands alone with its 1 cleared. Cells 1 and 2 form a room of
		// two, and cell 3 stays separate. The 3 no longer fits a room of two and is cleared, while
		// the 2 still fits.
		rules.merge(row(1, 2));
		assertEquals(1, rules.getRoomSizeAt(0, 0));
		assertEquals(0, rules.getCellValueAt(0, 0));
		assertTrue(rules.isConnected(1, 0, 2, 0));
		assertFalse(rules.isConnected(2, 0, 3, 0));
		assertEquals(0, rules.getCellValueAt(1, 0));
		assertEquals(2, rules.getCellValueAt(2, 0));
	}

	@Test
	void valuesMustFitTheRoomAndFixedOnesStayInPlay() throws Exception {
		PuzzleRules rules = new PuzzleRules(2, 1);
		rules.setEditable(true);
		rules.merge(row(0, 2));
		// A room of two allows 0 to 2, where 0 is an empty cell.
		assertRefused("Cell value must be between 0 and 2", () -> rules.setCellValueAt(0, 0, (byte) 3));
		assertRefused("Cell value must be between 0 and 2", () -> rules.setCellValueAt(0, 0, (byte) -1));
		rules.setCellValueAt(0, 0, (byte) 2);
		rules.setEditable(false);
		rules.setCellValueAt(1, 0, (byte) 1);
		// Only the value set in editor mode is fixed; the one set in standard mode stays open to
		// change.
		assertTrue(rules.isLocked(0, 0));
		assertFalse(rules.isLocked(1, 0));
		assertRefused("Cell value can only be changed in Design-Mode", () -> rules.setCellValueAt(0, 0, (byte) 1));
		// The fixed value counts toward a filled grid.
		assertTrue(rules.isFilled());
	}

	private static List<Point> row(int x, int count) {
		// Gives the cells x to x + count - 1 of row 0, in order.
		List<Point> cells = new LinkedList<Point>();
		for (int i = x; i < x + count; i++) {
			cells.add(new Point(i, 0));
		}
		return cells;
	}

	private static void assertRefused(String message, Executable change) {
		// Fails unless the change throws UnchangeableException with exactly this message.
		assertEquals(message, assertThrows(UnchangeableException.class, change).getMessage());
	}
}
