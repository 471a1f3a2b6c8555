package meldedex;

import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * Displays a Competition's flight start list, in a table format
 */
public class StartListPane extends AbstractMeldeDexEditorPanel
{
	private static final int roundHeaderRows = 2;	// number of rows at left of table for round header
	
	private static final int groupHeaderRows = 3;	// number of rows at left of table for group header
	private static final int numColumns = 4; // number of columns to display the groups in

	private List<List<String>> tableData;

	private JPopupMenu popupMenu;

	private int groupsSortOrder = CompetitorGroup.SORT_BY_NAME;
	
	/**
	 * Creates a new StartListPane with the specified Competition.
	 * 
	 */
	public StartListPane(Competition competition)
	{
		super();

		this.competition = competition;

		createTable(new StartListTableModel());

		JScrollPane scrollPane = new JScrollPane(table);

		setLayout(new GridBagLayout());
		super.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		// tableData stays null until this call.
		configureTableData();

		// The start list is read-only, so pasting is turned off and only copying is offered.
		excelAdapter.setPasteEnabled(false);
	}
	
	@Override
	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}

	private void configureTableData()
	{
		tableData = new ArrayList<List<String>>();

		// loop through all rounds for event/contest
		//  and then through each group for each round
		for (int ri = 0; ri < competition.getNumberOfRounds(); ++ri)
		{
			// Add a blank row, then round number + type
			tableData.add(null);
			ArrayList<String> row = new ArrayList<String>();
			row.add(String.format("_ Round %s - %s", ri + 1, competition.getRoundTask(ri).getDescription()));
			tableData.add(row);

			
			int nGrps = competition.getGroupCount(ri);
			
			
			for (int gi = 1; gi <= nGrps;)
			{
				ArrayList<CompetitorGroup> evtGroups = new ArrayList<CompetitorGroup>();

				// get column groups for the current set of 'columns'
				int maxPilots = 0;

				// gi advances here, so each band takes up to numColumns groups. For example, 6
				// groups give bands 1-4 and 5-6.
				for (int col = 0; col < numColumns && gi <= nGrps; ++col, ++gi)
				{
					evtGroups.add(new CompetitorGroup(competition, gi, ri, groupsSortOrder));
					if (evtGroups.get(col).getCompetitorCount() > maxPilots)
						maxPilots = evtGroups.get(col).getCompetitorCount();
				}
				
				// For current columns of groups, 
				//	add a blank row above,
				tableData.add(null);
				//	then a header with the group name.
				
				row = new ArrayList<String>();
				for (CompetitorGroup eg : evtGroups)
				{
					row.add(String.format("_______ Group %s _______", eg.getGroupName()));
				}
				tableData.add(row);

				// fill in the data,  one pilot name per cell, for current set of 'columns'
				for (int pi = 0; pi < maxPilots; ++pi)
				{
					row = new ArrayList<String>();

					for (CompetitorGroup eg : evtGroups)
					{
						Competitor pilot = eg.getCompetitor(pi);
						// Groups shorter than maxPilots leave null cells, so every row in a band
						// has one entry per group.
						row.add(pilot == null ? null : pilot.getFullName());
					}
					tableData.add(row);
				}
			}
		}
	}

	public void sortGroups(int sortOrder)
	{
		this.groupsSortOrder = sortOrder;

		// The model's override rebuilds tableData, so the new sort order is applied before the
		// table redraws.
		tableModel.fireTableStructureChanged();
	}

	@Override
	protected JPopupMenu getPopupMenu(MouseEvent e)
	{
		// The menu is built on first use and then reused.
		if (popupMenu == null)
		{
			popupMenu = new JPopupMenu();
			JMenuItem mi = new JMenuItem(new AbstractAction("Copy")
			{
				public void actionPerformed(ActionEvent e)
				{
					excelAdapter.copyAction();
				}
			});
			mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
			popupMenu.add(mi);
		}

		return popupMenu;
	}

	private class StartListTableModel extends AbstractTableModel
	{
		public StartListTableModel()
		{
			super();
		}

		@Override
		public void fireTableStructureChanged()
		{
			// tableData is rebuilt before listeners are notified, since they read the row count
			// and cells straight back.
			configureTableData();

			super.fireTableStructureChanged();
		}

		@Override
		public void fireTableDataChanged()
		{
			configureTableData();

			super.fireTableDataChanged();
		}

		public int getColumnCount()
		{
			return numColumns;
		}

		public int getRowCount()
		{
			return tableData.size();
		}

		public String getColumnName(int col)
		{
			return "";
		}

		public Object getValueAt(int row, int col)
		{
			// Null rows are blank separators. Rows shorter than numColumns show empty trailing
			// cells.
			if (tableData.get(row) == null)
				return null;

			if (tableData.get(row).size() <= col)
				return null;
			
			return tableData.get(row).get(col);
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
		}
	}

}
