/*
 * Shows a modal dialog with a status label and a Stop button while a background task runs, and
 * closes the dialog once that task ends. Showing the dialog starts a watchdog thread, which starts
 * the task, waits for it to finish and then disposes the dialog. Every dispose, whether from Stop,
 * the window close button or the watchdog, first asks the task to abort. The started flag keeps
 * the watchdog, and with it the task, from being started a second time.
 */
package gui.dialogs;

import gui.tasks.AbortableThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class AbortableActionDialog extends JDialog {
	private static final long serialVersionUID = 7181974173122711353L;
	private Thread watchDog;
	private final AbortableThread thread;
	private boolean started = false;
	private JLabel statusText;
	
	public AbortableActionDialog(String title, AbortableThread t) {
		setTitle(title);
		this.thread = t;
		// The watchdog runs apart from the caller, because a modal setVisible(true) blocks the
		// caller until the dialog is disposed.
		this.watchDog = new Thread() {
			@Override
			public void run() {
				thread.start();
				try {
					// If the wait is interrupted, control falls through to dispose, so the dialog
					// still closes.
					thread.join();
				} catch (InterruptedException e) {
					// exit
				}
				AbortableActionDialog.this.dispose();
			}
		};
		init();
	}
	
	private void init() {
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(true);
		Box outer = Box.createVerticalBox();
		outer.setBorder(new EmptyBorder(10, 10, 10, 10));
		statusText = new JLabel("this may take a while, please be patient.");
		statusText.setAlignmentX(0.5f);
		statusText.setBorder(new EmptyBorder(10, 10, 10, 10));
		JButton stopButton = new JButton("Stop");
		stopButton.setAlignmentX(0.5f);
				
		outer.add(statusText);
		outer.add(stopButton);
		
		final JDialog dialog = this;
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		
		add(outer);
		pack();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible && !started) {
			// The watchdog must start before super.setVisible, because a modal show blocks until
			// the dialog closes.
			watchDog.start();
			started = true;
		}
		super.setVisible(visible);
		// After a modal show this line runs only once the dialog is gone, so the task is asked to
		// abort even if it already finished; it also runs on every hide.
		thread.abortThread();
	}

	@Override
	public void dispose() {
		thread.abortThread();
		super.dispose();
	}	
}
