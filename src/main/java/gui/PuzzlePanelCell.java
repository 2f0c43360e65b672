/*
 * Draws one square of the puzzle grid: a centered value label, thick borders on room edges, a
 * translucent overlay when selected and a coloured frame when focused. PuzzlePanel creates the
 * cells and drives them through setValue, setSelected and setBorderVisibility. Each of these only
 * changes state and colours and relies on repaint and paintComponent for drawing. Locked values
 * use an italic version of the bold font.
 */
package gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PuzzlePanelCell extends JComponent 
{
	private int x;
	private int y;
	
	/**
	 * The label showing the cell's current value.
	 */
	private JLabel value;
	
	private boolean selected = false;
	
	private boolean borderLeft = true;
	
	private boolean borderRight = true;
	
	private boolean borderTop = true;
	
	private boolean borderBottom = true;
	
	public static final int BORDER_LEFT = 0;
	
	public static final int BORDER_RIGHT = 1;
	
	public static final int BORDER_TOP = 2;
	
	public static final int BORDER_BOTTOM = 3;
	
	/**
	 * Some color constants.
	 */
	
	private static final Color borderColorThick = new Color(0,0,0);
	
	private static final Color borderColorThin = new Color(200,200,200);
	
	private static final int COLORCONSTANT = 125;
	
	/**
	 * Text colour indexed by the cell value, so values must lie between 0 and 10; 0 and 1 share
	 * black.
	 */
	private static final Color[] color = {
		new Color(0,0,0),
		new Color(0,0,0),
		new Color(COLORCONSTANT,41,0),
		new Color(0,COLORCONSTANT,41),
		new Color(62,0,COLORCONSTANT),
		new Color(COLORCONSTANT*2,0,0),
		new Color(0,COLORCONSTANT*2,0),
		new Color(0,0,COLORCONSTANT*2),
		new Color(COLORCONSTANT,0,COLORCONSTANT),
		new Color(COLORCONSTANT,COLORCONSTANT,0),
		new Color(0,COLORCONSTANT,COLORCONSTANT)
	};
	
	
	private final Font fontStandard;
	
	private final Font fontLocked;
	
	private static final long serialVersionUID = 8164768099681981466L;
	
	public PuzzlePanelCell(int x, int y, int size) 
	{
		this.x = x;
		this.y = y;
		
		// Font size follows the cell size, e.g. a 45 pixel cell gets 33 point text.
		fontStandard =  new Font(null, Font.BOLD, size - 12);
		fontLocked = new Font(null, Font.BOLD | Font.ITALIC, size - 12);
		
		value = new JLabel("0");
		value.setFont(fontStandard);
		value.setOpaque(false);
		
		init();
		
		doLayout();
		repaint();
	}
	
	private final void init()
	{
		setSelected(false);
		setLayout(new BorderLayout());
		setOpaque(true);
		
		// Repaints on focus changes so the focus frame drawn in paintComponent appears and
		// disappears.
		addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				PuzzlePanelCell.this.repaint();				
			}
			public void focusLost(FocusEvent e) {
				PuzzlePanelCell.this.repaint();
			}
		});
		
		this.setBackground(Color.WHITE);

		value.setHorizontalAlignment(SwingConstants.CENTER);
		value.setFocusable(true);
		
		add(value, BorderLayout.CENTER);
	}

	public int getXCoord()
	{
		return x;
	}
	
	public int getYCoord()
	{
		return y;
	}

	/**
	 * Minimum and maximum both follow the preferred size, so layouts never stretch or shrink a
	 * cell.
	 */
	@Override
	public Dimension getMaximumSize() 
	{
		return getPreferredSize();
	}
	
	@Override
	public Dimension getMinimumSize() 
	{
		return getPreferredSize();
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		
		if(this.selected)
			setBackground(new Color(0,166,0));
		else

			setBackground(Color.WHITE);
	}

	/**
	 * Sets the value of the cell.
	 * @param value The value.
	 * @param fixed Whether the value is locked.
	 */
	public void setValue(Byte value, boolean fixed) 
	{
		// 0 means empty: the label shows a blank and is never shown as locked, whatever fixed
		// says.
		if(value == 0)
		{
			this.value.setText(" ");
			this.value.setForeground(color[value]);
			setLocked(false);
		}
		else
		{
			this.value.setText(value.toString());
			this.value.setForeground(color[value]);
			setLocked(fixed);
		}
	}

	/**
	 * Draws the cell
	 */
	@Override
	public void paintComponent(Graphics g)
	{		
		super.paintComponent(g);
		
		//Background
		g.setColor(Color.WHITE);
		// The whole area is filled white, so selection is shown by the overlay below rather than
		// by the background colour.
		g.fillRect(0, 0, getSize().width, this.getSize().height);
		
		//Border
		g.setColor(borderColorThin);
		g.drawRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
		g.setColor(borderColorThick);
		// Thick borders are 2 pixels wide on each visible side, drawn over the 1 pixel light grey
		// outline.
		if(borderLeft)
			g.fillRect(0, 0, 2, this.getSize().height);
		if(borderRight)
			g.fillRect(this.getSize().width -2, 0, 2, this.getSize().height);
		if(borderTop)
			g.fillRect(0, 0, this.getSize().width, 2);
		if(borderBottom)
			g.fillRect(0, this.getSize().height - 2, this.getSize().width, 2);

		//Transparency
		if(isSelected())
		{
			Graphics2D g2 = (Graphics2D)g;
			float alpha = 0.2f;
			// 20 percent opacity lets the value and borders show through the blue tint.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g.setColor(Color.BLUE);
			g.fillRect(0, 0, this.getSize().width, this.getSize().height);
		}
		
		//Focus Rectangle
		if(hasFocus())
		{
			Graphics2D g2 = (Graphics2D)g;
			float alpha = 1f;
			// Restores full opacity, since the composite set for the selection would otherwise
			// fade the focus frame as well.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g.setColor(Color.RED);
			g.drawRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
			g.setColor(Color.ORANGE);
			// Three nested 1 pixel rectangles, red, orange and yellow, form a 3 pixel focus frame.
			g.drawRect(1, 1, this.getSize().width - 3, this.getSize().height - 3);
			g.setColor(Color.YELLOW);
			g.drawRect(2, 2, this.getSize().width - 5, this.getSize().height - 5);
		}
		
	}

	public void setBorderVisibility(int puzzleFieldBorder, boolean visible) 
	{
		// Side constants other than the four defined ones change nothing but still trigger a
		// repaint.
		switch(puzzleFieldBorder)
		{
			case BORDER_LEFT:
				borderLeft = visible;
				break;
			case BORDER_RIGHT:
				borderRight = visible;
				break;
			case BORDER_TOP:
				borderTop = visible;
				break;
			case BORDER_BOTTOM:
				borderBottom = visible;
				break;
		}
		repaint();
	}

	/**
	 * Shows the value in italics when it is locked.
	 */
	private void setLocked(boolean fixed)
	{
		if(fixed)
			value.setFont(fontLocked);
		else
			value.setFont(fontStandard);
	}
}
