/*
 * Starts the real program once and drives its main window from the test thread. Clicks, key
 * presses and mouse presses run on the event thread through onEdt, and the results are read back
 * from the shown puzzle. A background thread answers every option pane and file chooser and puts
 * each pane's text into a shared queue, which message() reads. Because of this, a test states a
 * dialog's text right after the action that shows it. All tests share the one window, and most
 * first put their own puzzle into it.
 */
package gui;

import static core.io.TestPuzzles.LINE;
import static core.io.TestPuzzles.NONE;
import static core.io.TestPuzzles.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.model.PuzzleGame;

import generator.RippleEffectGeneratorImpl;

import gui.dialogs.AbortableActionDialog;
import gui.dialogs.NewPuzzleDialog;
import gui.tasks.AbortableThread;
import gui.tasks.TaskManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solver.UnmodifiablePuzzleGame;
import solver.sat.RippleEffectSATSolver;

/**
 * Drives the real main window through its menus, toolbar and cells, as a user would. Needs a display: Xvfb on a
 * machine without one.
 */
class GuiFrontendTest {

	/**
	 * The one main window, found among the open frames once main has run.
	 */
	private static GuiFrontend gui;
	/**
	 * Built on the same window, so tests can start generation or a new grid directly.
	 */
	private static TaskManager tasks;
	/** The texts of the message and confirm dialogs; each is answered with Cancel as soon as it shows. */
	private static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	/** The file that the next file chooser approves. */
	private static volatile File nextFile;

	@BeforeAll
	static void start() throws Exception {
		GuiFrontend.main(new String[0]);
		// An empty task waits until the events queued by main have run, so the frame exists before
		// the search below.
		onEdt(() -> {
		});
		for (Frame f : Frame.getFrames()) {
			if (f instanceof GuiFrontend) {
				gui = (GuiFrontend) f;
			}
		}
		tasks = new TaskManager(gui);
		// A daemon thread, so its endless loop never keeps the JVM running after the tests.
		Thread answerer = new Thread(GuiFrontendTest::answerDialogs);
		answerer.setDaemon(true);
		answerer.start();
	}

	@BeforeEach
	void forgetMessages() {
		// Drops texts left over from an earlier test, so message() returns one shown by the
		// current test.
		messages.clear();
	}

	@Test
	void startShowsMenusAndToolbarWithIcons() {
		List<String> menus = new LinkedList<String>();
		for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++) {
			menus.add(gui.getJMenuBar().getMenu(i).getText());
		}
		assertEquals(List.of("File", "Edit", "Mode", "Help"), menus);
		// Fifteen buttons: fourteen with icons, plus the timer as the last one, which the loop
		// leaves out.
		List<JButton> buttons = findAll(find(gui.getContentPane(), JToolBar.class), JButton.class);
		assertEquals(15, buttons.size());
		for (JButton b : buttons.subList(0, 14)) {
			// The tooltip names the button whose icon failed to load.
			assertEquals(MediaTracker.COMPLETE, ((ImageIcon) b.getIcon()).getImageLoadStatus(), b.getToolTipText());
		}
	}

	@Test
	void newPuzzleDialogRefusesBadSizesAndOpensAnEmptyGridInEditorMode() throws Exception {
		// Queued without waiting, so the test can go on and fill in the dialog the click opens.
		SwingUtilities.invokeLater(() -> menuItem("New Puzzle").doClick());
		await(() -> showing(NewPuzzleDialog.class) != null);
		NewPuzzleDialog dialog = showing(NewPuzzleDialog.class);
		List<JTextField> fields = findAll(dialog, JTextField.class);
		// The text fields, in the order they are found in the dialog.
		JTextField limit = fields.get(0), width = fields.get(1), height = fields.get(2);
		JButton ok = button(dialog, "Ok");
		onEdt(() -> {
			limit.setText("2");
			ok.doClick();
		});
		// message() waits for the text of the pane that each refused Ok click shows.
		assertEquals("Puzzle area limit must be between 3 and 9", message());
		onEdt(() -> {
			find(dialog, JComboBox.class).setSelectedItem("Empty");
			width.setText("100");
			ok.doClick();
		});
		assertEquals("Puzzle width must be between 2 and 99", message());
		onEdt(() -> {
			width.setText("4");
			// A height that is not a number gets the same range message as one out of range.
			height.setText("x");
			ok.doClick();
		});
		assertEquals("Puzzle height must be between 2 and 99", message());
		onEdt(() -> {
			height.setText("3");
			ok.doClick();
		});
		// Lets the events queued by the accepted Ok click run before the new grid is read.
		onEdt(() -> {
		});
		assertEquals(4, game().getWidth());
		assertEquals(3, game().getHeight());
		assertEquals(0, game().getCellValueAt(3, 2));
		assertTrue(game().getEditable());
		assertEquals("* Ripple Effect Editor *", gui.getTitle());
	}

	@Test
	void generatedPuzzleHasOneSolutionAndOpensInStandardMode() throws Exception {
		PuzzleGame before = show(load(LINE));
		onEdt(() -> tasks.generateThreaded(6, 5, 4, RippleEffectGeneratorImpl.TYPE_MEDIUM));
		assertNotSame(before, game());
		assertEquals(6, game().getWidth());
		assertFalse(game().getEditable());
		// The SAT solver confirms the generated puzzle has exactly one solution.
		assertTrue(new RippleEffectSATSolver().hasUniqueSolution(new UnmodifiablePuzzleGame(game())));
	}

	@Test
	void stopAbortsTheGeneration() throws Exception {
		PuzzleGame before = show(load(LINE));
		// A 60 by 60 very hard puzzle keeps the generator busy long enough to click Stop. The call
		// is queued without waiting, so the test can reach the Stop button meanwhile.
		SwingUtilities.invokeLater(() -> tasks.generateThreaded(60, 60, 9, RippleEffectGeneratorImpl.TYPE_VERYHARD));
		await(() -> showing(AbortableActionDialog.class) != null);
		AbortableActionDialog dialog = showing(AbortableActionDialog.class);
		assertEquals("Generating puzzle", dialog.getTitle());
		onEdt(() -> button(dialog, "Stop").doClick());
		// Waits for every worker thread to end, so the check below sees the state after the abort.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AbortableThread) {
				t.join();
			}
		}
		assertSame(before, game());
	}

	@Test
	void editorMergesSelectedCellsAndFixesTypedValues() throws Exception {
		// Opens an empty 3 by 1 grid, in which merging is allowed.
		onEdt(() -> tasks.newPuzzle(3, 1));
		press(0, 0);
		// Enter on (2,0) adds it to the selection. That makes the selection (0,0) and (2,0), which
		// are not neighbours.
		key(2, 0, KeyEvent.VK_ENTER);
		click("Merge Cells");
		assertEquals("Cells must be connected", message());
		// Pressing (2,0) again takes it out and (1,0) comes in. Then (0,0) and (1,0) merge into a
		// room of two, and (2,0) stays alone.
		press(2, 0);
		press(1, 0);
		click("Merge Cells");
		assertEquals(2, game().getRoomSizeAt(0, 0));
		assertEquals(1, game().getRoomSizeAt(2, 0));
		// A value typed in the editor becomes fixed.
		key(1, 0, KeyEvent.VK_2);
		assertTrue(game().isLocked(1, 0));
		click("Standard Mode");
		assertFalse(game().getEditable());
		assertEquals("Ripple Effect", gui.getTitle());
		// Outside the editor the fixed 2 can't change, and the refusal shows as a message.
		key(1, 0, KeyEvent.VK_1);
		assertEquals("Cell value can only be changed in Design-Mode", message());
	}

	@Test
	void keysEnterAndClearValuesAndTheLastOneRunsTheCheck() throws Exception {
		show(load(LINE));
		// (1,0) is in the room of two, so 3 is out of range.
		key(1, 0, KeyEvent.VK_3);
		assertEquals("Cell value must be between 0 and 2", message());
		key(0, 0, KeyEvent.VK_NUMPAD2);
		assertEquals(2, game().getCellValueAt(0, 0));
		key(0, 0, KeyEvent.VK_BACK_SPACE);
		assertEquals(0, game().getCellValueAt(0, 0));
		// Left from the first cell moves the focus around to the last cell of the row.
		key(0, 0, KeyEvent.VK_LEFT);
		await(() -> gui.getMostRecentFocusOwner() == cell(2, 0));
		// This fills in 1 2 1, the one solution of LINE. Filling the last empty cell makes the
		// program check the puzzle.
		key(2, 0, KeyEvent.VK_1);
		key(0, 0, KeyEvent.VK_1);
		key(1, 0, KeyEvent.VK_2);
		assertEquals("Congratulations! The puzzle has been solved.", message());
	}

	@Test
	void undoRedoAndResetOfMoves() throws Exception {
		// One room of three, with (2,0) fixed to 3, so only the first two cells take moves.
		show(load("3,1\n1,0 1,0 1,-3"));
		key(0, 0, KeyEvent.VK_1);
		key(1, 0, KeyEvent.VK_2);
		click("Undo");
		assertEquals("1 0 3", values());
		// Both moves are now undone, so no undo step is left.
		click("Undo");
		assertFalse(menuItem("Undo").isEnabled());
		click("Redo");
		assertEquals("1 0 3", values());
		// Reset clears the entered values but keeps the fixed 3. It also drops the redo steps, and
		// it can itself be undone.
		click("Reset Puzzle");
		assertEquals("0 0 3", values());
		assertFalse(menuItem("Redo").isEnabled());
		click("Undo");
		assertEquals("1 0 3", values());
	}

	@Test
	void checkTellsHowManySolutionsAPuzzleHas() throws Exception {
		assertEquals("This puzzle has an unique solution.", check(LINE));
		// Two cells in one room of two can take 1 2 or 2 1.
		assertEquals("This puzzle has multiple solutions!", check("2,1\n1,0 1,0"));
		assertEquals("This puzzle has no solution!", check(NONE));
		// A filled grid is judged instead. 1 2 1 is right, while 2 1 1 puts two 1s side by side.
		assertEquals("Congratulations! The puzzle has been solved.", check("3,1\n1,1 1,2 2,1"));
		assertEquals("The puzzle has errors!", check("3,1\n1,2 1,1 2,1"));
	}

	@Test
	void everySolverFillsInTheValues() throws Exception {
		for (String solver : new String[] { "Simple Solver", "Extended Simple Solver", "What-If Solver", "SAT Solver" }) {
			// Loads a fresh copy each time, since the previous solver has filled in the values.
			show(load(LINE));
			click(solver);
			assertEquals("1 2 1", values(), solver);
		}
	}

	@Test
	void saveAndOpenKeepRoomsValuesAndFixedCells(@TempDir File dir) throws Exception {
		// (0,0) is a fixed 1, written in the file format as a negative value.
		show(load("3,1\n1,-1 1,0 2,0"));
		nextFile = new File(dir, "saved.txt");
		click("Save as");
		assertEquals("Puzzle saved to " + nextFile.getAbsolutePath(), message());
		key(1, 0, KeyEvent.VK_2);
		// Saves to the same file again, now with the entered 2.
		click("Save");
		assertEquals("Puzzle saved to " + nextFile.getAbsolutePath(), message());
		// Another puzzle is shown first, so the values checked below must come from the file.
		show(load(LINE));
		click("Open");
		assertEquals("Puzzle loaded from " + nextFile.getAbsolutePath(), message());
		assertEquals("1 2 0", values());
		assertTrue(game().isLocked(0, 0));
		assertFalse(game().isLocked(1, 0));
		assertEquals(2, game().getRoomSizeAt(1, 0));
		// Loading starts with no undo history: after one move and its undo, Undo is disabled
		// again.
		key(1, 0, KeyEvent.VK_BACK_SPACE);
		click("Undo");
		assertEquals("1 2 0", values());
		assertFalse(menuItem("Undo").isEnabled());

		PuzzleGame shown = game();
		nextFile = new File(dir, "bad.txt");
		// Too few cells for a 3 by 1 grid, so the load is refused and the shown puzzle stays.
		Files.writeString(nextFile.toPath(), "3,1\n1,0 1,0");
		click("Open");
		assertEquals("wrong file format", message());
		assertSame(shown, game());
	}

	@Test
	void timerCountsAndItsButtonOrPausePausesTheGame() throws Exception {
		show(load(LINE));
		List<JButton> buttons = findAll(find(gui.getContentPane(), JToolBar.class), JButton.class);
		// The timer is the last toolbar button.
		JButton timer = buttons.get(buttons.size() - 1);
		// Waits up to about six seconds for the first counted second.
		await(() -> timer.getText().equals("Time: 1 s"));
		onEdt(timer::doClick);
		assertTrue(timer.getText().startsWith("Paused: "));
		key(0, 0, KeyEvent.VK_1);
		assertEquals("Can't change values while game is paused.", message());
		KeyStroke pause = KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0);
		// The Pause key's action is looked up in the root pane's window-wide bindings and run
		// directly, which resumes the game.
		Object binding = gui.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(pause);
		onEdt(() -> gui.getRootPane().getActionMap().get(binding).actionPerformed(null));
		assertTrue(timer.getText().startsWith("Time: "));
		key(0, 0, KeyEvent.VK_1);
		assertEquals(1, game().getCellValueAt(0, 0));
	}

	@Test
	void zoomChangesTheCellSizeByTenButNotBelow25() throws Exception {
		show(load(LINE));
		// One step in gives 55, so the start size is 45. Four steps out go to 35, then 25, and
		// then stop at 25.
		click("Zoom in");
		assertEquals(55, find(gui.getContentPane(), PuzzlePanel.class).getPuzzleFieldSize());
		for (int i = 0; i < 4; i++) {
			click("Zoom out");
		}
		assertEquals(25, find(gui.getContentPane(), PuzzlePanel.class).getPuzzleFieldSize());
		// Three cells of 25 each give the panel's preferred width.
		assertEquals(3 * 25, find(gui.getContentPane(), PuzzlePanel.class).getPreferredSize().width);
	}

	@Test
	void helpHasItsManualAndAboutNamesTheProgram() throws Exception {
		// The manual is looked up relative to the working directory.
		assertTrue(new File("manual/manual.htm").isFile());
		click("About");
		assertTrue(message().startsWith("Ripple Effect\nVersion 1.0"));
	}

	@Test
	void quitAsksFirst() throws Exception {
		click("Quit");
		assertEquals("Do you really want to quit?", message());
		// The confirm dialog was answered with Cancel, so the window is still displayable.
		assertTrue(gui.isDisplayable());
	}

	private static String check(String puzzle) throws Exception {
		show(load(puzzle));
		click("Check Puzzle");
		return message();
	}

	/** Shows a puzzle in standard mode, as opening a file does. */
	private static PuzzleGame show(PuzzleGame puzzle) throws Exception {
		onEdt(() -> {
			gui.setPuzzlePanel(puzzle, null);
			gui.setEditable(false);
		});
		return puzzle;
	}

	private static PuzzleGame game() {
		// Reads the puzzle from the panel on each call, so it follows every replacement.
		return find(gui.getContentPane(), PuzzlePanel.class).getPuzzle();
	}

	/** The values of the first row, separated by blanks. */
	private static String values() {
		String result = "";
		for (int x = 0; x < game().getWidth(); x++) {
			result += (x == 0 ? "" : " ") + game().getCellValueAt(x, 0);
		}
		return result;
	}

	private static PuzzlePanelCell cell(int x, int y) {
		// Searches the panel's cells by their coordinates, and returns null if no cell matches.
		for (PuzzlePanelCell c : findAll(find(gui.getContentPane(), PuzzlePanel.class), PuzzlePanelCell.class)) {
			if (c.getXCoord() == x && c.getYCoord() == y) {
				return c;
			}
		}
		return null;
	}

	private static void key(int x, int y, int code) throws Exception {
		onEdt(() -> {
			PuzzlePanelCell c = cell(x, y);
			// Calls the cell's first key listener directly with a KEY_PRESSED event, so no real
			// keyboard focus is needed.
			c.getKeyListeners()[0].keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** A left click on a cell. */
	private static void press(int x, int y) throws Exception {
		onEdt(() -> {
			PuzzlePanelCell c = cell(x, y);
			// A one-click press of the left button at 5,5 inside the cell, delivered to the cell's
			// first mouse listener.
			c.getMouseListeners()[0].mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false,
					MouseEvent.BUTTON1));
		});
	}

	private static JMenuItem menuItem(String text) {
		for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = gui.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				// getItem gives null for separators, which are skipped.
				if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text)) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static void click(String menuItem) throws Exception {
		// If the click opens a modal dialog, doClick and onEdt return only after the answering
		// thread has cancelled it.
		onEdt(() -> menuItem(menuItem).doClick());
	}

	private static JButton button(Container c, String text) {
		for (JButton b : findAll(c, JButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	private static String message() throws InterruptedException {
		// Waits up to 60 seconds, then fails the test.
		String message = messages.poll(60, TimeUnit.SECONDS);
		assertNotNull(message, "no message shown");
		return message;
	}

	private static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// Only a showing window counts, so an earlier dialog of the same type that has closed
			// is passed over.
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		// The first match in depth-first order, or null if none.
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Goes depth-first through all nested containers, and searches inside a match too if it is a
	 * container.
	 */
	private static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> result = new LinkedList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				result.add(type.cast(k));
			}
			if (k instanceof Container) {
				result.addAll(findAll((Container) k, type));
			}
		}
		return result;
	}

	private static void onEdt(Runnable r) throws Exception {
		// invokeAndWait runs r after every event queued before it, so an empty r also waits for
		// pending work.
		SwingUtilities.invokeAndWait(r);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms, up to 300 times or about six seconds, then asserts the condition once
		// more.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/**
	 * Answers every option pane with Cancel and every file chooser with {@link #nextFile}, once they have shown for a
	 * while: a dialog that a worker thread shows and that closes at once can leave that thread waiting.
	 */
	private static void answerDialogs() {
		// Weak maps, so closed windows can be collected. shown holds the time each window was
		// first seen showing.
		Map<Window, Long> shown = new WeakHashMap<Window, Long>();
		Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) {
					continue;
				}
				shown.putIfAbsent(w, System.currentTimeMillis());
				// Leaves a window alone for 300 ms after it first shows.
				if (System.currentTimeMillis() - shown.get(w) < 300) {
					continue;
				}
				JOptionPane pane = find(w, JOptionPane.class);
				JFileChooser chooser = find(w, JFileChooser.class);
				if (pane != null) {
					// A pane's text is queued only the first time the pane is seen.
					if (answered.add(w)) {
						messages.add(String.valueOf(pane.getMessage()));
					}
					// Answered again until it closes, since a pane clears its value once it has shown.
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.CANCEL_OPTION));
				} else if (chooser != null && answered.add(w)) {
					// Read once here, as the test may set nextFile again later.
					File file = nextFile;
					SwingUtilities.invokeLater(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the loop.
				return;
			}
		}
	}
}
