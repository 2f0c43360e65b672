/*
 * Collects the settings for a new puzzle: its type, difficulty, area size limit, width and height.
 * The caller reads them through the public getters after the dialog closes. Choosing "Empty" in
 * the type box disables the difficulty buttons and the limit field. Choosing a difficulty fills
 * the size and limit fields with that level's preset values. Ok validates the text fields and
 * closes the dialog only when they are in range, setting accepted. Cancel or the window close
 * button leaves accepted false.
 */
package gui.dialogs;

import generator.RippleEffectGeneratorImpl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewPuzzleDialog extends JDialog {
	private static final long serialVersionUID = 541155028113824159L;

	/**
	 * Set in newTypeBox; inside init a local Box also named type hides this field.
	 */
	private JComboBox type;
	
	private ButtonGroup group;
	private List<JRadioButton> difficultyButtons = new LinkedList<JRadioButton>();
	private JTextField width;
	private JTextField height;
	private JTextField limit;
	/**
	 * Becomes true only through a validated Ok, so a caller should read the other getters only
	 * when this is true.
	 */
	private boolean accepted = false;
	
	public final static int PUZZLE_TYPE_EMPTY = 1;
	public final static int PUZZLE_TYPE_GENERATED = 2;
	
	public NewPuzzleDialog() {
		init();
	}
	
	private final void init() {
		setTitle("New");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		Box outer = Box.createVerticalBox();
		
		Box dimension = Box.createHorizontalBox();
		Box difficulty = Box.createVerticalBox();
		Box maxAreaSize = Box.createHorizontalBox();
		// This local Box only holds the type row; the combo box itself is stored in the field by
		// newTypeBox.
		Box type = Box.createHorizontalBox();
		Box buttons = Box.createHorizontalBox();
		
		dimension.add(new JLabel("Dimensions: "));
		dimension.add(Box.createHorizontalGlue());
		dimension.add(newWidthField());
		dimension.add(new JLabel(" X "));
		dimension.add(newHeightField());
		
		// init difficultyButtons
		JRadioButton difficultyEasy = newDifficultyButton("easy", "easy", 10, 10, 4); 
		// setSelected fires no action event, so the preset listener does not run here; the fields
		// keep their own defaults 10, 10 and 4, which equal the easy preset.
		difficultyEasy.setSelected(true);
		JRadioButton difficultyMedium = newDifficultyButton("medium", "medium", 10, 18, 6);
		JRadioButton difficultyHard = newDifficultyButton("hard", "hard", 14, 24, 8);
		JRadioButton difficultyVeryHard = newDifficultyButton("very hard", "veryhard", 14, 24, 9);
		JRadioButton difficultyFrustrating = newDifficultyButton("frustrating", "frustrating", 14, 24, 9);
		
		difficultyButtons.add(difficultyEasy);
		difficultyButtons.add(difficultyMedium);
		difficultyButtons.add(difficultyHard);
		difficultyButtons.add(difficultyVeryHard);
		difficultyButtons.add(difficultyFrustrating);
		
		group = new ButtonGroup();
		group.add(difficultyEasy);
		group.add(difficultyMedium);
		group.add(difficultyHard);
		group.add(difficultyVeryHard);
		group.add(difficultyFrustrating);
		

		Box diffRow1 = Box.createHorizontalBox();
		Box diffRow2 = Box.createHorizontalBox();
		diffRow1.add(difficultyEasy);
		diffRow1.add(difficultyMedium);
		diffRow1.add(difficultyHard);
		diffRow2.add(difficultyVeryHard);
		diffRow2.add(difficultyFrustrating);
		difficulty.add(diffRow1);
		difficulty.add(diffRow2);
		difficulty.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Difficulty"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		maxAreaSize.add(new JLabel("AreaSize Limit: "));
		maxAreaSize.add(Box.createHorizontalGlue());
		maxAreaSize.add(newAreaSizeLimitField());
		
		type.add(new JLabel("Puzzle Type:"));
		type.add(Box.createHorizontalGlue());
		type.add(newTypeBox());
		
		buttons.add(Box.createHorizontalGlue());
		buttons.add(newOkButton());
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(newCancelButton());
		buttons.add(Box.createHorizontalGlue());
		
		outer.add(Box.createVerticalGlue());
		outer.add(type);
		outer.add(Box.createVerticalStrut(5));
		outer.add(difficulty);
		outer.add(Box.createVerticalStrut(5));
		outer.add(maxAreaSize);
		outer.add(Box.createVerticalStrut(5));
		outer.add(dimension);
		outer.add(Box.createVerticalStrut(5));
		outer.add(buttons);
		outer.add(Box.createVerticalGlue());
		outer.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		panel.add(outer);
		
		setContentPane(panel);
		pack();
	}
	
	private JComboBox newTypeBox() {
		type = new JComboBox();
		type.addItem("Generated");
		type.addItem("Empty");
		type.doLayout();
		// Capping the maximum size at the preferred size stops the horizontal Box from stretching
		// the combo box. The same is done for the text fields.
		type.setMaximumSize(type.getPreferredSize());
		type.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// "Generated" is added first and is therefore selected at start, which matches the
				// enabled controls.
				if (type.getSelectedItem().equals("Generated"))
					setGenerated(true);
				else {
					setGenerated(false);
				}
					
			}
		});
		return type;
	}

	protected void setGenerated(boolean generated) {
		if (!generated) {
			for (JRadioButton button : difficultyButtons)
				button.setEnabled(false);
			// The limit field is created after the difficulty buttons in init, but this only runs
			// from a user selection, so it is set by then.
			limit.setEnabled(false);
		} else {
			for (JRadioButton button : difficultyButtons)
				button.setEnabled(true);
			limit.setEnabled(true);
		}
	}

	private JTextField newWidthField() {
		width = new JTextField(3);
		width.setText("10");
		width.setMaximumSize(width.getPreferredSize());
		return width;
	}
	
	private JTextField newHeightField() {
		height = new JTextField(3);
		height.setText("10");
		height.setMaximumSize(height.getPreferredSize());
		return height;
	}
	
	private JTextField newAreaSizeLimitField() {
		limit = new JTextField(3);
		limit.setText("4");
		limit.setMaximumSize(limit.getPreferredSize());
		return limit;
	}
	
	private JButton newCancelButton() {
		JButton cancelButton = new JButton("Cancel");
		final JDialog dialog = this;
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAccepted(false);
				dialog.dispose();
			}
		});
		return cancelButton;
	}
	
	private JButton newOkButton() {
		JButton okButton = new JButton("Ok");
		final JDialog dialog = this;
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An unparsable field reads as 0, so text such as "abc" fails the range check and
				// shows the width message instead of throwing.
				if (getPuzzleWidth() < 2 || getPuzzleWidth() > 99) {
					JOptionPane.showMessageDialog(dialog, "Puzzle width must be between 2 and 99");
				} else if (getPuzzleHeight() < 2 || getPuzzleHeight() > 99) {
					JOptionPane.showMessageDialog(dialog, "Puzzle height must be between 2 and 99");
				} else if (getPuzzleType() == PUZZLE_TYPE_GENERATED && (getPuzzleAreaLimit() < 3 || getPuzzleAreaLimit() > 9)) {
					JOptionPane.showMessageDialog(dialog, "Puzzle area limit must be between 3 and 9");
				} else {
					setAccepted(true);
					dialog.dispose();					
				}
			}
		});
		return okButton;
	}

	private void setAccepted(boolean b) {
		this.accepted = b;
	}

	public boolean getAccepted() { return accepted; }
	public int getPuzzleWidth() { return strToInt(width.getText()); }
	public int getPuzzleHeight() { return strToInt(height.getText()); }
	
	/**
	 * Maps the selected action command to a generator type, e.g. "veryhard" gives TYPE_HARD. Easy is
	 * preselected, so the group always has a selection.
	 */
	public int getPuzzleDifficulty() {
		// The action command, not the visible label, is matched, so "very hard" is matched as
		// "veryhard".
		String command = group.getSelection().getActionCommand();
		if (command.equals("easy")) return RippleEffectGeneratorImpl.TYPE_EASY;
		else if (command.equals("medium")) return RippleEffectGeneratorImpl.TYPE_MEDIUM;
		else if (command.equals("hard")) return RippleEffectGeneratorImpl.TYPE_MEDIUM;
		else if (command.equals("veryhard")) return RippleEffectGeneratorImpl.TYPE_HARD;
		else if (command.equals("frustrating")) return RippleEffectGeneratorImpl.TYPE_VERYHARD;
		return RippleEffectGeneratorImpl.TYPE_EASY;
	}
	
	public int getPuzzleType() {
		// Any item other than "Empty" counts as generated.
		return (type.getSelectedItem().equals("Empty")) ? PUZZLE_TYPE_EMPTY : PUZZLE_TYPE_GENERATED;
	}
	
	public int getPuzzleAreaLimit() { return strToInt(limit.getText()); }
	
	private int strToInt(String s) {
		try {
			// Surrounding spaces or an empty field make valueOf throw, and the method returns 0,
			// which the Ok check then rejects.
			return Integer.valueOf(s);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Each button carries its own preset; selecting "hard", for example, writes 14, 24 and 8 into
	 * the width, height and limit fields, replacing whatever the user typed.
	 */
	private JRadioButton newDifficultyButton(String text, String command, final Integer widthValue, final Integer heightValue, final Integer limitValue) {
		JRadioButton button = new JRadioButton(text);
		button.setActionCommand(command);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				width.setText(widthValue.toString());
				height.setText(heightValue.toString());
				limit.setText(limitValue.toString());					
			}
		});	
		return button;
	}
}
