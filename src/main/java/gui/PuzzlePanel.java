/*
 * Shows a puzzle grid as a Swing panel and routes keyboard and mouse edits back into the
 * PuzzleGame model. init builds one PuzzlePanelCell per grid position, stores it in fields[x][y]
 * and hooks every cell to the single inner Controller. The Controller passes keys and clicks to
 * the model, reports failures through the GuiFrontend, and receives model callbacks (cellChanged,
 * puzzleChanged) that update the cells. puzzle must be assigned before the Controller is created,
 * because the Controller registers itself with the model in its constructor and init reads the
 * grid size through it.
 */
package gui;

import core.model.PuzzleChangedEventListener;
import core.model.PuzzleGame;
import core.model.UnchangeableException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * A panel to represent a puzzle. It creates a grid of puzzle field cells.
 *
 */
public class PuzzlePanel extends JPanel
{
	/**
	 * Each new Controller registers with the puzzle, so the model must already be set here.
	 */
	private static final long serialVersionUID = 863123766023079911L;
	private Controller controller;
	
	private GuiFrontend gui;
	
	private int puzzleFieldSize;
	
	private File file;
	
	//Holds the values of the fields and the puzzle itself.
	private PuzzleGame puzzle;

	/**
	 * Indexed [x][y] (column, then row), the reverse of the row-major order in which GridLayout
	 * receives the cells.
	 */
	private PuzzlePanelCell[][] fields;
	
	public PuzzlePanel(File file, PuzzleGame puzzle, GuiFrontend gui)
	{
		this.file = file;
		this.puzzle = puzzle;
		this.gui = gui;
		puzzleFieldSize = 45;
		controller = new Controller();
		init();
		revalidate();
		repaint();
	}
	
	private void init()
	{
		// init also runs on every resize, so the old cells must be removed first or the grid would
		// hold them twice.
		this.removeAll(); //Füge kein "add()" ein!
		this.setLayout(new GridLayout(controller.getHeight(),controller.getWidth(),0,0));
		// With the default size of 45 and a 6x4 puzzle, this gives 270x180 pixels; fixing
		// preferred, minimum and maximum to this value keeps cells square.
		Dimension panelSize = new Dimension(controller.getWidth() * puzzleFieldSize, controller.getHeight() * puzzleFieldSize);
		fields = new PuzzlePanelCell[controller.getWidth()][controller.getHeight()];
		
		this.setPreferredSize(panelSize);
		this.setMaximumSize(panelSize);
		this.setMinimumSize(panelSize);
		
		// Cells are added row by row, which is the order GridLayout fills them, so cell (x, y)
		// appears in column x of row y.
		for(int y=0; y < controller.getHeight() ; y++)
		{
			for(int x=0 ; x < controller.getWidth(); x++)
			{
				PuzzlePanelCell f = new PuzzlePanelCell(x,y,puzzleFieldSize);
				fields[x][y] = f;
				f.addKeyListener(controller);
				f.addMouseListener(controller);
				f.setValue(puzzle.getCellValueAt(f.getXCoord(), f.getYCoord()),puzzle.isLocked(f.getXCoord(), f.getYCoord()));
				this.add(f);
			}
		}
		// Borders depend on room ids, so they can only be set once every cell exists.
		updateBorders();
	}
	
	/**
	 * Returns the fields that are currently selected.
	 * @return The selected fields.
	 */
	private Collection<PuzzlePanelCell> getSelectedFields()
	{
		Collection<PuzzlePanelCell> result = new LinkedList<PuzzlePanelCell>();
		for(Component f : this.getComponents())
		{
			if(f instanceof PuzzlePanelCell)
			{
				PuzzlePanelCell f2 = (PuzzlePanelCell)f;
				if(f2.isSelected())
					result.add(f2);
			}
		}
		return result;
	}
	
	/**
	 * Sets the value of a field. 
	 * @param x The x coordinate.
	 * @param y The y coordinate.
	 * @param value The new value.
	 * @param fixed Whether the value is locked.
	 */
	private void setField(int x, int y, byte value, boolean fixed)
	{
		fields[x][y].setValue(value, fixed);
	}

	/**
	 * Updates the borders of all cells.
	 */
	private void updateBorders()
	{
		for(Component f : this.getComponents())
		{
			if(f instanceof PuzzlePanelCell)
			{
				PuzzlePanelCell f2 = (PuzzlePanelCell)f;
				// A side is drawn thick unless the neighbour on that side belongs to the same
				// room; cells on the outer edge always keep it, e.g. x = 0 always shows a left
				// border.
				if(f2.getXCoord()!=0 && puzzle.getRoomIdAt(f2.getXCoord(), f2.getYCoord()) == puzzle.getRoomIdAt(f2.getXCoord()-1, f2.getYCoord()))
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_LEFT, false);
				else
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_LEFT, true);

				if(f2.getXCoord()!= puzzle.getWidth()-1 && puzzle.getRoomIdAt(f2.getXCoord(), f2.getYCoord()) == puzzle.getRoomIdAt(f2.getXCoord()+1, f2.getYCoord()))
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_RIGHT, false);
				else
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_RIGHT, true);

				if(f2.getYCoord()!=0 && puzzle.getRoomIdAt(f2.getXCoord(), f2.getYCoord()) == puzzle.getRoomIdAt(f2.getXCoord(), f2.getYCoord()-1))
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_TOP, false);
				else
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_TOP, true);

				if(f2.getYCoord()!= puzzle.getHeight()-1 && puzzle.getRoomIdAt(f2.getXCoord(), f2.getYCoord()) == puzzle.getRoomIdAt(f2.getXCoord(), f2.getYCoord()+1))
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_BOTTOM, false);
				else
					f2.setBorderVisibility(PuzzlePanelCell.BORDER_BOTTOM, true);
			}
		}
		this.repaint();
	}

	
	
	public PuzzleGame getPuzzle()
	{
		return puzzle;
	}

	public File getFile()
	{
		return file;
	}
	
	public void setFile(File file)
	{
		this.file = file;
	}

	/** 
	 * Calls the puzzle game to merge selected cells into one.
	 */
	public void mergeSelected()
	{
		// The model works on grid coordinates, so the selected cells are converted to Points
		// before merging.
		Collection<Point> selected = new LinkedList<Point>();
		
		for(PuzzlePanelCell f: getSelectedFields())
			selected.add(new Point(f.getXCoord(), f.getYCoord()));

		try
		{
			puzzle.merge(selected);
			// Selection is only cleared when the merge succeeds; on UnchangeableException it stays
			// and the message is shown.
			controller.deselectAll();
		}
		catch(UnchangeableException e)
		{
			gui.showInfoDialog(e.getMessage());
		}		
	}
	
	/**
	 * Updates the editable state of the puzzle. If the state is set to false, this will deselect all cells.
	 * @param b The new state.
	 */
	public void setEditable(boolean b)
	{
		puzzle.setEditable(b);
		if(!b)
			controller.deselectAll();
	}

	/**
	 * Sets the new size for all cells.
	 * @param size The new size; values below 25 are raised to 25.
	 */
	public void setPuzzleFieldSize(int size) 
	{
		// Enforces a minimum of 25 pixels, which keeps the cell fonts (size minus 12) at 13 points
		// or larger.
		if(size<25)
			puzzleFieldSize = 25;
		else
			puzzleFieldSize=size;
		
		// Rebuilds every cell at the new size; because new cell objects are created, any current
		// selection is dropped.
		init();
		revalidate();
		repaint();
	}

	/**
	 * Returns the size of the puzzlefields.
	 * @return The size of the puzzlefields.
	 */
	public int getPuzzleFieldSize() 
	{
		return puzzleFieldSize;
	}
	
	/**
	 * A controller for the model-view relationship.
	 *
	 */
	private class Controller implements PuzzleChangedEventListener, KeyListener, MouseListener
	{
		private Controller()
		{
			puzzle.addPuzzleChangedEventListener(this);
		}
		
		private int getWidth() 
		{
			return puzzle.getWidth();
		}
		
		private int getHeight()
		{
			return puzzle.getHeight();
		}

		/**
		 * Writes only to the model; the visible cell changes through cellChanged. Once the grid is
		 * filled, the frontend's check is triggered.
		 */
		private void setCellValueAt(int x, int y, byte value)
		{
			try 
			{
				puzzle.setCellValueAt(x,y,value);
				if(puzzle.isFilled())
				{
					gui.check();
				}
			} 
			catch (UnchangeableException e) 
			{
				gui.showInfoDialog(e.getMessage());
			}
		}
		
		/**
		 * Model callback that mirrors a changed value and its locked state into the matching cell.
		 */
		public void cellChanged(int x, int y, byte value, boolean fixed)
		{
			setField(x, y, value, fixed);
		}
		
		public void keyPressed(KeyEvent e) 
		{
			Object source = e.getSource();	
			int x=0;
			int y=0;
			if(source instanceof PuzzlePanelCell)	
			{
				x = ((PuzzlePanelCell)source).getXCoord();
				y = ((PuzzlePanelCell)source).getYCoord();

				// 0, numpad 0, Delete, Backspace and Space all clear the cell by storing 0.
				if(				//Löschen
				   e.getKeyCode() == KeyEvent.VK_0 || 
				   e.getKeyCode() == KeyEvent.VK_NUMPAD0 ||
				   e.getKeyCode() == KeyEvent.VK_DELETE ||
				   e.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
				   e.getKeyCode() == KeyEvent.VK_SPACE)
				{
					setCellValueAt(x,y,(byte)0);
				}
				else if(		//Eintragen
						e.getKeyCode() == KeyEvent.VK_1 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD1)
				{
					setCellValueAt(x,y,(byte)1);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_2 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD2)
				{
					setCellValueAt(x,y,(byte)2);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_3 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD3)
				{
					setCellValueAt(x,y,(byte)3);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_4 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD4)
				{
					setCellValueAt(x,y,(byte)4);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_5 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD5)
				{
					setCellValueAt(x,y,(byte)5);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_6 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD6)
				{
					setCellValueAt(x,y,(byte)6);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_7 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD7)
				{
					setCellValueAt(x,y,(byte)7);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_8 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD8)
				{
					setCellValueAt(x,y,(byte)8);
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_9 ||
						e.getKeyCode() == KeyEvent.VK_NUMPAD9)
				{
					setCellValueAt(x,y,(byte)9);
				}
				else if(		//Navigation
						e.getKeyCode() == KeyEvent.VK_LEFT)
				{
					// Arrow keys wrap around: with width 5 and x = 0, (0 - 1 + 5) % 5 = 4 moves
					// focus to the last column. The modulo on the unchanged coordinate has no
					// effect.
					fields[( (x-1 + puzzle.getWidth()) % puzzle.getWidth())][(y)%puzzle.getHeight()].requestFocus();
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_RIGHT)
				{
					fields[( (x+1) % puzzle.getWidth())][(y)%puzzle.getHeight()].requestFocus();
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_UP)
				{
					fields[(x)%puzzle.getWidth()][(y-1 +puzzle.getHeight())%puzzle.getHeight()].requestFocus();
				}
				else if(
						e.getKeyCode() == KeyEvent.VK_DOWN)
				{
					fields[(x)%puzzle.getWidth()][(y+1)%puzzle.getHeight()].requestFocus();
				}
				else if(e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Enter toggles selection of the focused cell from the keyboard; unlike mouse
					// selection it does not check getEditable.
					fields[x][y].setSelected(!fields[x][y].isSelected());
				}
			}	
		}
		
		public void mouseEntered(MouseEvent e) 
		{
			Object source = e.getSource();
			PuzzlePanelCell f = null;
			if(source instanceof PuzzlePanelCell)
			{
				f = (PuzzlePanelCell)source;
				// Focus follows the pointer, so typed digits go to the cell under the mouse.
				f.requestFocusInWindow();
				if(puzzle.getEditable())
				{					
					// Left Mouse button
					if( (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) 
						f.setSelected(true);						
				}
			}
		}
		
		public void mousePressed(MouseEvent e) 
		{
			if(puzzle.getEditable())
			{
				Object source = e.getSource();
				PuzzlePanelCell f = null;
				if(source instanceof PuzzlePanelCell)
				{
					f = (PuzzlePanelCell)source;
					// A left press toggles the cell; any other button clears the whole selection.
					if(e.getButton()==MouseEvent.BUTTON1)
						f.setSelected(!f.isSelected());
					else
						deselectAll();
				}
			}
		}
		
		public void mouseClicked(MouseEvent e) {}
		
		public void mouseReleased(MouseEvent e) {}
		
		public void keyTyped(KeyEvent e) {}
		
		public void keyReleased(KeyEvent e) {}
		
		public void mouseExited(MouseEvent e) {}
		
		public void mouseMoved(MouseEvent e) {}
		
		/**
		 * Room layout changes such as merges are redrawn by recalculating all borders.
		 */
		public void puzzleChanged()
		{
			updateBorders();
		}
		
		private void deselectAll()
		{
			for(PuzzlePanelCell f : getSelectedFields())
				f.setSelected(false);
		}
	}
}
