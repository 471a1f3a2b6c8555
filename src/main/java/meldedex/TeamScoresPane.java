/*
 * Shows team results as a read-only table, one block of rows per team that has pilots, in the
 * order getTeams() returns them. The first row of a block carries the team's rank, name and score
 * along with the first pilot. Each later row holds one more pilot, and a blank row separates
 * blocks. getRowCount and getValueAt walk the teams the same way and must stay in step. Copy is
 * offered through the popup menu, and paste is switched off.
 */
package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Panel to display team scores.
 */
@SuppressWarnings("serial")
public class TeamScoresPane extends AbstractMeldeDexEditorPanel
{
  /**
   * With no teams, or none with pilots, the table has no rows.
   */
  private static final int MIN_ROWS = 0;
	
	// Table column IDs
	private static final int RANK_COL = 0;
	private static final int TEAM_NAME_COL = 1;
	private static final int PILOTNAME_COL = 2;
	private static final int PILOTSCORE_COL = 3;
	private static final int TEAMSCORE_COL = 4;

	/**
	 * The sixth, unnamed column has no ID constant, so getValueAt returns null for it. Its 2000
	 * width fills the leftover space, because auto-resize is off.
	 */
	private String[] colNames = new String[] {
		"", "Team name", "Pilot name", "Pilot score", "Team score", ""
	};
	private int[] colWidths = new int[] {
			35, 250, 150, 80, 80, 2000		
	};

	/**
	 * The constructor sets this to exactly one fraction digit, so 987.26 shows as "987.3".
	 */
	private NumberFormat defaultFormatter = NumberFormat.getNumberInstance();
	/**
	 * Used only when a score equals exactly 1000, so that score shows with no fraction digits.
	 */
	private NumberFormat score1000formatter = NumberFormat.getNumberInstance();
	
	private JPopupMenu popupMenu;
	private JMenuItem copyMenuItem;
	
	/**
	 * Contructor for this panel.
	 * @param competition MeldeDex "competition" being edited.
	 */
	public TeamScoresPane(Competition competition)
	{
		this.competition = competition;

		createTable(new TeamScoresTableModel());
		// This must run after createTable, since it reads the table's column model.
		configureColumnWidths();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		setLayout(new GridBagLayout());
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
				
		// Disable Excel "paste" from clipboard -- to avoid subverting read-only columns, etc.
		excelAdapter.setPasteEnabled(false);
		
		defaultFormatter.setMinimumFractionDigits(1);
		defaultFormatter.setMaximumFractionDigits(1);
		score1000formatter.setMinimumFractionDigits(0);
		score1000formatter.setMaximumFractionDigits(0);
	}

	@Override
	public AbstractTableModel getTableModel()
	{
		return this.tableModel;
	}

	/**
	 * It indexes columns 0 to colWidths.length - 1, so the model must report at least that many
	 * columns; colNames has the same length.
	 */
	private void configureColumnWidths()
	{
		for (int col = 0; col < colWidths.length; col++)
		{
			table.getColumnModel().getColumn(col).setPreferredWidth(colWidths[col]);
		}
	}
	
	@Override
	protected JPopupMenu getPopupMenu(MouseEvent e)
	{
		if (popupMenu == null)
		{
			popupMenu = new JPopupMenu();
			
			copyMenuItem = new JMenuItem(new AbstractAction("Copy") {
				@Override
				public void actionPerformed(ActionEvent evt) { 
					excelAdapter.copyAction();
				}
		   	});
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			popupMenu.add(copyMenuItem);
		}
		return popupMenu;
	}
	
  /** Only a team with pilots takes rows in the table. */
  private static boolean hasPilots(Team team)
  {
    return (team.getPilotList() != null) && (team.getPilotList().size() != 0);
  }

  private class TeamScoresTableModel extends AbstractTableModel
  {
    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#fireTableStructureChanged()
     */
    @Override
    public void fireTableStructureChanged()
    {
      // A structure change rebuilds the table's columns, which drops their widths, so the widths
      // are set again.
      super.fireTableStructureChanged();
      configureColumnWidths();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
    {
      return colNames.length;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount()
    {
      // Teams with 3 and 2 pilots give 3, then 1 for the separator and 2 more, for 6 rows. No
      // separator follows the last team.
      int rowCount = 0;
      if ((competition != null) && (competition.getTeams() != null))
      {
        for (Team team : competition.getTeams())
        {
          if (hasPilots(team))
          {
            if (rowCount > 0)
            {
              rowCount++;
            }
            rowCount += team.getPilotList().size();
          }
        }
        if (rowCount < MIN_ROWS)
        {
          rowCount = MIN_ROWS;
        }
        return rowCount;
      }
      return MIN_ROWS;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int col)
    {
      return colNames[col];
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col)
     {
      int index = 0;
      int rank = 0;
      // With teams of 3 and 2 pilots, rows 0 to 2 are the first team's pilots, row 3 is blank, and
      // rows 4 and 5 are the second team's. Row 0 also carries the first team's rank, name and
      // score.
      for (Team team : competition.getTeams())
      {
        // Teams with no pilots take no rows, as in getRowCount.
        if (!hasPilots(team))
          continue;
        // Rank is the team's position among the teams with pilots in getTeams(); the score
        // itself is not used to rank.
        rank++;
        if (index == row)
        {
          if (col == RANK_COL)
            return rank;
          if (col == TEAM_NAME_COL)
            return team.getName();
          if (col == TEAMSCORE_COL)
          {
            double score = team.getTeamScore();
            // A zero score shows as an empty cell, not "0.0".
            if (score == 0)
            	return null;
            if (score == 1000)
            	return score1000formatter.format(score);
            return defaultFormatter.format(score);
          }
        }
        
        // The header row shares its index with the first pilot, so pilot columns asked for that
        // row are answered here.
        for (Competitor pilot : team.getPilotList())
        {
          if (index == row)
          {
            if (col == PILOTNAME_COL)
            	return pilot.getFullName();
            if (col == PILOTSCORE_COL)
            {
              double score = pilot.calculateTotalScore();
              if (score == 0)
            	  return null;
              if (score == 1000)
            	  return score1000formatter.format(score);
              return defaultFormatter.format(score);
            }
          }
          index++;
        }
        // This is the separator row after a team's block; every column in it is empty.
        if (index == row)
        	return null;
        index++;
      }
      return null;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int col)
    {
      // Nothing is editable in this table -- all cell values are calculated constants!
      return false;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int row, int col)
    {
      // Nothing is editable in this table -- all cell values are calculated constants!
    }  
  }
}
