package core.io;

import core.model.PuzzleGame;

import java.awt.Point;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads and writes puzzles in a text format: a "width,height" line, then one line per row of
 * "room,value" tokens, where a negative value marks a fixed cell.
 */
public class PuzzleIO {

  /*
   * Format eines Spieles:
   * 
   * erste Zeile: Breite und Hoehe, beide Ganzzahlen, getrennt durch ein
   * Komma, z.B. "9,10" => 9 Spalten, 10 Zeilen
   * 
   * Danach folgt die Beschreibung der Kaestchen, eine Zeile pro Reihe, als
   * Token getrennt nach Whitespaces (also z.B. 1,1 1,0 2,2 2,0). Das Komma
   * trennt dabei jeweils Raumnummer und Kaestchenwert. Ist der Wert negativ,
   * handelt es sich um einen im Design Modus gesetzten und somit festen Wert.
   * Der Betrag ist die im Kaestchen enthaltene Zahl.
   */

  /**
   * The class is not meant to be instantiated.
   */
  private PuzzleIO() {
  }

  /**
   * Loads a puzzle from a given file.
   * 
   * @param file The file to be loaded.
   * @return The new puzzle.
   * @throws UnloadableException If loading failed.
   */
  public static synchronized PuzzleGame loadFromFile(File file) throws UnloadableException {
    PuzzleGame pdo = null;

    try (Reader fe = new FileReader(file)) { // may fail
      pdo = fromReader(fe); // may fail

    } catch (Exception e) {
      // Every failure, including a malformed file, becomes an UnloadableException carrying only
      // the message text.
      throw new UnloadableException(e.getMessage());
    }

    return pdo;
  }

  /**
   * Saves a puzzle to a given file.
   * 
   * @param pdo The puzzle to be saved.
   * @param file The file to be written.
   * @throws UnsaveableException If saving failed.
   */
  public static synchronized void saveToFile(PuzzleGame pdo, File file) throws UnsaveableException {
    try {
      // The puzzle is written beside the file first and then moved over it, so a failed write
      // leaves the old file as it was.
      File temp = new File(file.getPath() + ".tmp");
      try (Writer fw = new FileWriter(temp)) { // may fail
        toWriter(pdo, fw); // may fail
      }
      Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

    } catch (Exception e) {
      throw new UnsaveableException(e.getMessage());
    }
  }

  /**
   * Reads a puzzle from a reader.
   * 
   * @param reader Where to read from.
   * @return The new puzzle.
   * @throws IOException If reading failed.
   */
  private static synchronized PuzzleGame fromReader(Reader reader) throws IOException {
    PuzzleGame pdo = null;
    Scanner sc = new Scanner(reader);
    // Commas and whitespace both count as separators, so "1,1 1,0" reads as four integers and line
    // breaks carry no meaning.
    sc.useDelimiter("[,\\s]+");

    Map<Integer, Collection<Point>> cellMap = new HashMap<Integer, Collection<Point>>();
    List<Integer> squareList = new LinkedList<Integer>();

    try {
      int pdoX = sc.nextInt();
      int pdoY = sc.nextInt();

      // Cells come in row-major order: index i is column i % width and row i / width; with width
      // 9, index 10 is (1,1).
      for (int i = 0; i < pdoX * pdoY; i++) {
        // the room number is the key of the room map
        Integer roomNr = sc.nextInt();
        Collection<Point> roomCells;

        // if the room is known already, get the cell list
        if (cellMap.containsKey(roomNr)) {
          roomCells = cellMap.get(roomNr);
        }

        // otherwise create a new room
        else {
          roomCells = new LinkedList<Point>();
          // Room numbers in the file only group cells; the game assigns fresh room ids when the
          // groups are merged.
          cellMap.put(roomNr, roomCells);
        }

        // add the cell to some room
        roomCells.add(new Point(i % pdoX, i / pdoX));

        // read the value of the cell
        int square = sc.nextInt();
        squareList.add(square);
      }

      // The puzzle is built only after the whole grid has been read, so a short or bad file fails
      // before anything is created.
      pdo = new PuzzleGame(pdoX, pdoY);
      // Design mode is needed because merge refuses outside it and values must be allowed to lock.
      pdo.setEditable(true);

      for (Collection<Point> c : cellMap.values()) {
        // Merging runs before values are set because a value may not exceed its room's size, and
        // every room has size one until merged.
        pdo.merge(c);
      }
      int i = 0;
      for (Integer c : squareList) {
        // Locking follows the editable flag, so the flag is switched per cell: negative values
        // become locked, others stay free.
        if (c < 0) {
          pdo.setEditable(true);
        } else {
          pdo.setEditable(false);
        }
        // A value outside 0..room size, or a room too big or not connected, throws here and is
        // reported as "wrong file format".
        pdo.setCellValueAt(i % pdoX, i / pdoX, (byte) Math.abs(c));
        i++;
      }

    } catch (Exception e) {
      throw new IOException("wrong file format");
    }

    // Design mode once more drops the undo steps that setting the free values recorded; leaving it
    // starts the game timer.
    pdo.setEditable(true);
    pdo.setEditable(false);
    return pdo;
  }

  /**
   * Writes a puzzle into a writer.
   * 
   * @param pdo The puzzle to write.
   * @param writer Where to write it to.
   * @throws IOException If writing failed.
   */
  private static synchronized void toWriter(PuzzleGame pdo, Writer writer) throws IOException {
    // Maps each room id to a file room number starting at 1, so the written numbers are small and
    // stable within one file.
    Map<Object, Long> roomNumbers = new HashMap<Object, Long>();

    Integer pdoX = pdo.getWidth(), pdoY = pdo.getHeight();
    long nextRoomNumber = 1;

    // print format specification
    writer.write(pdoX.toString() + "," + pdoY.toString() + "\n");
    // print the actual world information
    for (int i = 0; i < pdoX * pdoY; i++) {
      if (i % pdoX == 0) {
        writer.write("\n"); // new line for each row
      }

      // the map doesn't contain any keys at the first call
      // to this method, hence we need to assign a key
      Object id = pdo.getRoomIdAt(i % pdoX, i / pdoX);
      Long key;

      // if this room's id is already listed
      if (roomNumbers.containsKey(id)) {
        key = roomNumbers.get(id);
      }

      // otherwise we create it
      else {
        key = nextRoomNumber;
        nextRoomNumber++;
        roomNumbers.put(id, key);
      }

      int wert = pdo.getCellValueAt(i % pdoX, i / pdoX);
      // Locked cells are written negative, so a locked 0 would come out as plain 0; cells with
      // value 0 are never locked anyway.
      if (pdo.isLocked(i % pdoX, i / pdoX)) {
        // negative values identify locked cells
        wert = wert * -1;
      }
      writer.write(key + "," + wert + " ");
    }
  }
}
