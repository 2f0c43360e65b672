/*
 * Builds the main Swing window of a puzzle game. A menu bar and a toolbar share the same Action
 * objects, so enabling or relabelling one action updates every menu item and button bound to it.
 * Loading and saving call PuzzleIO on a fresh background thread. A successful load hands the
 * puzzle back to the event thread, which installs a new PuzzlePanel through setPuzzlePanel and
 * then enters play mode through setEditable(false). Solving, checking and generating are delegated
 * to a TaskManager that holds this frame. Most actions start disabled and are switched on only by
 * setPuzzlePanel and setEditable, because they dereference gamePanel.
 */
package gui;

import core.io.PuzzleIO;
import core.io.UnloadableException;
import core.io.UnsaveableException;
import core.model.PuzzleGame;
import core.model.TimeLineEventListener;
import core.model.TimerEventListener;
import core.model.UnchangeableException;

import gui.dialogs.NewPuzzleDialog;
import gui.tasks.TaskManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import solver.RippleEffectSolverFactory;

public class GuiFrontend extends JFrame {

	private static final long serialVersionUID = 7879363085761159941L;
	
	/**
	 * Created in the constructor with this frame as its owner; it runs the new-puzzle, generate,
	 * solve and check requests.
	 */
	private TaskManager taskManager;

	/**
	 * Stays null until the first setPuzzlePanel call, which is why every action that reads it
	 * starts disabled.
	 */
	private PuzzlePanel gamePanel;
	/**
	 * FlowLayout container inside the scroll pane; it holds at most one PuzzlePanel because
	 * setPuzzlePanel calls removeAll before adding.
	 */
	private JPanel gamePane;
	/**
	 * Base window title; editor mode wraps it in markers and standard mode restores it unchanged.
	 */
	private String title;


	/**
	 * The frame is built inside invokeLater so that all Swing components are created on the event
	 * dispatch thread; the constructor itself makes the window visible.
	 */
	public static void main(String args[]) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new GuiFrontend();
			}
		});
	}

	/**
	 * Enabled from the start, because opening a file needs no current puzzle.
	 */
	private class OpenLoadDialogAction extends AbstractAction {

		private static final long serialVersionUID = -5437433844664361782L;

		public OpenLoadDialogAction() {
			super("Open");
			putValue(SHORT_DESCRIPTION, "Open a puzzle");
			putValue(MNEMONIC_KEY, KeyEvent.VK_L);
			putValue(SMALL_ICON, new ImageIcon("./images/folder_open.png"));
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_L,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The chooser starts in the working directory; cancelling leaves the current puzzle
			// untouched, and the read runs on its own thread so the file dialog closes without
			// waiting for it.
			JFileChooser c = new JFileChooser(".");
			c.setDialogTitle("Open");
			if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				GuiFrontend.this.loadPuzzleThreaded(c.getSelectedFile());
			}
		}

	}
	
	/**
	 * Unlike QuickSaveAction, this always asks for a target file; it stays disabled until
	 * setPuzzlePanel enables it.
	 */
	private class OpenSaveDialogAction extends AbstractAction {

		private static final long serialVersionUID = -5437433844624361782L;

		public OpenSaveDialogAction() {
			super("Save as");
			putValue(SHORT_DESCRIPTION, "Choose a file");
			putValue(SMALL_ICON, new ImageIcon("./images/save.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_A);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser c = new JFileChooser(".");
			PuzzleGame puzzle = GuiFrontend.this.getCurrentGame();
			// A null game gets an information dialog instead of a save attempt.
			if (puzzle == null) {
				GuiFrontend.this.showInfoDialog("Can't save nothing!");
			} else {
				if (c.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					GuiFrontend.this.savePuzzleThreaded(puzzle, c.getSelectedFile());
				}
			}
		}

	}
	
	
	/**
	 * Saves to the file remembered on the panel; that file comes from setPuzzlePanel and is
	 * replaced by savePuzzle after each successful write.
	 */
	private class QuickSaveAction extends AbstractAction {

		private static final long serialVersionUID = -5437433844624361782L;

		public QuickSaveAction() {
			super("Save");
			putValue(SHORT_DESCRIPTION, "Save your progress");
			putValue(SMALL_ICON, new ImageIcon("./images/save.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_S);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_S,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser c = new JFileChooser();
			PuzzleGame puzzle = GuiFrontend.this.getCurrentGame();
			File file = GuiFrontend.this.gamePanel.getFile();
			if (puzzle == null) {
				GuiFrontend.this.showInfoDialog("Can't save nothing!");
			} else {
				// With no remembered file, this falls back to a save dialog like Save as;
				// cancelling it writes nothing.
				if (file == null){
					if (c.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
						GuiFrontend.this.savePuzzleThreaded(puzzle, c.getSelectedFile());
					}
				} else {
					GuiFrontend.this.savePuzzleThreaded(puzzle, file);
				}
			}
		}

	}
	
	/**
	 * Registered on each new game as a timeline listener, so the game itself switches this action,
	 * and with it the menu item and toolbar button, on and off through undoPossible.
	 */
	private class UndoAction extends AbstractAction implements TimeLineEventListener {

		private static final long serialVersionUID = -5437433844624361782L;

		public UndoAction() {
			super("Undo");
			putValue(SHORT_DESCRIPTION, "Undo your last change");
			putValue(SMALL_ICON, new ImageIcon("./images/undo.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_U);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_Z,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PuzzleGame puzzle = GuiFrontend.this.getCurrentGame();
			if (puzzle != null) {
				puzzle.undo();
			}
		}

		@Override
		public void undoPossible(boolean possible) {
			setEnabled(possible);
		}

		/**
		 * Redo availability is tracked by RedoAction, so this listener ignores it.
		 */
		@Override
		public void redoPossible(boolean possible) {
			//do nothing
		}

	}
	
	/**
	 * Mirror of UndoAction: only redoPossible changes its enabled state.
	 */
	private class RedoAction extends AbstractAction implements TimeLineEventListener {

		private static final long serialVersionUID = -5437433844624361782L;

		public RedoAction() {
			super("Redo");
			putValue(SHORT_DESCRIPTION, "Redo your last change");
			putValue(SMALL_ICON, new ImageIcon("./images/redo.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_R);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_Y,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			PuzzleGame puzzle = GuiFrontend.this.getCurrentGame();
			if (puzzle != null) {
				puzzle.redo();
			}
			
		}

		@Override
		public void redoPossible(boolean possible) {
			setEnabled(possible);
		}

		@Override
		public void undoPossible(boolean possible) {
			//do nothing
		}

	}

	/**
	 * Always enabled, since creating a puzzle needs no existing one.
	 */
	private class OpenNewPuzzleDialogAction extends AbstractAction {
		private static final long serialVersionUID = 3320233549662010307L;

		public OpenNewPuzzleDialogAction() {
			super("New Puzzle");
			putValue(SHORT_DESCRIPTION, "Create a new Puzzle");
			putValue(SMALL_ICON, new ImageIcon("./images/file.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_N);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_N,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			NewPuzzleDialog dialog = new NewPuzzleDialog();
			// Modal, so setVisible blocks until the dialog closes and the choices below are
			// already final when read.
			dialog.setModal(true);
			dialog.setVisible(true);
			// A cancelled dialog reports not accepted and nothing happens; otherwise the empty
			// type builds a blank grid directly, and any other type hands width, height, area
			// limit and difficulty to the threaded generator.
			if (dialog.getAccepted()) {
				// an empty puzzle, otherwise a generated one
				if (dialog.getPuzzleType() == NewPuzzleDialog.PUZZLE_TYPE_EMPTY) {
					taskManager.newPuzzle(dialog.getPuzzleWidth(), dialog.getPuzzleHeight());
				} else {
					taskManager.generateThreaded(dialog.getPuzzleWidth(),
							dialog.getPuzzleHeight(), dialog.getPuzzleAreaLimit(),
							dialog.getPuzzleDifficulty());
				}
			}
		}

	}

	/**
	 * Asks for confirmation before exiting; closing the window skips this, because init sets
	 * EXIT_ON_CLOSE.
	 */
	private class QuitDialogAction extends AbstractAction {
		private static final long serialVersionUID = 3320233549662010307L;

		public QuitDialogAction() {
			super("Quit");
			putValue(SHORT_DESCRIPTION, "Exit the game");
			putValue(SMALL_ICON, new ImageIcon("./images/exit.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_Q);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_Q,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (JOptionPane.showConfirmDialog(null, "Do you really want to quit?", "Quit?", 
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				GuiFrontend.this.quit();
			}
		}

	}
	
	/**
	 * Enabled only in editor mode by setEditable(true); the panel decides which cells are selected
	 * and merges them.
	 */
	private class MergeSelectedCellsAction extends AbstractAction {

		private static final long serialVersionUID = -7186541123341073896L;

		public MergeSelectedCellsAction() {
			super("Merge Cells");
			putValue(SHORT_DESCRIPTION, "Merge the selected cells into one area");
			putValue(SMALL_ICON, new ImageIcon("./images/merge.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_M);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			GuiFrontend.this.gamePanel.mergeSelected();
		}

	}
	

	/**
	 * Each solver action follows one pattern: it passes the current puzzle and a SolverType to
	 * solveThreaded, and setEditable enables it only in standard mode.
	 */
	private class SolvePuzzleSATSolverAction extends AbstractAction{

		private static final long serialVersionUID = 9194260686306807188L;

		public SolvePuzzleSATSolverAction() {
			super("SAT Solver");
			putValue(SHORT_DESCRIPTION, "Automatically fill in the solution");
			putValue(SMALL_ICON, new ImageIcon("./images/solve.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_O);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_O,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e){
			taskManager.solveThreaded(gamePanel.getPuzzle(),RippleEffectSolverFactory.SolverType.SATSolver);
			
		}

	}
	
	private class SolvePuzzleSimpleSolverAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public SolvePuzzleSimpleSolverAction(){
			super("Simple Solver");
			putValue(SMALL_ICON, new ImageIcon("./images/solve.png"));
			putValue(SHORT_DESCRIPTION, "Automatically fill in cell values if possible");
			putValue(MNEMONIC_KEY, KeyEvent.VK_S);
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			taskManager.solveThreaded(gamePanel.getPuzzle(),RippleEffectSolverFactory.SolverType.SimpleSolver);
		}
	}
	
	private class SolvePuzzleSimpleExtendedSolverAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public SolvePuzzleSimpleExtendedSolverAction(){
			super("Extended Simple Solver");
			putValue(SMALL_ICON, new ImageIcon("./images/solve.png"));
			putValue(SHORT_DESCRIPTION, "Automatically fill in cell values if possible");
			putValue(MNEMONIC_KEY, KeyEvent.VK_E);
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			taskManager.solveThreaded(gamePanel.getPuzzle(),RippleEffectSolverFactory.SolverType.ExtendedSimpleSolver);
		}
	}
	
	private class SolvePuzzleWhatIfSolverAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public SolvePuzzleWhatIfSolverAction(){
			super("What-If Solver");
			putValue(SMALL_ICON, new ImageIcon("./images/solve.png"));
			putValue(SHORT_DESCRIPTION, "Automatically fill in cell values if possible");
			putValue(MNEMONIC_KEY, KeyEvent.VK_W);
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			taskManager.solveThreaded(gamePanel.getPuzzle(),RippleEffectSolverFactory.SolverType.WhatIfSolver);
		}
	}
	
	/**
	 * Same task as the public check method; setEditable enables it in both modes.
	 */
	private class CheckPuzzleAction extends AbstractAction{

		private static final long serialVersionUID = 9194260686306807188L;

		public CheckPuzzleAction() {
			super("Check Puzzle");
			putValue(SMALL_ICON, new ImageIcon("./images/check.png"));
			putValue(SHORT_DESCRIPTION, "Check if this puzzle can be solved");
			putValue(MNEMONIC_KEY, KeyEvent.VK_C);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_C,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e){
			taskManager.checkThreaded(gamePanel.getPuzzle());
		}

	}
	
	/**
	 * Enabled only in standard mode; clearing the cells goes straight to the game model.
	 */
	private class ResetPuzzleAction extends AbstractAction{

		private static final long serialVersionUID = 9194260686306807188L;

		public ResetPuzzleAction() {
			super("Reset Puzzle");
			putValue(SMALL_ICON, new ImageIcon("./images/reset.png"));
			putValue(SHORT_DESCRIPTION, "Clear all cells of the puzzle");
			putValue(MNEMONIC_KEY, KeyEvent.VK_R);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_R,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e){
			try {
				gamePanel.getPuzzle().clean();
			} catch (UnchangeableException ex) {
				showErrorDialog("Couldn't reset puzzle: " + ex.getMessage());
			}
		}

	}
	
	/**
	 * Toggles between editor and standard mode; editorActive mirrors the mode the frame is in.
	 */
	private class ToggleEditorAction extends AbstractAction{

		private static final long serialVersionUID = 4770974022977792459L;

		private boolean editorActive = false;
		
		public ToggleEditorAction(){
			super("Editor Mode");
			putValue(SMALL_ICON, new ImageIcon("./images/hammer2.png"));
			putValue(SHORT_DESCRIPTION, "Switch to editor mode");
			putValue(MNEMONIC_KEY, KeyEvent.VK_E);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_E,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			// The call goes to the outer frame's setEditable, which in turn calls setEditorActive,
			// so the flag and label are updated there and not in this method.
			if (editorActive) {
				setEditable(false);
			} else {
				setEditable(true);
			}
		}
		
		/**
		 * The label, icon and tooltip always name the mode a click will switch to: while editing
		 * it reads Standard Mode, otherwise Editor Mode.
		 */
		public void setEditorActive(boolean editable) {
			editorActive = editable;
			if (!editorActive){
				putValue(NAME,"Editor Mode");
				putValue(SMALL_ICON, new ImageIcon("./images/hammer2.png"));
				putValue(SHORT_DESCRIPTION, "Switch to editor mode");
			} else {
				putValue(NAME,"Standard Mode");
				putValue(SMALL_ICON, new ImageIcon("./images/standard.png"));
				putValue(SHORT_DESCRIPTION, "Switch to standard mode");
			}
		}

	}
	
	private class ZoomInAction extends AbstractAction{

		private static final long serialVersionUID = 31781116461189493L;
		
		public ZoomInAction(){
			super("Zoom in");
			putValue(SHORT_DESCRIPTION, "Increase the display size of the puzzle");
			putValue(SMALL_ICON, new ImageIcon("./images/zoom_in.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_I);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_PAGE_UP,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			// Each step adds 10 to the panel's field size, so 40 becomes 50; the panel receives
			// the new value as is.
			gamePanel.setPuzzleFieldSize(gamePanel.getPuzzleFieldSize()+10);
		}
		
	}
	
	private class ZoomOutAction extends AbstractAction{

		private static final long serialVersionUID = 31781116461189493L;
		
		public ZoomOutAction(){
			super("Zoom out");
			putValue(SHORT_DESCRIPTION, "Decrease the display size of the puzzle");
			putValue(SMALL_ICON, new ImageIcon("./images/zoom_out.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_O);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_PAGE_DOWN,
					KeyEvent.CTRL_DOWN_MASK));
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e){
			// Each step subtracts 10 from the field size, so 50 becomes 40.
			gamePanel.setPuzzleFieldSize(gamePanel.getPuzzleFieldSize()-10);
		}
		
	}
	
	private class ShowHelpAction extends AbstractAction{
		
		private static final long serialVersionUID = -4483057384732384877L;

		public ShowHelpAction(){
			super("Show Help");
			putValue(SHORT_DESCRIPTION, "Display the manual in a browser window");
			putValue(SMALL_ICON, new ImageIcon("./images/help.png"));
			putValue(MNEMONIC_KEY, KeyEvent.VK_H);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_F1,0));
			setEnabled(true);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
	            File manual = new File("manual/manual.htm");
	            Desktop.getDesktop().browse(new URI("file://"+manual.getAbsolutePath()));
	        } catch (IOException ex) {
				ex.printStackTrace();
	        } catch (URISyntaxException ex) {
				ex.printStackTrace();
	        }
		}
		
	}
	
	/**
	 * Enabled from the start and bound to F10.
	 */
	private class ShowAboutAction extends AbstractAction{
		
		private static final long serialVersionUID = -4483057384732384877L;

		public ShowAboutAction(){
			super("About");
			putValue(SHORT_DESCRIPTION, "Displays information about the program");
			putValue(MNEMONIC_KEY, KeyEvent.VK_A);
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_F10,0));
			setEnabled(true);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			GuiFrontend.this.showAboutDialog();
		}
		
	}
	
	/**
	 * Toolbar button whose label shows the elapsed time; the game reports ticks through newTime
	 * and pause changes through newState.
	 */
	private class TimerAction extends AbstractAction implements TimerEventListener{
		
		private static final long serialVersionUID = -4483057384732384877L;
		/**
		 * Last reported seconds, kept so that the paused label can show the time at which the game
		 * stopped.
		 */
		private int lastTime=0;
		
		public TimerAction(){
			super("paused");
			putValue(SHORT_DESCRIPTION, "Displays the elapsed time, press to pause game.");
			putValue(ACCELERATOR_KEY, KeyStroke.getAWTKeyStroke(KeyEvent.VK_PAUSE,0));
			// Enabled only in standard mode by setEditable(false); it needs a current game to
			// toggle.
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// A click only flips the game's paused flag; the label changes when the game reports
			// back through newState and newTime.
			PuzzleGame puzzle = getCurrentGame();
			if (puzzle.isPaused()){
				puzzle.setPaused(false);
			}else{
				puzzle.setPaused(true);
			}
		}

		@Override
		public void newState(boolean paused) {
			// Only a pause changes the label; on resume nothing changes here, and the next newTime
			// call restores the running label.
			if (paused){
				if (lastTime < 60){
					putValue(NAME,"Paused: " + lastTime + " s");
				}else{
					// Minutes come from integer division and seconds from the remainder: for 125 s
					// this gives 125/60 = 2 and 125 - 120 = 5, so the label reads "Paused: 2 m 5
					// s".
					putValue(NAME,"Paused: "+ lastTime/60 + " m " + (lastTime - (lastTime/60)*60) + " s");
				}
				putValue(SHORT_DESCRIPTION, "Press to resume game.");
			}
		}

		@Override
		public void newTime(int elapsedTimeInSeconds) {
			// Same split as in newState: 59 shows "Time: 59 s", while 60 shows "Time: 1 m 0 s".
			lastTime = elapsedTimeInSeconds;
			if (lastTime < 60){
				putValue(NAME,"Time: " + lastTime + " s");
			}else{
				putValue(NAME,"Time: "+ lastTime/60 + " m " + (lastTime - (lastTime/60)*60) + " s");
			}
			// Restores the running tooltip, which newState replaces while the game is paused.
			putValue(SHORT_DESCRIPTION, "Displays the elapsed time, press to pause game.");
		}
		
	}
	
	/**
	 * Field initialisers run before the constructor body, so every action exists when init builds
	 * the menus; each instance is shared by its menu item and any toolbar button.
	 */
	private OpenLoadDialogAction actionDialogLoad = new OpenLoadDialogAction();
	private OpenSaveDialogAction actionDialogSave = new OpenSaveDialogAction();
	private QuickSaveAction actionQuickSave = new QuickSaveAction();
	private OpenNewPuzzleDialogAction actionDialogNew = new OpenNewPuzzleDialogAction();
	private QuitDialogAction actionQuit = new QuitDialogAction();
	private ZoomInAction actionZoomIn = new ZoomInAction();
	private ZoomOutAction actionZoomOut = new ZoomOutAction();
	private MergeSelectedCellsAction actionPuzzleMerge = new MergeSelectedCellsAction();
	/**
	 * The solver actions are held as plain Action, since only enabling and disabling is needed
	 * from outside.
	 */
	private Action actionPuzzleSolveSimple = new SolvePuzzleSimpleSolverAction();
	private Action actionPuzzleSolveSimpleExtended = new SolvePuzzleSimpleExtendedSolverAction();
	private Action actionPuzzleSolveWhatIf = new SolvePuzzleWhatIfSolverAction();
	private Action actionPuzzleSolveSAT = new SolvePuzzleSATSolverAction();
	private CheckPuzzleAction actionPuzzleCheck = new CheckPuzzleAction();
	private ResetPuzzleAction actionPuzzleReset = new ResetPuzzleAction();
	private RedoAction actionPuzzleRedo = new RedoAction();
	private UndoAction actionPuzzleUndo = new UndoAction();
	private ToggleEditorAction actionEditorToggle = new ToggleEditorAction();
	private ShowHelpAction actionShowHelp = new ShowHelpAction();
	private ShowAboutAction actionShowAbout = new ShowAboutAction();
	private TimerAction timerAction = new TimerAction();
	
	/**
	 * Only main creates the frame. The title and TaskManager are set before init, because init
	 * reads the title and the actions rely on the TaskManager.
	 */
	private GuiFrontend() {
		title = "Ripple Effect";
		taskManager = new TaskManager(this);
		this.init();
	}
	
	/**
	 * Public entry for the same check task that CheckPuzzleAction starts; gamePanel must already
	 * be set.
	 */
	public void check() {
		taskManager.checkThreaded(gamePanel.getPuzzle());
	}

	/**
	 * The dialog is modal with this frame as parent, so the caller waits until it is dismissed.
	 */
	public void showErrorDialog(String message) {
		JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.ERROR_MESSAGE);
	}
	
	public void showInfoDialog(String message) {
		JOptionPane.showMessageDialog(this, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Builds a fixed multi-line text and shows it in a modal information dialog.
	 */
	public void showAboutDialog(){
		String message = "Ripple Effect" +
				"\nVersion 1.0" +
				"\n\nAuthor: Jane Roe" + "\n" +
				"\nSupervisor: Univ-Prof. Dr. John Doe" +
				"\nUniversität Innsbruck: Institut für Informatik" +
				"\nResearch group: Computational Logic" + "\n" +
				"\nContact: jane.roe@mail.example" +
				"\n(c) Jane Roe 2008. All rights reserved.";
		JOptionPane.showMessageDialog(this, message, "About Ripple Effect", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Ends the JVM with status 0 at once; no unsaved progress is offered for saving.
	 */
	private void quit() {
		System.exit(0);
	}

	/**
	 * Needs gamePanel to be set; every action that calls this starts disabled and is enabled only
	 * once setPuzzlePanel or setEditable has run.
	 */
	private PuzzleGame getCurrentGame() {
		return gamePanel.getPuzzle();
	}

	/**
	 * The menus, toolbar and play field are built before the size is set, and setVisible comes
	 * last so the window appears fully assembled.
	 */
	private void init() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle(title);
		menuBarInit();
		playFieldInit();
		setSize(new Dimension(600, 400));
		setVisible(true);
	}

	/**
	 * Menus and toolbar share action instances; the toolbar carries only a subset, and the timer
	 * appears on the toolbar alone.
	 */
	private void menuBarInit() {

		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		fileMenu.add(newMenuItem(this.actionDialogNew));
		fileMenu.add(newMenuItem(this.actionDialogLoad));
		fileMenu.addSeparator();
		fileMenu.add(newMenuItem(this.actionQuickSave));
		fileMenu.add(newMenuItem(this.actionDialogSave));
		fileMenu.addSeparator();
		fileMenu.add(newMenuItem(this.actionQuit));
		menuBar.add(fileMenu);

		JMenu editMenu = new JMenu("Edit");
		editMenu.add(newMenuItem(this.actionPuzzleUndo));
		editMenu.add(newMenuItem(this.actionPuzzleRedo));
		editMenu.addSeparator();
		editMenu.add(newMenuItem(this.actionPuzzleCheck));
		editMenu.add(newMenuItem(this.actionPuzzleSolveSimple));
		editMenu.add(newMenuItem(this.actionPuzzleSolveSimpleExtended));
		editMenu.add(newMenuItem(this.actionPuzzleSolveWhatIf));
		editMenu.add(newMenuItem(this.actionPuzzleSolveSAT));
		editMenu.addSeparator();
		editMenu.add(newMenuItem(this.actionPuzzleMerge));
		editMenu.addSeparator();
		editMenu.add(newMenuItem(this.actionPuzzleReset));
		menuBar.add(editMenu);
		
		JMenu modeMenu = new JMenu("Mode");
		modeMenu.add(newMenuItem(this.actionEditorToggle));
		modeMenu.addSeparator();
		modeMenu.add(newMenuItem(this.actionZoomIn));
		modeMenu.add(newMenuItem(this.actionZoomOut));
		menuBar.add(modeMenu);

		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(newMenuItem(this.actionShowHelp));
		helpMenu.add(newMenuItem(this.actionShowAbout));
		menuBar.add(helpMenu);
		
		setJMenuBar(menuBar);
		
		JToolBar toolbar = new JToolBar("toolbar");
		toolbar.add(this.actionDialogNew);
		toolbar.add(this.actionDialogLoad);
		toolbar.add(this.actionQuickSave);
		toolbar.add(this.actionQuit);
		toolbar.addSeparator();

		toolbar.add(this.actionPuzzleUndo);
		toolbar.add(this.actionPuzzleRedo);
		toolbar.addSeparator();
		
		toolbar.add(this.actionPuzzleCheck);
		toolbar.add(this.actionPuzzleSolveSAT);
		toolbar.add(this.actionPuzzleReset);
		toolbar.addSeparator();
		toolbar.add(this.actionZoomIn);
		toolbar.add(this.actionZoomOut);
		toolbar.addSeparator();
		toolbar.add(this.actionEditorToggle);
		toolbar.add(this.actionPuzzleMerge);
		toolbar.addSeparator();
		toolbar.add(this.actionShowHelp);
		toolbar.addSeparator();
		toolbar.add(this.timerAction);
		// The timer is in no menu, and a toolbar button ignores its action's accelerator, so the
		// Pause key is bound for the whole window here.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				(KeyStroke) timerAction.getValue(Action.ACCELERATOR_KEY), "timer");
		// The key "timer" must match the one in the input map above, or the Pause key finds no
		// action.
		getRootPane().getActionMap().put("timer", timerAction);
		// JFrame.add forwards to the content pane, so the toolbar sits at the top edge of its
		// BorderLayout.
		this.add(toolbar, BorderLayout.PAGE_START);
	}

	/**
	 * A menu item built from an action takes its name, icon, mnemonic, accelerator and enabled
	 * state, and follows later changes to them.
	 */
	private JMenuItem newMenuItem(Action action) {

		return new JMenuItem(action);
	}

	/**
	 * The scroll pane is added without a constraint, so it takes the center of the content pane
	 * and scrolls when a zoomed panel outgrows the window.
	 */
	private void playFieldInit() {
		
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		
		JScrollPane scrollPanePlayField = new JScrollPane();
		
		gamePane = new JPanel();
		gamePane.setLayout(new FlowLayout());
		scrollPanePlayField.setViewportView(gamePane);
		this.getContentPane().add(scrollPanePlayField);
		
	}

	/**
	 * Replaces the current game with a new one. It does not change the mode; callers follow it
	 * with setEditable, as loadPuzzle does.
	 */
	public void setPuzzlePanel(PuzzleGame puzzle, File file) {
		if ((gamePanel != null)&&(gamePanel.getPuzzle() != null)){
			// The outgoing game is terminated before its panel is dropped; the null checks cover
			// the first call, when no panel exists yet.
			gamePanel.getPuzzle().terminate();
		}
		this.gamePanel = new PuzzlePanel(file, puzzle, this);
		gamePane.removeAll();
		gamePane.add(this.gamePanel);
		// The component tree changes after the frame is visible, so revalidate lays it out again
		// and repaint redraws it.
		gamePane.revalidate();
		gamePane.repaint();
		// Undo and redo are forced off before the new game's listeners are attached, so no state
		// from the previous game remains visible.
		this.actionPuzzleUndo.undoPossible(false);
		this.actionPuzzleRedo.redoPossible(false);
		gamePanel.getPuzzle().addTimeLineEventListener(this.actionPuzzleUndo);
		gamePanel.getPuzzle().addTimeLineEventListener(this.actionPuzzleRedo);
		// Resets the stored time to 0 and the label to "Time: 0 s", so a pause before the first
		// tick shows 0 s.
		timerAction.newTime(0);
		timerAction.newState(false);
		gamePanel.getPuzzle().addTimerEventListener(timerAction);
		// Saving becomes possible only now that a current game exists.
		actionDialogSave.setEnabled(true);
		actionQuickSave.setEnabled(true);
	}

	/**
	 * Editor mode enables merging and disables the solvers, reset and the timer; standard mode
	 * does the reverse. Both modes enable the toggle, check and zoom actions, and this call is
	 * what first enables them after a puzzle is set.
	 */
	public void setEditable(boolean editable){
		if (editable){
			actionPuzzleMerge.setEnabled(true);
			actionEditorToggle.setEditorActive(true);
			actionPuzzleSolveSimple.setEnabled(false);
			actionPuzzleSolveSimpleExtended.setEnabled(false);
			actionPuzzleSolveWhatIf.setEnabled(false);
			actionPuzzleSolveSAT.setEnabled(false);
			actionPuzzleReset.setEnabled(false);
			gamePanel.setEditable(true);
			timerAction.setEnabled(false);
			// With the base title this produces "* <title> Editor *"; standard mode restores the
			// plain title.
			this.setTitle("* " + this.title + " Editor *");
		} else {
			actionPuzzleMerge.setEnabled(false);
			actionEditorToggle.setEditorActive(false);
			actionPuzzleSolveSimple.setEnabled(true);
			actionPuzzleSolveSimpleExtended.setEnabled(true);
			actionPuzzleSolveWhatIf.setEnabled(true);
			actionPuzzleSolveSAT.setEnabled(true);
			actionPuzzleReset.setEnabled(true);
			gamePanel.setEditable(false);
			timerAction.setEnabled(true);
			this.setTitle(this.title);
		}
		actionEditorToggle.setEnabled(true);
		actionPuzzleCheck.setEnabled(true);
		actionZoomIn.setEnabled(true);
		actionZoomOut.setEnabled(true);
	}
	
	private void setPuzzleFile(File file){
		gamePanel.setFile(file);
	}
	
	/**
	 * A new thread is started for each load, so the file read never blocks the event thread.
	 */
	private void loadPuzzleThreaded(final File file) {
		Thread thread = new Thread () {
			public void run () {
				loadPuzzle(file);
			}
		};
		thread.start();
	}
	
	/**
	 * Runs on the worker thread. A failed read shows the exception's message and leaves puzzle
	 * null, so the current game stays in place.
	 */
	private void loadPuzzle(final File file) {
		PuzzleGame puzzle = null;
		try {
			puzzle =PuzzleIO.loadFromFile(file);
		} catch (UnloadableException e) {
			showInfoDialog(e.getMessage());
		}
		if (puzzle != null){
			// The anonymous Runnable can capture only final or effectively final locals, and
			// puzzle is reassigned above, hence this copy.
			final PuzzleGame loaded = puzzle;
			// The panel is swapped on the event thread, not beside the painting and the handlers.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setPuzzlePanel(loaded, file);
					// The information dialog is modal, so setEditable(false) runs only after the
					// user dismisses it.
					showInfoDialog("Puzzle loaded from " + file.getAbsolutePath());
					setEditable(false);
				}
			});
		}
	}
	
	/**
	 * The puzzle and file are captured at the moment of the click, and the write runs on a new
	 * thread.
	 */
	private void savePuzzleThreaded(final PuzzleGame puzzle, final File file) {
		Thread thread = new Thread () {
			public void run () {
				savePuzzle(puzzle,file);
			}
		};
		thread.start();
	}
	
	private void savePuzzle(PuzzleGame puzzle, File file) {
		try {
			PuzzleIO.saveToFile(puzzle, file);
			// The file is recorded only after a successful write, and only on the saved puzzle's
			// panel, so a later quick save targets the last file that this puzzle was written to.
			if (gamePanel.getPuzzle() == puzzle) {
				setPuzzleFile(file);
			}
			showInfoDialog("Puzzle saved to " + file.getAbsolutePath());
		} catch (UnsaveableException e) {
			// A failed write shows its message and leaves the panel's remembered file unchanged.
			showInfoDialog(e.getMessage());
		}
	}

}
