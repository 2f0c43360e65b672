/*
 * Combines a PuzzleRules board with an undo/redo TimeLine, a Timer and PuzzleChangedEventListener
 * callbacks. Each change first checks the pause state, then goes through PuzzleRules, then
 * notifies listeners. In play mode, value changes are also logged to the time line, so undo and
 * redo replay the stored from and to values. Entering design mode wipes the history and stops and
 * resets the timer, and leaving it starts the timer. While paused outside design mode, changes
 * throw and undo and redo do nothing.
 */
package core.model;

import java.awt.Point;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import solver.Solution;

public class PuzzleGame {
	private final PuzzleRules puzzle;
	private final TimeLine timeLine;
	private final Timer timer;
	
	private EventListenerList listeners = new EventListenerList();
	
	public PuzzleGame(int x, int y) {
		puzzle = new PuzzleRules(x, y);
		timeLine = new TimeLine();
		timer = new Timer();
	}
	
	/**
	 * Calling with true and then false, as PuzzleIO does after loading, leaves an empty history
	 * and a running timer.
	 */
	public void setEditable(boolean b) {
		puzzle.setEditable(b);
		if (b) {
			timeLine.resetAll();
			timer.stop();
			timer.reset();
		} else {
			timer.start();
		}
	}
	
	public boolean getEditable() {
		return puzzle.getEditable();
	}
	
	public void merge(Collection<Point> cells) throws UnchangeableException {
		// Merges are not logged to the time line, and PuzzleRules rejects them anyway unless the
		// game is in design mode.
		if (timer.isPaused() && !puzzle.getEditable()) {
			throw new UnchangeableException("Can't change puzzle while game is paused.");
		}
		puzzle.merge(cells);
		notifyPuzzleChanged();
	}
	
	public void setCellValueAt(int x, int y, byte value) throws UnchangeableException {
		if (timer.isPaused() && !puzzle.getEditable()) {
			throw new UnchangeableException("Can't change values while game is paused.");
		}
		// The old value is read first so the log entry holds both values; design-mode edits and
		// writes of an unchanged value make no undo step, and a rejected write logs nothing.
		byte oldValue = puzzle.getCellValueAt(x, y);
		setCellValueUnlogged(x, y, value);
		if (!puzzle.getEditable() && oldValue != value) {
			timeLine.fieldChanged(x, y, oldValue, value);
		}
	}
	
	/**
	 * Restores the from value of each change in the current step, then steps back; it needs a step
	 * at the current index, which undoPossible reports.
	 */
	public void undo() {
		if (timer.isPaused()) {
		  return;
		}
		for (TimeLineItem t : timeLine.getCurrent().getItems()) {
			try {
				setCellValueUnlogged(t.getX(), t.getY(), t.getFrom());
			} catch (UnchangeableException e) {
				e.printStackTrace();
			}
		}
		timeLine.gotoPrevious();
	}
	
	/**
	 * Steps forward before reapplying the to values; at the last step the index stays where it is,
	 * so that step's values are written again.
	 */
	public void redo() {
		if (timer.isPaused()) {
	    return;
	  }
		timeLine.gotoNext();
		for (TimeLineItem t : timeLine.getCurrent().getItems()) {
			try {
				setCellValueUnlogged(t.getX(), t.getY(), t.getTo());
			} catch (UnchangeableException e) {
				e.printStackTrace();
			}
		}
	}
	
	// changes a cell without recording the change in the time line
	private void setCellValueUnlogged(int x, int y, byte value) throws UnchangeableException {
		if (timer.isPaused() && !puzzle.getEditable()) {
			throw new UnchangeableException("Can't change values while game is paused.");
		}
		puzzle.setCellValueAt(x, y, value);
		// Listeners get the editable flag as locked because PuzzleRules locks non-zero values
		// written in design mode.
		notifyCellChanged(x, y, value, puzzle.getEditable());
	}
	
	/**
	 * Snapshots every value, cleans, then diffs so only cells that really changed are announced
	 * and logged as one undo step; clearing free cells holding 3 and 1 gives one step with two
	 * items, which are undone together.
	 */
	public void clean() throws UnchangeableException {
		if (timer.isPaused() && !puzzle.getEditable()) {
			throw new UnchangeableException("Can't change values while game is paused.");
		}
		LinkedList<Integer> xList = new LinkedList<Integer>();
		LinkedList<Integer> yList = new LinkedList<Integer>();
		LinkedList<Byte> fromList = new LinkedList<Byte>();
		LinkedList<Byte> toList = new LinkedList<Byte>();
		Byte[][] oldValues = new Byte[puzzle.getWidth()][puzzle.getHeight()];
		for (int i = 0; i < puzzle.getWidth(); i++) {
			for (int j = 0; j < puzzle.getHeight(); j++) {
				oldValues[i][j] = puzzle.getCellValueAt(i, j);
			}
		}
		puzzle.clean();
		for (int i = 0; i < puzzle.getWidth(); i++) {
			for (int j = 0; j < puzzle.getHeight(); j++) {
				if (!oldValues[i][j].equals(puzzle.getCellValueAt(i, j))) {
					// Locked is false because cleaning only empties unlocked cells.
					notifyCellChanged(i, j, puzzle.getCellValueAt(i, j), false);
					xList.addLast(i);
					yList.addLast(j);
					fromList.addLast(oldValues[i][j]);
					toList.addLast(puzzle.getCellValueAt(i, j));
				}
			}
		}
		timeLine.fieldsChanged(xList, yList, fromList, toList);
	}
	
	public int getWidth() {
		return puzzle.getWidth();
	}
	
	public int getHeight() {
		return puzzle.getHeight();
	}
	
	public byte getCellValueAt(int x, int y) {
		return puzzle.getCellValueAt(x, y);
	}
	
	public boolean isLocked(int x, int y) {
		return puzzle.isLocked(x, y);
	}
	
	public void addPuzzleChangedEventListener(PuzzleChangedEventListener l) {
		listeners.add(PuzzleChangedEventListener.class, l);
	}
	
	public Collection<Point> getRoomCellsAt(int x, int y) {
		return puzzle.getRoomCellsAt(x, y);
	}
	
	/**
	 * A null solution changes nothing; otherwise the same snapshot-and-diff turns every newly
	 * filled empty cell into part of one undo step.
	 */
	public void applySolution(Solution solution) throws UnchangeableException {
		if (timer.isPaused() && !puzzle.getEditable()) {
			throw new UnchangeableException("Can't change values while game is paused.");
		}
		if (solution != null) {
			LinkedList<Integer> xList = new LinkedList<Integer>();
			LinkedList<Integer> yList = new LinkedList<Integer>();
			LinkedList<Byte> fromList = new LinkedList<Byte>();
			LinkedList<Byte> toList = new LinkedList<Byte>();
			Byte[][] oldValues = new Byte[puzzle.getWidth()][puzzle.getHeight()];
			for (int i = 0; i < puzzle.getWidth(); i++) {
				for (int j = 0; j < puzzle.getHeight(); j++) {
					oldValues[i][j] = puzzle.getCellValueAt(i, j);
				}
			}
			puzzle.applySolution(solution);
			for (int i = 0; i < puzzle.getWidth(); i++) {
				for (int j = 0; j < puzzle.getHeight(); j++) {
					if (!oldValues[i][j].equals(puzzle.getCellValueAt(i, j))) {
						// PuzzleRules writes solution values unlocked, hence false.
						notifyCellChanged(i, j, puzzle.getCellValueAt(i, j), false);
						xList.addLast(i);
						yList.addLast(j);
						fromList.addLast(oldValues[i][j]);
						toList.addLast(puzzle.getCellValueAt(i, j));
					}
				}
			}
			timeLine.fieldsChanged(xList, yList, fromList, toList);
		}
	}
	
	public int getRoomSizeAt(int x, int y) {
		return puzzle.getRoomSizeAt(x, y);
	}
	
	public Object getRoomIdAt(int x, int y) {
		return puzzle.getRoomIdAt(x, y);
	}
	
	public boolean isFilled() {
		return puzzle.isFilled();
	}
	
	public void addTimeLineEventListener(TimeLineEventListener t) {
		timeLine.addTimeLineEventListener(t);
	}
	
	public void addTimerEventListener(TimerEventListener t) {
		timer.addTimerEventListener(t);
	}
	
	private void notifyCellChanged(int x, int y, byte value, boolean locked) {
		// getListeners returns an array, so listeners added during notification are not called in
		// this round.
		for (PuzzleChangedEventListener l : listeners.getListeners(PuzzleChangedEventListener.class)) {
			l.cellChanged(x, y, value, locked);
		}
	}
	
	private void notifyPuzzleChanged() {
		for (PuzzleChangedEventListener l : listeners.getListeners(PuzzleChangedEventListener.class)) {
			l.puzzleChanged();
		}
	}
	
	/**
	 * Only the timer state marks a pause; while it is stopped, edits outside design mode throw and
	 * undo and redo are ignored.
	 */
	public void setPaused(boolean b) {
		if (b) {
			timer.stop();
		} else {
			timer.start();
		}
	}
	
	public boolean isPaused() {
		return timer.isPaused();
	}
	
	public void terminate() {
		timer.terminate();
	}
}
