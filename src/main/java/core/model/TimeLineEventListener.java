package core.model;

import java.util.EventListener;

/**
 * This listener notifies about undo and redo states for a puzzle.
 */
public interface TimeLineEventListener extends EventListener {

	/**
	 * Notifies about the possibility to revert the last change of a puzzle.
	 * 
	 * @param possible {@code true} if there is an older state to fall back to.
	 */
	public void undoPossible(boolean possible);

	/**
	 * Notifies about the possibility to re-apply the next change of a puzzle, if an undo operation has been performed.
	 * 
	 * @param possible {@code true} if there is a newer state to reapply to.
	 */
	public void redoPossible(boolean possible);
}
