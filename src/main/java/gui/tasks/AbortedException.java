package gui.tasks;

/**
 * A checked exception with no state beyond what Exception provides.
 */
public class AbortedException extends Exception {
	private static final long serialVersionUID = 6903141519747957431L;
}
