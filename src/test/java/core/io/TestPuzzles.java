package core.io;

import core.model.PuzzleGame;

import java.io.File;
import java.nio.file.Files;

/**
 * Small puzzles for the tests, written in the file format of {@link PuzzleIO} and read through it.
 */
public class TestPuzzles {

	/** Rooms [A A][B]: its one solution is 1 2 1. */
	public static final String LINE = "3,1\n1,0 1,0 2,0";

	/** Rooms A A B / C C B: it has no solution. */
	public static final String NONE = "3,2\n1,0 1,0 2,0\n3,0 3,0 2,0";

	/**
	 * Writes the text to a new file and loads it as a puzzle.
	 * 
	 * @param text The puzzle in the file format.
	 * @return The loaded puzzle, in standard mode.
	 * @throws Exception If the file can't be written or loaded.
	 */
	public static PuzzleGame load(String text) throws Exception {
		// Each call writes its own temp file, so tests share no file. The files are only removed
		// when the JVM exits.
		File file = File.createTempFile("puzzle", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return PuzzleIO.loadFromFile(file);
	}
}
