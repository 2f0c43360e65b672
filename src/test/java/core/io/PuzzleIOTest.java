/*
 * Checks saving and loading of puzzle files through PuzzleIO, with each puzzle first written to a
 * temporary file by TestPuzzles.load. It covers the text a save produces, the files a load must
 * refuse, and a save into a folder that doesn't exist.
 */
package core.io;

import static core.io.TestPuzzles.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import core.model.PuzzleGame;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PuzzleIOTest {

	@Test
	void savedFileHoldsRoomsAndValuesWithFixedOnesNegative(@TempDir File dir) throws Exception {
		// Rooms 7 and 3 come out as 1 and 2, and the fixed 1 stays negative; the 2 entered below
		// is saved as a plain value.
		PuzzleGame game = load("3,1\n7,-1 7,0 3,0");
		game.setCellValueAt(1, 0, (byte) 2);
		File file = new File(dir, "p.txt");
		PuzzleIO.saveToFile(game, file);
		assertEquals("3,1\n\n1,-1 1,2 2,0 ", Files.readString(file.toPath()));
	}

	@Test
	void malformedFilesAreRefused(@TempDir File dir) {
		// In order: too few cells, a 3 in a room of two, a value that is not a number, one room
		// split in two, and a room of ten cells.
		String[] bad = { "3,1\n1,0 1,0", "3,1\n1,0 1,3 2,0", "2,1\n1,0 1,x", "3,1\n1,0 2,0 1,0",
				"10,1\n1,0 1,0 1,0 1,0 1,0 1,0 1,0 1,0 1,0 1,0" };
		for (String text : bad) {
			// The puzzle text is the failure message, so a failing assertion shows which case was
			// accepted.
			assertEquals("wrong file format", assertThrows(UnloadableException.class, () -> load(text)).getMessage(), text);
		}
		assertThrows(UnloadableException.class, () -> PuzzleIO.loadFromFile(new File(dir, "missing.txt")));
	}

	@Test
	void savingIntoAMissingFolderFails(@TempDir File dir) throws Exception {
		File file = new File(dir, "missing/p.txt");
		assertThrows(UnsaveableException.class, () -> PuzzleIO.saveToFile(load(TestPuzzles.LINE), file));
	}
}
