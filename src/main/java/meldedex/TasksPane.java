package meldedex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel to edit the number and type of tasks (rounds).
 */
@SuppressWarnings("serial")
public class TasksPane extends AbstractMeldeDexEditorPanel implements MeldeDexConstants
{
	private JTextField txtNumRounds;
	
	// This string must NOT be equal to any string representation of actual Competition Tasks!
	private String EMPTY_ITEM = "  ";
	
	private JPopupMenu popupMenu;
	private JMenuItem copyMenuItem, deleteMenuItem, moveUpMenuItem, moveDownMenuItem;
	
	/**
	 * Contructor for this panel.
	 * @param competition MeldeDex "competition" being edited.
	 */
	public TasksPane(Competition competition)
	{
		this.competition = competition;

		createTable(new TasksTableModel());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);	
		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane);

		JLabel lbl = new JLabel("Number of contest rounds:");
		txtNumRounds = new JTextField();
		txtNumRounds.setMinimumSize(new Dimension(50, 20));
		txtNumRounds.setPreferredSize(new Dimension(50, 20));
		// Enter moves the focus on, and losing focus applies the value. Both paths end in
		// numberOfRoundsChanged.
		txtNumRounds.addActionListener(new ActionListener()
		{ // Enter key
			public void actionPerformed(ActionEvent e)
			{
				txtNumRounds.transferFocus();
			}
		});
		txtNumRounds.addFocusListener(new FocusListener()
		{ // losing the focus to another UI component
			public void focusGained(FocusEvent e) { }
			public void focusLost(FocusEvent e)
			{
				numberOfRoundsChanged();
			}
		});
		JButton btnUp = new JButton(new ImageIcon(MeldeDex.class.getResource("arrow_up.png")));
		JButton btnDown = new JButton(new ImageIcon(MeldeDex.class.getResource("arrow_down.png")));
		JButton btnDelete = new JButton(new ImageIcon(MeldeDex.class.getResource("delete_icon.png")));
		btnUp.setMargin(new Insets(2, 2, 2, 2));
		btnDown.setMargin(new Insets(2, 2, 2, 2));
		btnDelete.setMargin(new Insets(2, 2, 2, 2));
		btnUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveUp();
			}
		});
		btnDown.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveDown();
			}
		});
		btnDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteTask();
			}
		});

		configurePanel();

		// Disable Excel "paste" from clipboard -- to avoid subverting read-only columns, etc.
		excelAdapter.setPasteEnabled(false);

		setLayout(new GridBagLayout());

		this.add(lbl, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 30, 10, 5), 0, 0));
		this.add(txtNumRounds, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		this.add(scrollPane, new GridBagConstraints(1, 1, 2, 4, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 10), 0, 0));
		this.add(btnUp, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0));
		this.add(btnDown, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		this.add(btnDelete, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
	}

	/**
	 * Move the selected tasks one step "up".
	 */
	private void moveUp()
	{
		// A move only happens when something is selected and the first selected row is not row 0,
		// so row - 1 stays in range.
		int[] selRows = table.getSelectedRows();
		if ((selRows.length != 0) && (selRows[0] > 0))
		{
			// Move selected tasks (in any)
			table.setRowSelectionInterval(selRows[0], selRows[selRows.length - 1]);
			// Walks top to bottom so each selected task swaps with the row above before that row
			// is visited. With rows {2,3}, 2 swaps with 1, then 3 swaps with 2, and both shift up
			// by one.
			for (int i = 0; i < selRows.length; i++)
			{
				int row = selRows[i];
				CompetitionTask selectedTask = competition.getRoundTask(row);
				CompetitionTask nextUpTask = competition.getRoundTask(row - 1);
				competition.setRoundTask(row - 1, selectedTask);
				competition.setRoundTask(row, nextUpTask);
			}
			competition.setResultsDirty();
			competition.setChangesMade(true);
			// Reselects the same block one row higher so that repeated clicks keep moving the same
			// tasks.
			table.setRowSelectionInterval(selRows[0] - 1, selRows[selRows.length - 1] - 1);
		}
		else
		{
			table.clearSelection();
		}
	}

	/**
	 * Move the selected tasks one step "down".
	 */
	private void moveDown()
	{
		int[] selRows = table.getSelectedRows();
		// Only allowed when the last selected row is not already the last round, so row + 1 always
		// exists in the loop below.
		if ((selRows.length != 0) && (selRows[selRows.length - 1] < competition.getNumberOfRounds() - 1))
		{
			// Move selected tasks (in any)
			table.setRowSelectionInterval(selRows[0], selRows[selRows.length - 1]);
			// Walks from the bottom up so each task is swapped into a slot that has already been
			// vacated; walking downward would push the same task along repeatedly.
			for (int i = selRows.length - 1; i >= 0; i--)
			{
				int row = selRows[i];
				CompetitionTask selectedTask = competition.getRoundTask(row);
				CompetitionTask nextUpTask = competition.getRoundTask(row + 1);
				competition.setRoundTask(row + 1, selectedTask);
				competition.setRoundTask(row, nextUpTask);
			}
			competition.setResultsDirty();
			competition.setChangesMade(true);
			// Reselects the same block one row lower, mirroring the move.
			table.setRowSelectionInterval(selRows[0] + 1, selRows[selRows.length - 1] + 1);
		}
		else
		{
			table.clearSelection();
		}
	}

	private void deleteTask()
	{
		int[] selRows = table.getSelectedRows();
		if ((selRows.length != 0) && (selRows[0] >= 0))
		{
			// Removes from the highest index down so earlier removals do not shift the rows still
			// waiting to be removed.
			for (int i = selRows.length - 1; i >= 0; i--)
			{
				int row = selRows[i];
				competition.removeTask(row);
			}
		}
		else
		{
			table.clearSelection();
		}
	}
	
	@Override
	public AbstractTableModel getTableModel()
	{
		return this.tableModel;
	}

	/**
	 * Configure the data-entry panel for the competition being edited.
	 */
	public void configurePanel()
	{
		txtNumRounds.setText(""+competition.getNumberOfRounds());

		// Populate the combobox for this panel's Task column depending on the event type...
		
		CompetitionTask[] taskList = null;
		// Event type picks which tasks appear in the combo box. ALES and TD share one list, and
		// any other value offers every StdTask.
		switch (competition.getEventType())
		{
		case COMP_TYPE_F3K:
			taskList = new CompetitionTask[] {
					StdTask.F3K_A, StdTask.F3K_A2,
					StdTask.F3K_B, StdTask.F3K_B2,
					StdTask.F3K_C, StdTask.F3K_C2, StdTask.F3K_C3,
					StdTask.F3K_D, StdTask.F3K_E, StdTask.F3K_F,
					StdTask.F3K_G, StdTask.F3K_H, StdTask.F3K_I,
					StdTask.F3K_J, StdTask.F3K_K, StdTask.F3K_L, StdTask.F3K_L2,
					StdTask.F3K_M, StdTask.F3K_M2,
					StdTask.F3K_1x10
			};
			break;
		case COMP_TYPE_ALES:
		case COMP_TYPE_TD:
			taskList = new CompetitionTask[] {
					StdTask.ALES_TD_6, StdTask.ALES_TD_8, StdTask.ALES_TD_10, StdTask.ALES_TD_15
			};
			break;
		case COMP_TYPE_F5J:
			taskList = new CompetitionTask[] {
					StdTask.F5J_10, StdTask.F5J_15
			};
			break;
		case COMP_TYPE_F3J:
			taskList = new CompetitionTask[] {
					StdTask.F3J_10, StdTask.F3J_15
			};
			break;
		default:
			taskList = StdTask.values();
			break;
		}
		JComboBox<CompetitionTask> comboBox = new JComboBox<CompetitionTask>(taskList);
		comboBox.setMaximumRowCount(18);

        // On small screens, reduce the max row count.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Screens shorter than 699 pixels get a 10-row dropdown instead of 18, so the list fits on
        // screen.
        if (screen.height < 699)
        	comboBox.setMaximumRowCount(10);

        // The cell shows the task's name; the combo box starts on the round's task itself.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboBox) {
        	@Override
        	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        		return super.getTableCellEditorComponent(table, competition.getRoundTask(row), isSelected, row, column);
        	}
        });

        // Configure the columns' widths.
		table.getColumnModel().getColumn(0).setPreferredWidth(50);
		table.getColumnModel().getColumn(0).setMinWidth(50);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setMinWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(2000);
		
		PopupMenuListener popupListener = new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {}

			// Cancelling the dropdown cancels the edit explicitly, so the round keeps its task.
			// Otherwise the cell stays in edit mode with the combo box still showing.
			@Override
			public void popupMenuCanceled(PopupMenuEvent evt) {
				if (table.isEditing())
				{
					table.getCellEditor().cancelCellEditing();
					table.removeEditor();
					table.clearSelection();
				}
			}
		};
		comboBox.addPopupMenuListener(popupListener);
	}

	/**
	 * Called when the number-of-rounds field loses focus.
	 * Validates the entered value and applies it to the competition.
	 */
	private void numberOfRoundsChanged()
	{
		int val = -1;
		try
		{
			val = Integer.parseInt(txtNumRounds.getText());
		}
		catch (NumberFormatException e) {}
		
		// A blank or non-numeric entry leaves val at -1, so it fails this range check along with
		// values outside 1..50. The field is then reset to the current count before the message is
		// shown.
		if ((val < 1) || (val > 50))
		{
			String badVal = txtNumRounds.getText(); 
			txtNumRounds.setText(""+competition.getNumberOfRounds());
			JOptionPane.showMessageDialog(
					this,
					String.format("Invalid value entered for number of rounds: \"%s\"\nMust be an integer between 1 and 50.", badVal),
					"Invalid entry",
					JOptionPane.ERROR_MESSAGE
					);
			return;
		}
		// Returning here when the count is unchanged avoids resetting the selected round and
		// marking the competition as changed.
		if (val == competition.getNumberOfRounds())
			return;

		// Transition to the first round (so that if we're on a round than now won't exist we
		// won't get an unwanted "remove" message from the list of round-results components).
		competition.setSelectedRoundIndex(0);

		// The selected round is set to 0 before this resize. A larger count therefore leaves it
		// valid, and a smaller one cannot leave it pointing past the end.
		competition.setNumberOfRounds(val);
		competition.setChangesMade(true);
	}

	/**
	 * Panel model for the task/round list table.
	 */
	private class TasksTableModel extends AbstractTableModel
	{
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#fireTableStructureChanged()
		 */
		@Override
		public void fireTableStructureChanged()
		{
			super.fireTableStructureChanged();
			// A structure change drops the column model, so the combo editor and column widths
			// have to be rebuilt here.
			configurePanel();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount()
		{
			return competition.getNumberOfRounds();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount()
		{
			// Round number, Task, Description
			return 3;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int col)
		{
			if (col == 0)
				return "Round";
			if (col == 1)
				return "Task";
			return "Description";
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int row, int col)
		{
			if (col == 0)
				return String.valueOf(row + 1);
			else if (col == 1)
				return competition.getRoundTask(row).getName();
			return competition.getRoundTask(row).getDescription();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int row, int col)
		{
			if (col == 1)
				return true;
			return false;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
		 */
		@Override
		public void setValueAt(Object value, int row, int col)
		{
			// The combo box only holds CompetitionTask values, so the cast below relies on the
			// editor never handing back anything else. EMPTY_ITEM is filtered out first; that is
			// why it must differ from every task's string form.
			if (EMPTY_ITEM.equals(value))
				return;
			competition.setRoundTask(row, (CompetitionTask)value);
			competition.setResultsDirty();
			competition.setChangesMade(true);
		}
	}

	@Override
	protected JPopupMenu getPopupMenu(MouseEvent e)
	{
		// The menu is built once on first request and reused after that.
		if (popupMenu == null)
		{
			popupMenu = new JPopupMenu();
			
			deleteMenuItem = new JMenuItem(new AbstractAction("Delete") {
				@Override
				public void actionPerformed(ActionEvent evt) { 
					deleteTask();
				}
		   	});
			popupMenu.add(deleteMenuItem);
			
			copyMenuItem = new JMenuItem(new AbstractAction("Copy") {
				@Override
				public void actionPerformed(ActionEvent evt) { 
					excelAdapter.copyAction();
				}
		   	});
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			popupMenu.add(copyMenuItem);
			
			moveUpMenuItem = new JMenuItem(new AbstractAction("Move Up") {
				@Override
				public void actionPerformed(ActionEvent evt) { 
					moveUp();
				}
		   	});
			popupMenu.add(moveUpMenuItem);
			
			moveDownMenuItem = new JMenuItem(new AbstractAction("Move Down") {
				@Override
				public void actionPerformed(ActionEvent evt) { 
					moveDown();
				}
		   	});
			popupMenu.add(moveDownMenuItem);
		}
		return popupMenu;
	}
}
