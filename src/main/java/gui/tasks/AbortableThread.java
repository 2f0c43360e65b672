/*
 * A thread whose subclasses must provide a way to stop their running work.
 */
package gui.tasks;

public abstract class AbortableThread extends Thread {
	public abstract void abortThread();
}
