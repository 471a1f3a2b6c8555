package meldedex;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * class GroupsPane implements the panel for viewing and
 * editing the flight matrix/group assignment table
 */
public class GroupsPane extends AbstractMeldeDexEditorPanel
{
	private JLabel lblNumGroups;
	private JTextField txtNumGroups;
	private JCheckBox chkUseLetters;
	private JButton btnGenerateGroups;
	private JButton btnShowPilotMeets;
	
	/**
	 * private class Pilot provides a representation and group assignment for a 
	 * single pilot.
	 */
	private class Pilot implements Comparable<Pilot>
	{
		private HashMap<Pilot, Integer> duels = new HashMap<Pilot, Integer>();
		private Competitor competitor;
		private String frequency;
		private String team;
		
		private Pilot(Competitor competitor)
		{
			this.competitor = competitor;
			this.frequency = competitor.getFrequency();
			// Empty frequencies and those starting with 2.4 or 2,4 become null, so they never
			// count as a clash in getMinDuelCountWithSelectedPilots.
			if (frequency != null && 
				(frequency.equals("") || frequency.startsWith("2.4") || frequency.startsWith("2,4")))
					frequency = null;
			// The team is only recorded when team protection is checked at construction time.
			// Otherwise it stays null and team clashes are ignored for this pilot.
			if (chkUseTeamProtection.isSelected())
				this.team = competitor.getTeamName();
		}
		/**
		 * Every other pilot is seeded with 0 so pairs that never met still take part in the min,
		 * max and zero-duel penalty. Without seeding, getMinDuelsValue would only see pairs that
		 * met at least once.
		 */
		private void initializeDuels(List<Pilot> allPilots)
		{
			for (Pilot pilot : allPilots)
			{
				if (pilot == this)
					continue;
				duels.put(pilot, 0);
			}
		}
		@Override
		public String toString()
		{
			return this.competitor.getFullName();
		}
		private String getFrequency()
		{
			return this.frequency;
		}
		private String getTeam()
		{
			return this.team;
		}
		private int getDuelCount(Pilot aPilot)
		{
			if (duels.containsKey(aPilot))
				return duels.get(aPilot);
			return 0;
		}
		/**
		 * Collections.min throws on an empty collection, so a pilot with no partners reports 0.
		 */
		private int getMinDuelsValue()
		{
			if (duels.size() == 0)
				return 0;
			return Collections.min(duels.values()); 
		}
		private int getMaxDuelsValue()
		{
			if (duels.size() == 0)
				return 0;
			return Collections.max(duels.values()); 
		}
		private int getCountForDuelsValue(int numDuels)
		{
			int counter = 0;
			for (Integer val : duels.values())
			{
				if (val == numDuels)
					counter++;
			}
			return counter;
		}
		
		// Returns minimum number of duels with pilots from group
		// Also counts channel conflicts with selected pilots and adds
		// a penalty of 1000 for each conflict
		private int getMinDuelCountWithSelectedPilots(List<Pilot> group)
		{
			if ((group == null) || (group.size() == 0))
				return 0;
			// Start above any realistic duel count. The group is non-empty here, so the first
			// member always replaces this value.
			int minDuelsCount = 100000;
			int numConflicts = 0;
			for (Pilot pilot : group)
			{
				// Check for frequency conflict
				if ((frequency != null) && frequency.equals(pilot.getFrequency()))
					numConflicts++;
				// Check for team conflict
				if ((team != null) && (!team.equals("")) && (team.equals(pilot.getTeam())))
					numConflicts++;
				// find minimum number of duels
				int val = getDuelCount(pilot);
				if (val < minDuelsCount)
					minDuelsCount = val;
			}
			// Each frequency or team clash adds 1000, so any clashing pilot ranks behind every
			// non-clashing one. Example: fewest shared rounds 2 plus one team clash gives 1002.
			return (minDuelsCount + (1000 * numConflicts));
		}
		/**
		 * Orders by the lowest duel count first. On a tie, the pilot with more partners at that
		 * lowest count comes first. Example: both have minimum 0; A has 3 such partners and B has
		 * 1, so A sorts before B.
		 */
		@Override
		public int compareTo(Pilot aPilot)
		{
			int minDuels1 = this.getMinDuelsValue();
			int minDuels2 = aPilot.getMinDuelsValue();
			if (minDuels1 < minDuels2)
				return -1;
			if (minDuels1 > minDuels2)
				return 1;
			int minCount1 = this.getCountForDuelsValue(minDuels1);
			int minCount2 = aPilot.getCountForDuelsValue(minDuels1);
			// we prefer pilot with higher count of pilots having
			// the minimum number of duels. (Preferring the pilot with little
			// to do, because we want all pilots to have the same nr of duels.)
			if (minCount1 < minCount2)
				return 1;
			if (minCount1 > minCount2)
				return -1;
			return 0;
		}
		/**
		 * Updates both directions of the pair. Call it once per pilot, with the group holding only
		 * the members added before it, so each pair is counted exactly once. addPilot and
		 * addToMatrix both follow this order.
		 */
		private void addedToGroup(DrawGroup group)
		{
			for (Pilot pilot : group.pilotList)
			{
				if (pilot == this)
					continue;
				// update number of duels with the given pilot
				if (!duels.containsKey(pilot))
					duels.put(pilot, 1);
				else
				{
					int num = duels.get(pilot);
					num++;
					duels.put(pilot, num);
				}
				// update the reverse entry
				if (!pilot.duels.containsKey(this))
					pilot.duels.put(this, 1);
				else
				{
					int num = pilot.duels.get(this);
					num++;
					pilot.duels.put(this, num);
				}
			}
		}
		/**
		 * Mirror of addedToGroup. It decrements both directions against every other pilot still in
		 * the list. A count below zero means adds and removes were not balanced, and the method
		 * throws.
		 */
		private void removedFromGroup(DrawGroup group)
		{
			for (Pilot pilot : group.pilotList)
			{
				if (pilot == this)
					continue;
				// update number of duels with the given pilot
				int num = duels.get(pilot);
				num -= 1;
				if (num < 0)
					throw new IllegalStateException("Number of duels < 0 for pilot " + this );
				duels.put(pilot, num);
				
				num = pilot.duels.get(this);
				num -= 1;
				if (num < 0)
					throw new IllegalStateException("Number of duels < 0 for pilot " + this );
				pilot.duels.put(this, num);
			}
		}
	}
	
	private JCheckBox chkUseTeamProtection = new JCheckBox("Enforce team protection when generating groups");
	private Random randomGenerator = new Random();
	private HashMap<String, Integer> pilotMeets;
	private JDialog reportDlg;
	private JTextArea textArea;
	
	private JCheckBox chkOptimizeMatrix = new JCheckBox("Optimize flight matrix relative to the number of pilot-pilot interactions", true);
	private JCheckBox chkStartFromCurrent = new JCheckBox("Start optimization from the current flight matrix", true);
	private JTextField txtNumOptLoops = new JTextField();
	private JLabel lblMaxOptLoops = new JLabel("Number of optimization trials: ");
	
	private JCheckBox chkSeparateClasses = new JCheckBox("Separate pilots by class when generating the flight matrix", false);

	
	/*
	 * context sensitive menu items
	 */
	private JPopupMenu popupMenu;
	private JMenuItem copyMenuItem;
	private JMenuItem pasteMenuItem;

	public GroupsPane(Competition competition)
	{
		this.competition = competition;
		
		lblNumGroups = new JLabel("Num. groups:");
		
		txtNumGroups = new JTextField();
		txtNumGroups.setMinimumSize(new Dimension(30, 20));
		txtNumGroups.setPreferredSize(new Dimension(30, 20));
		txtNumGroups.setText(""+competition.getMaxGroupCount());
		txtNumGroups.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				generateNewGroupsActionPerformed();
			}
		});

		btnGenerateGroups = new JButton("Generate");
		btnGenerateGroups.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				generateNewGroupsActionPerformed();
			}
		});

		btnShowPilotMeets = new JButton("Show report");
		btnShowPilotMeets.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				showPilotMeetings();
			}
		});
		
		chkUseLetters = new JCheckBox("Use letters for group names (A,B,C,...)");
		chkUseLetters.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				useLettersForGroupNamesChanged();
			}
		});
		
		// switch to custom table model (subclass of AbstractTableModel)
		// needs to be done before the table is assigned to the scroll pane
		createTable(new GroupsTableModel());
		// With auto-resize off, the preferred column widths are kept and the horizontal scrollbar
		// can appear.
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// initialize column widths, etc
		configurePanel();
		
		JScrollPane scrollPane = new JScrollPane(this.table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.add(scrollPane);
		
		// layout controls
		this.setLayout(new GridBagLayout());

		super.add(lblNumGroups, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		super.add(txtNumGroups, new GridBagConstraints(1, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 5, 5), 0, 0));
		super.add(btnGenerateGroups, new GridBagConstraints(2, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
		super.add(btnShowPilotMeets, new GridBagConstraints(3, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
		super.add(chkUseTeamProtection, new GridBagConstraints(4, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		super.add(chkUseLetters, new GridBagConstraints(5, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		
		super.add(scrollPane, new GridBagConstraints(0, 1, 6, 1, 1, 1, 
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 3, 3, 3), 0, 0));

		// some params for controlling optimization
		txtNumOptLoops.setMinimumSize(new Dimension(40,20));
		txtNumOptLoops.setMaximumSize(new Dimension(40,20));
		txtNumOptLoops.setPreferredSize(new Dimension(40,20));
		// Default trial count. generateMatrix multiplies it by the number of rounds.
		txtNumOptLoops.setText("500");
		// Left disabled here. It is enabled from chkOptimizeMatrix when the generate dialog opens.
		lblMaxOptLoops.setEnabled(false);
		txtNumOptLoops.setEnabled(false);
		chkStartFromCurrent.setEnabled(false);
		
		// enable / disable optimization parameter widgets for optimization
		chkOptimizeMatrix.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				boolean enabled = chkOptimizeMatrix.isSelected();
				lblMaxOptLoops.setEnabled(enabled);
				txtNumOptLoops.setEnabled(enabled);
				// Starting from the current matrix is unavailable when separating classes, because
				// generateGroups then always starts fresh.
				chkStartFromCurrent.setEnabled(enabled && !chkSeparateClasses.isSelected());
			}
		});
		
		chkSeparateClasses.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				boolean enabled = chkOptimizeMatrix.isSelected() && !chkSeparateClasses.isSelected();
				chkStartFromCurrent.setEnabled(enabled);
			}
		});

		// control event fired when the user checks the Team Protection checkbox
		chkUseTeamProtection.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// Toggling protection stores the setting and immediately reopens the generate
				// flow, which still asks for confirmation.
				GroupsPane.this.competition.setUseTeamProtection(GroupsPane.this.chkUseTeamProtection.isSelected());
				GroupsPane.this.competition.setChangesMade(true);
				generateNewGroupsActionPerformed();
			}
		});
	}
	
	private void useLettersForGroupNamesChanged()
	{
		competition.setUseLetterGroupNames(this.chkUseLetters.isSelected());
		// redraw the table
		tableModel.fireTableDataChanged();
		competition.setChangesMade(true);
	}

	/**
	 * worker method to be invoked when user gets or modifies the group matrix
	 */
	private void generateNewGroupsActionPerformed()
	{
		int numGroups = -1;
		try
		{
			numGroups = Integer.parseInt(txtNumGroups.getText());
		}
		catch (NumberFormatException e1) { }
		// The upper bound of 20 matches the limit enforced in setValueAt.
		if ((numGroups < 1) || (numGroups > Competition.MAX_NUM_GROUPS))
		{
			JOptionPane.showMessageDialog(this, String.format(
					"Invalid entry for the number of groups: \"%s\"\n" +
					"Enter an integer in the range 1...%d",
					txtNumGroups.getText(),
					Competition.MAX_NUM_GROUPS),
					"Invalid Entry", JOptionPane.ERROR_MESSAGE);
					txtNumGroups.setText(String.valueOf(competition.getMaxGroupCount()));
					return;
		}
		else if (numGroups > competition.getCompetitorCount())
		{
			JOptionPane.showMessageDialog(this, String.format(
					"Number of groups cannot be greater than the number of pilots! (%d > %d)",
					numGroups, competition.getCompetitorCount()),
					"Invalid Entry", JOptionPane.ERROR_MESSAGE);
					txtNumGroups.setText(String.valueOf(competition.getMaxGroupCount()));
					return;
		}
		int reply = JOptionPane.YES_OPTION;
		
		JPanel panel = new JPanel(new GridBagLayout());
		
		HashMap<String, Integer> numPilotsByClass = getNumPilotsByClass();
		
		if (numGroups == 1)
		{
			// if user requested a single group, simply ask to confirm if they want to
			// clear the group matrix
			reply = JOptionPane.showConfirmDialog(this, 
					"Entering \"1\" for number of groups resets all group assignments.\n" +
					"Do you want to clear all groups?", "Clear all goup assignments?", 
					JOptionPane.YES_NO_OPTION);
		}
		else
		{
			int minGroupCount = calcMinGroupCount();
			if (numGroups < minGroupCount)
			{
				JOptionPane.showMessageDialog(this, String.format(
						"Specified number of groups is not sufficient\n" +
						"due to the frequency conflicts and/or team sizes.\n" +
						"Minimum number of groups is %d\n", minGroupCount),
						"Insufficient number of groups specified", 
						JOptionPane.ERROR_MESSAGE);
						txtNumGroups.setText(String.valueOf(competition.getMaxGroupCount()));
						return;
			}
			// user requested at least two groups
			boolean enabled = chkOptimizeMatrix.isSelected();
			lblMaxOptLoops.setEnabled(enabled);
			txtNumOptLoops.setEnabled(enabled);
			chkStartFromCurrent.setEnabled(enabled && !chkSeparateClasses.isSelected());
			
			panel.add(new JLabel("<html>Generating a new matrix will overwrite all existing group assignments."
								+ "<br>Do you want to generate a new flight matrix?"),
					new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, 
							GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
			panel.add(chkOptimizeMatrix, 
					new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, 
							GridBagConstraints.NONE, new Insets(15,0,0,0), 0, 0));
			panel.add(lblMaxOptLoops, 
					new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
							GridBagConstraints.NONE, new Insets(5,38,0,0), 0, 0));
			panel.add(txtNumOptLoops, 
					new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 
							GridBagConstraints.NONE, new Insets(5,10,0,0), 0, 0));

			// Starting from the current matrix is offered only when the requested count equals the
			// existing one, because the existing assignments are reused group by group.
			if (competition.getMaxGroupCount() > 1 && numGroups == competition.getMaxGroupCount())
			{
				// if the user has requested the same number of groups as already exist,
				// provide an option of starting from the current round group allocations
				chkStartFromCurrent.setSelected(true);
				panel.add(chkStartFromCurrent, 
						new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, 
								GridBagConstraints.NONE, new Insets(5,35,0,0), 0, 0));
			}
			else
				chkStartFromCurrent.setSelected(false);
			
			int numClasses = numPilotsByClass.size();
			chkSeparateClasses.setEnabled(numClasses > 1);
			chkSeparateClasses.setSelected(false);
			panel.add(chkSeparateClasses, 
					new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST, 
							GridBagConstraints.NONE, new Insets(5,0,10,0), 0, 0));

			
			reply = JOptionPane.showConfirmDialog(this, panel, 
					"Generate new flight matrix?", JOptionPane.OK_CANCEL_OPTION);
		}
		
		// OK_OPTION and YES_OPTION share the same value, so this also works for the OK/Cancel
		// dialog.
		if (reply != JOptionPane.YES_OPTION)
		{
			// reset the group settings
			txtNumGroups.setText(String.valueOf(competition.getMaxGroupCount()));
			return;
		}
		
		// if user requested separation by classes, find out how many divisions to create
		HashMap<String, Integer> numGroupsByClass = null;
		if (numGroups > 1 && chkSeparateClasses.isSelected())
		{
			numGroupsByClass = invokeDialogSelectPilotClassesForDivisions(numPilotsByClass); 
			if (numGroupsByClass == null)
			{
				// reset the group settings
				txtNumGroups.setText(String.valueOf(competition.getMaxGroupCount()));
				return;
			}
			// get the number of groups needed
			numGroups = 0;
			for (Integer nG : numGroupsByClass.values())
				numGroups += nG;
		}
		
		if (numGroupsByClass != null && numGroupsByClass.size() == 1)
			// user selected only one division -- set this to null 
			// (so that we do not have to test for this situation again)
			numGroupsByClass = null;

		// group generation may take a while, so switch to busy cursor
		// and generate later, so that the cursor gets switched back
		MeldeDex.editor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// runnable that generates the matrix
			class AsynchGroupGenerator implements Runnable
			{
				int nGroups; 
				HashMap<String, Integer> numGroupsByClasses;
				
				AsynchGroupGenerator(int nGroups, HashMap<String, Integer> numGroupsByClasses)
				{
					this.nGroups = nGroups;
					this.numGroupsByClasses = numGroupsByClasses;
				}
				
				@Override
				public void run()
				{
					try
					{
						// hide the pilot meets report dialog if it is currently open
						if (reportDlg != null && reportDlg.isVisible())
							reportDlg.setVisible(false);
						
						boolean startFromCurrent = false;
						boolean optimize = chkOptimizeMatrix.isSelected();
						int numOptLoops = 0;
						if (optimize)
						{
							// Parsed inside run, so a bad entry is reported by the
							// NumberFormatException handler below.
							numOptLoops = Integer.parseInt(txtNumOptLoops.getText().trim());
							startFromCurrent = chkStartFromCurrent.isSelected();
						}
						
						// make the call to the matrix generator
						generateGroups(this.nGroups, optimize, numOptLoops,
									   startFromCurrent, this.numGroupsByClasses);
						
						if (competition.getMaxGroupCount() > 1)
							showPilotMeetings();
					}
					catch (NumberFormatException e)
					{
						JOptionPane.showMessageDialog(MeldeDex.editor(), 
								"Invalid value entered for number of optimization trials",
								"Invalid Value", JOptionPane.ERROR_MESSAGE);
						
					}
					catch (Throwable t)
					{
						JOptionPane.showMessageDialog(MeldeDex.editor(), String.format(
							"Internal error when generating flight matrix: \n\n%s",
							t.getLocalizedMessage()), "Internal Error",
							JOptionPane.ERROR_MESSAGE); 
						t.printStackTrace();
					}
					finally
					{
						// switch back to default cursor
						MeldeDex.editor().setCursor(Cursor.getDefaultCursor());
						competition.setChangesMade(true);
					}
				}
			}

			// run the generator later on the event dispatch thread
			SwingUtilities.invokeLater(new AsynchGroupGenerator(numGroups, numGroupsByClass));
		}
		catch (Exception e) { }
	}
	
	
	private HashMap<String, Integer> invokeDialogSelectPilotClassesForDivisions( 
			HashMap<String, Integer> numPilotsByClass)
	{
		// dialog that lets the user set up separation by classes
		
		if (numPilotsByClass.keySet().contains("_other_"))
		{
			JOptionPane.showMessageDialog(this, String.format(
					"Some pilots do not have a value for Class. \n" +
					"Enter Class for all pilots, or uncheck the option for separating pilots by Class."),
					"Found pilots with undefined Class", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		int reply = JOptionPane.YES_OPTION;
		ArrayList<String> classesList = new ArrayList<String>(numPilotsByClass.keySet());
		Collections.sort(classesList);
		final int nColumns = classesList.size();
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel("<html>Select which classes must be grouped together into divisions <br>" +
				"and enter the number of groups to be used for each division."),
				new GridBagConstraints(0, 0, nColumns, 1, 1, 0, GridBagConstraints.WEST, 
						GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
		
		final ArrayList<ArrayList<JCheckBox>> allCheckBoxLists = new ArrayList<ArrayList<JCheckBox>>();
		final ArrayList<JTextField> textFieldsList = new ArrayList<JTextField>();
		final ArrayList<JLabel> labelsList = new ArrayList<JLabel>();
		
		// for each column, create a list of class checkboxes.
		// Each division corresponds to one column and each
		// class to one row of the panel
		for (int column=0; column<nColumns; column++)
			allCheckBoxLists.add(new ArrayList<JCheckBox>());
		
		int gridRow = 1;
		for (int column = 0; column<nColumns; column++)
			panel.add(new JLabel("<HTML><U>Division "+(column+1)+"</U></HTML>"),
					new GridBagConstraints(column, gridRow, 1, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(20,35,5,0), 0, 0));
		
		++gridRow;
		
		// add a set of mutually exclusive checkboxes for each class
		for (String pilotsClass : classesList)
		{
			// The ButtonGroup places each class in exactly one division. Column 0 is preselected,
			// so every class starts in Division 1.
			ButtonGroup buttonGroup = new ButtonGroup();
			for (int column=0; column < nColumns; column++)
			{
				JCheckBox aCheckBox = new JCheckBox(pilotsClass + " (" +  
						numPilotsByClass.get(pilotsClass) + ")", column == 0);
				buttonGroup.add(aCheckBox);
				allCheckBoxLists.get(column).add(aCheckBox);
				panel.add(aCheckBox, new GridBagConstraints(column, gridRow, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0,25,0,0), 0, 0));
				aCheckBox.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// There is one row per class and one column per class, so nColumns also
						// bounds the rows.
						for (int col = 0; col < nColumns; col++)
						{
							boolean atLeastOneSelected = false;
							for (int row = 0; row< nColumns; row++)
								if (allCheckBoxLists.get(col).get(row).isSelected())
								{
									atLeastOneSelected = true;
									break;
								}
							// enable / disable the entry fields
							textFieldsList.get(col).setEnabled(atLeastOneSelected);
							labelsList.get(col).setEnabled(atLeastOneSelected);
						}
					}
				});
			}
			++gridRow;
		}

		for (int column = 0; column<nColumns; column++)
		{
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JTextField textField = new JTextField();
			textField.setColumns(2);
			// Only Division 1's entry starts enabled, matching the preselected checkboxes.
			textField.setEnabled(column == 0);
			textFieldsList.add(textField);
			p.add(textField);
			JLabel label = new JLabel("groups");
			label.setEnabled(column == 0);
			labelsList.add(label);
			p.add(label);
			panel.add(p, new GridBagConstraints(column, gridRow, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0,28,20,0), 0, 0));
		}
		
		reply = JOptionPane.showConfirmDialog(this, panel, 
				"Generate new flight matrix using separation by pilot class?",
				JOptionPane.OK_CANCEL_OPTION);

		// check if user canceled or closed the dialog
		if (reply != JOptionPane.OK_OPTION)
			// cancel out of group generation
			return null;
		
		HashMap<String, Integer> numGroupsByClass = new HashMap<String, Integer>();
		// check if user provided a sensible entry
		for (int column = 0; column < nColumns; column++)
		{
			ArrayList<String> selectedClasses = new ArrayList<String>();
			int numPilotsInDivision = 0;
			for (int row=0; row < nColumns; row++)
				if (allCheckBoxLists.get(column).get(row).isSelected())
				{
					selectedClasses.add(classesList.get(row));
					numPilotsInDivision += numPilotsByClass.get(classesList.get(row)); 
				}
			if (selectedClasses.size() > 0)
			{
				int numGroups = -1;
				String textValue = textFieldsList.get(column).getText().trim();
				if (textValue.length() == 0)
				{
					JOptionPane.showMessageDialog(this, String.format(
							"No value found for number of groups in Division %d.",
							column+1), "No value found", JOptionPane.ERROR_MESSAGE);
					// A fresh dialog is built, so the user's earlier selections are not carried
					// over.
					return invokeDialogSelectPilotClassesForDivisions(numPilotsByClass);
				}
				try
				{
					numGroups = Integer.parseInt(textValue);
				}
				catch (NumberFormatException e) { }
				if ((numGroups < 1) || (numGroups > Competition.MAX_NUM_GROUPS))
				{
					JOptionPane.showMessageDialog(this, String.format(
						"Invalid entry for number of groups in Division %d: \n\"%s\"\n" +
						"Group number must be an integer in the range 1...%d",
						column+1, textValue, Competition.MAX_NUM_GROUPS),
						"Invalid entry", JOptionPane.ERROR_MESSAGE);
					// show the dialog again
					return invokeDialogSelectPilotClassesForDivisions(numPilotsByClass);
				}
				else if (numGroups > numPilotsInDivision)
				{
						JOptionPane.showMessageDialog(this, String.format(
								"Number of groups cannot be greater than the number of pilots in the division! (%d > %d)",
								numGroups, numPilotsInDivision),
								"Invalid Entry", JOptionPane.ERROR_MESSAGE);
								// show the dialog again
								return invokeDialogSelectPilotClassesForDivisions(numPilotsByClass);
				}
				// Example: division column 0 with classes A and B gives the key "1//A/B", which
				// generateGroups splits on "/".
				String selClasses = (column+1) + "/"; 
				for (int i=0; i<selectedClasses.size(); i++)
					selClasses += "/" + selectedClasses.get(i);
				numGroupsByClass.put(selClasses, numGroups);
			}
		}
		// The caller treats a single division as no separation and drops the map.
		if (numGroupsByClass.size() == 1)
		{
			JOptionPane.showMessageDialog(this, String.format(
					"Only one division was selected. Pilots will not be separated by class."),
					"Only one division selected", JOptionPane.WARNING_MESSAGE);
		}
		return numGroupsByClass;
	}

	/* (non-Javadoc)
	 * @see meldedex.AbstractMeldeDexEditorPanel#getTableModel()
	 */
	public AbstractTableModel getTableModel()
	{
		return this.tableModel;
	}
	
	/**
	 * sets table column widths and updates the controls
	 * from the competition settings
	 */
	private void configurePanel()
	{
		// Columns: 0 is the row number, 1 is the name, 2..rounds+1 are the rounds, and rounds+2 is
		// filler.
		table.getColumnModel().getColumn(0).setMinWidth(25);
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(1).setMinWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		int colWidth = 40;

		// Round columns are widened when the first round has a task short name, which the header
		// shows on a second line.
		String shortTaskName = competition.getRoundTask(0).getShortName();
		if (shortTaskName != null && shortTaskName.length() != 0)
			colWidth = 50;
		for (int i=2; i<=competition.getNumberOfRounds()+2; i++)
		{
			table.getColumnModel().getColumn(i).setMinWidth(colWidth);
			table.getColumnModel().getColumn(i).setPreferredWidth(colWidth);
		}
		// make final column (blank space after last round column) super wide
		table.getColumnModel().getColumn(competition.getNumberOfRounds()+2).setPreferredWidth(2000);
		
		boolean enabled = competition.getCompetitorCount() > 0; 
		lblNumGroups.setEnabled(enabled);
		txtNumGroups.setEnabled(enabled);
		btnGenerateGroups.setEnabled(enabled);
		chkUseLetters.setEnabled(enabled);
		btnShowPilotMeets.setEnabled(enabled);
		chkUseLetters.setSelected(competition.useLetterGroupNames());
		txtNumGroups.setText(""+competition.getMaxGroupCount());
		
		// With no teams, protection is forced off and cannot be changed.
		chkUseTeamProtection.setEnabled(competition.haveTeams() && enabled);
		if (!competition.haveTeams())
			chkUseTeamProtection.setSelected(false);
		else
			chkUseTeamProtection.setSelected(competition.isUseTeamProtection());
		
		setMultilineTableHeaders();
	}
	
	/* (non-Javadoc)
	 * @see meldedex.AbstractMeldeDexEditorPanel#dataChanged()
	 */
	public void dataChanged()
	{
		super.dataChanged();
		configurePanel();
	}
	
	/**
	 * calculates the minimum number of groups that can be used, 
	 * given the current competitors list
	 */
	private int calcMinGroupCount()
	{
		int compCount = competition.getCompetitorCount();
		int minGroupCount = 1;
		for (int c=0; c<compCount-1; c++)
		{
			String frequency = competition.getCompetitor(c).getProperty("Freq 1");
			String team = competition.getCompetitor(c).getTeamName();
			if (!chkUseTeamProtection.isSelected())
				team = "";
			int freqCount = 1;
			int teamCount = 1;
			for (int c2=c+1; c2<compCount; c2++)
			{
				if ((!frequency.equals("")) && (!frequency.startsWith("2.4")) && (!frequency.startsWith("2,4")) &&
					(frequency.equals(competition.getCompetitor(c2).getProperty("Freq 1"))))
						freqCount++;
				else if ((!team.equals("")) && (team.equals(competition.getCompetitor(c2).getTeamName())))
						teamCount++;
			}
			if (freqCount > minGroupCount)
				minGroupCount = freqCount;
			if (teamCount > minGroupCount)
				minGroupCount = teamCount;
		}
		return minGroupCount;
	}

	@SuppressWarnings("unused")
	private ArrayList<String> getListOfPilotClasses()
	{
		ArrayList<String> classesList = new ArrayList<String>();
		
		int compCount = competition.getCompetitorCount();
		for (int c=0; c<compCount; c++)
		{
			String pilotsClass = competition.getCompetitor(c).getProperty("Class").trim();
			if (pilotsClass == null || pilotsClass.trim().length() == 0)
				pilotsClass = "Other";
			if (!classesList.contains(pilotsClass))
				classesList.add(pilotsClass);
		}
		return classesList;
	}
	
	/**
	 * Pilots with a blank class are counted under "_other_", which the division dialog rejects.
	 */
	private HashMap<String, Integer> getNumPilotsByClass()
	{
		HashMap<String, Integer> numPilotsByClass = new HashMap<String, Integer>();
				
		int compCount = competition.getCompetitorCount();
		for (int c=0; c<compCount; c++)
		{
			String pilotsClass = competition.getCompetitor(c).getProperty("Class").trim();
			if (pilotsClass == null || pilotsClass.trim().length() == 0)
				pilotsClass = "_other_";
			int num = 1;
			if (numPilotsByClass.containsKey(pilotsClass))
				num = numPilotsByClass.get(pilotsClass) + 1;
			numPilotsByClass.put(pilotsClass, num);
		}
		return numPilotsByClass;
	}

	/**
	 * implements AbstractTableModel for use with the scrolling JTable
	 */
	private class GroupsTableModel extends AbstractTableModel
	{
		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#fireTableStructureChanged()
		 */
		@Override
		public void fireTableStructureChanged()
		{
			// Column widths are reapplied because a structure change rebuilds the columns.
			super.fireTableStructureChanged();
			GroupsPane.this.configurePanel();
		}
		
		public int getColumnCount() 
		{
			// container for group numbers for rounds
			// +3 is for: nr, pilot name, blank space after all real columns
			return competition.getNumberOfRounds() + 3;
		}

		public int getRowCount() 
		{
			return competition.getCompetitorCount();
		}
		
		public String getColumnName(int col)
		{
			if (col == 0)
				return "";
			if (col == 1)
				return "Name";
			if (col <= competition.getNumberOfRounds() + 1)
			{
				int roundIndex = col - 2;
				String shortTaskName = competition.getRoundTask(roundIndex).getShortName();
				// show the task short name on the second line of the header
				if (shortTaskName != null && shortTaskName.length() != 0)
					return String.format("%d\n%s", col-1, shortTaskName);
				else
					return String.format("%d", col-1);
			}
			// anything else is blank
			return "";
		}
		
		public Object getValueAt(int row, int col) 
		{
			Competitor comp = competition.getCompetitor(row);
			if (col == 0)
				return String.format("%d", row+1);
			if (col == 1)
				return comp.getFullName();
			if (col <= competition.getNumberOfRounds()+1)
			{
				int groupNumber = competition.getCompetitor(row).getGroupNum(col-2);
				return competition.formatGroupNumberAsString(groupNumber);
			}
			return "";
		}

		public boolean isCellEditable(int row, int col)
		{ 
			if (col > 1 && col <= competition.getNumberOfRounds()+1)
				return true;
			else 
				return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
			if (col <= 1)
				// no editing of the serial number or pilot name column
				return;
			
			int groupNumber = -1;
			if (chkUseLetters.isSelected())
			{
				// Letter mode: groupLetterToNumber returns a value of 0 or less for input it does
				// not accept. Letter index 19 is the 20th letter, matching the 20-group limit.
				groupNumber = Competition.groupLetterToNumber(value.toString().toUpperCase());
				if (groupNumber <= 0)
				{
					JOptionPane.showMessageDialog(GroupsPane.this, String.format(
							"Invalid entry for group name: \"%s\"\n" +
							"Group name must be a letter in the range \"A\"...\"%s\"", 
							value.toString(),
							Competition.groupLetters.get(19)),
							"Invalid entry", 
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			else
			{
				try
				{
					groupNumber = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) { /* do nothing -- we are checking for this below */ }
				if ((groupNumber < 1) || (groupNumber > Competition.MAX_NUM_GROUPS))
				{
					JOptionPane.showMessageDialog(GroupsPane.this, String.format(
							"Invalid entry for group number: \"%s\"\n" +
							"Group number must be an integer in the range 1...%d", 
							value, Competition.MAX_NUM_GROUPS),
							"Invalid entry", 
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			competition.getCompetitor(row).setGroupNum(col-2, groupNumber);
			fireTableDataChanged();
			// A manual edit can change the highest group number, so refresh the field.
			txtNumGroups.setText(""+competition.getMaxGroupCount());
			competition.setChangesMade(true);
		}

	}

	/**
	 * lists for each pilot the number of interactions with other pilots
	 */
	private void showPilotMeetings()
	{
		// The dialog is built once and reused. Only its text is rebuilt on each call.
		if (reportDlg == null)
		{
			// First time through here we create a dialog, where
			// the report will get printed.
			reportDlg = new JDialog((JFrame) this.getTopLevelAncestor(),
					"MeldeDex: Pilot-pilot interactions report");
			reportDlg.setSize(600, 600);
			// if the screen is less than 650 pixels high, set the
			// dialog height to 90% of the screen height
			Dimension screen = Toolkit.getDefaultToolkit ().getScreenSize ();
			// Example: a screen 600 pixels high gives a dialog height of 540.
			if (screen.height < 650)
				reportDlg.setSize(600, screen.height * 9 / 10);
			reportDlg.setLocationRelativeTo(this);
			textArea = new JTextArea(30, 20);
			textArea.setMargin(new Insets(10, 10, 10, 10));
			textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
			textArea.setLineWrap(false);
			JScrollPane scrollPane = new JScrollPane(textArea,
	                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
	                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			textArea.setEditable(false);

			// menu for the Pilot Meetings dialog allows Closing or
			// changing the sort order of the listing 
			JMenuBar menuBar = new JMenuBar();
			JMenu fileMenu = new JMenu("File");
			menuBar.add(fileMenu);
			fileMenu.add(new JMenuItem(new AbstractAction("Close")
			{
				public void actionPerformed(ActionEvent e)
				{
					reportDlg.setVisible(false);
				}
			}));

			JMenu sortMenu = new JMenu("Sort");
			menuBar.add(sortMenu);
			sortMenu.add(new JMenuItem(new AbstractAction("Sort by pilot name")
			{
				public void actionPerformed(ActionEvent e)
				{
					textArea.setText(getPilotMeetingsAsText(true));
					textArea.setCaretPosition(0);
				}
			}));
			sortMenu.add(new JMenuItem(new AbstractAction("Sort by number of interactions")
			{
				public void actionPerformed(ActionEvent e)
				{
					textArea.setText(getPilotMeetingsAsText(false));
					textArea.setCaretPosition(0);
				}
			}));
			
			// add the menu and the scrolled white text area to the dialog pane
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(menuBar, BorderLayout.NORTH);
			panel.add(scrollPane, BorderLayout.CENTER);
			reportDlg.add(panel);
		}

		// refresh the report text
		textArea.setText(getPilotMeetingsAsText(false));
		textArea.setCaretPosition(0);
		// show the dialog
		reportDlg.setVisible(true);
	}
	
	/**
	 * helper function for the showPilotMeetings method (see above)
	 */
	private String getPilotMeetingsAsText(boolean sortedByName)
	{
		pilotMeets = new HashMap<String, Integer>();
		int nRounds = competition.getNumberOfRounds();
		int nPilots = competition.getCompetitorCount();
		int maxKeyLength = 0;

		StringBuilder conflictsMsg = new StringBuilder();
		int nConflicts = 0;
		
		for (int roundIndex = 0; roundIndex < nRounds; roundIndex++)
		{
			for (int index1 = 0; index1 < (nPilots-1); index1++)
			{
				Competitor comp1 = competition.getCompetitor(index1);
				int group1 = comp1.getGroupNum(roundIndex);
				for (int index2=index1+1; index2 < nPilots; index2++)
				{
					Competitor comp2 = competition.getCompetitor(index2);			
					int group2 = comp2.getGroupNum(roundIndex);

					// Pairs are visited with index1 < index2, so key1 is the canonical key. key2
					// is stored only for the by-name listing, so each pilot appears first in some
					// line.
					String key1 = comp1.getFullName() + " - " + comp2.getFullName();
					String key2 = comp2.getFullName() + " - " + comp1.getFullName();
					// initialization
					if (pilotMeets.get(key1) == null)
					{
						pilotMeets.put(key1, 0);
						if (sortedByName)
							// make two copies of each so that sorting by pilot name
							// will look good
							pilotMeets.put(key2, 0);
					}
					if (key1.length() > maxKeyLength)
						maxKeyLength = key1.length();

					if (group1 == group2)
					{
						int counter = pilotMeets.get(key1);
						counter++;
						pilotMeets.put(key1, counter);
						if (sortedByName)
							// update second copy
							pilotMeets.put(key2, counter);
						
						String freq1 = comp1.getFrequency();
						String freq2 = comp2.getFrequency();
						String team1 = comp1.getTeamName();
						String team2 = comp2.getTeamName();
						// print report of frequency conflicts
						if ((freq1 != null) && (!freq1.equals("")) && (!freq1.startsWith("2.4")) && (!freq1.startsWith("2,4")) &&
							(freq1.equals(freq2)))
						{
							nConflicts++;
							// Only the first 10 conflicts are listed in detail; the total is
							// appended afterwards.
							if (nConflicts <= 10)
							{
								String msg = String.format( 
										"Frequency conflict in round %d, group %d, pilots \"%s\" and \"%s\", frequency %s.\n",
										roundIndex+1, group1, comp1.getFullName(), comp2.getFullName(), freq1);
								conflictsMsg.append(msg);
							}
						}
						// print report of team conflicts
						if (this.chkUseTeamProtection.isSelected())
						{
							if ((team1 != null) && (!team1.equals("")) && (team1.equals(team2)))
							{
								nConflicts++;
								if (nConflicts <= 10)
								{
									String msg = String.format( 
											"Team conflict in round %d, group %d, pilots \"%s\" and \"%s\", team \"%s\".\n",
											roundIndex+1, group1, comp1.getFullName(), comp2.getFullName(), team1);
									conflictsMsg.append(msg);
								}
							}
						}

					}
				}
			}
		}
		if (nConflicts > 0)
		{
			if (nConflicts > 10)
				conflictsMsg.append(String.format("...%d total conflicts\n", nConflicts));
			JOptionPane.showMessageDialog(this, conflictsMsg.toString(), 
				"WARNING: team/channel conflicts detected", JOptionPane.ERROR_MESSAGE);
		}
		
		// pilot name listings will be in the order shown below
		ArrayList<String> meetNames = new ArrayList<String>(pilotMeets.keySet());
		if (sortedByName)
			Collections.sort(meetNames); 
		else
			Collections.sort(meetNames, new Comparator<String>(){
				public int compare(String o1, String o2)
				{
					int n1 = pilotMeets.get(o1);
					int n2 = pilotMeets.get(o2);
					if (n1 == n2)
						return o1.compareTo(o2);
					else if (n1 < n2)
						return 1;
					else
						return -1;
			}});
		
		// Find out how many pilots have 0, 1, 2, 3, etc. interactions
		Collection<Integer> vals = pilotMeets.values();
		int maxCount = vals.isEmpty() ? 0 : Collections.max(vals);
		// stats[n] holds how many keys have exactly n shared rounds. With no pairs it holds a single
		// count of 0.
		int[] stats = new int [maxCount+1];
		for (Integer val : vals)
			stats[val] = stats[val] + 1;
		
		StringBuilder sb = new StringBuilder();
		sb.append("Statistics\n");
		// create a line of dashes
		for (int i=0; i<maxKeyLength+20; i++)
			sb.append("-");
		sb.append("\n");
		
		String formatStr = "%2d %-" + maxKeyLength + "s %-3d %s\n"; 
		// In the by-name listing every pair is stored twice, so the counts are halved. Example: 4
		// pilots give 6 pairs and 12 keys, reported as 6 cases.
		int divider = sortedByName ? 2 : 1;
		for (int i=stats.length-1; i >= 0; i--)
			sb.append(String.format(formatStr, i, "pilot-pilot interactions", stats[i] / divider, "cases"));
		sb.append("\n\n");
		
		sb.append(String.format("%-" + (maxKeyLength + 3) + "s %s\n", "Pilot names", "# interactions"));
		
		// create a line of dashes
		for (int i=0; i<maxKeyLength+20; i++)
			sb.append("-");
		sb.append("\n");
		
		formatStr = " %-" + (maxKeyLength+2) + "s %d\n";
		for (String meetName : meetNames)
			sb.append(String.format(formatStr, meetName, pilotMeets.get(meetName)));
		return sb.toString();
	}
	
	/**
	 * Generates the group assignments for all rounds of the flight matrix.
	 * If groupCount is 1, all pilots are assigned to group 1 in every round.
	 * If the number of groups is smaller than the minimum needed to avoid
	 * frequency and team conflicts, the minimum number of groups is used.
	 */
	private void generateGroups(int groupCount, boolean optimize, int numOptLoops,
								boolean startFromCurrent, HashMap<String, Integer> numGroupsByClass)
	{
		int roundCount = competition.getNumberOfRounds();
		int compCount = competition.getCompetitorCount();

		if (groupCount == 1)
		{
			// if groupCount is 1, we simply set all rounds for all competitors to group 1
			for (int c=0; c<compCount; c++)
				for (int r=0; r<roundCount; r++)
					competition.getCompetitor(c).setGroupNum(r, 1);
			competition.fireChangeEvent();
			return;
		}
		
		int minGroupCount = calcMinGroupCount();
		
		// Never use fewer groups than the frequency and team clashes require.
		if (groupCount < minGroupCount)
		{
			groupCount = minGroupCount;
		}
		
		if (numGroupsByClass != null)
		{
			// separation by classes always starts from a new matrix
			startFromCurrent = false;
			// separate the pilots by classes
			int groupsSoFar = 0;
			List<String> keys = new ArrayList<String>(numGroupsByClass.keySet());
			Collections.sort(keys);
			for (String classes : keys)
			{
				List<String> selectedClasses = new ArrayList<String>(Arrays.asList(classes.split("/"))); 
				// Keys look like "1//A/B". The piece before the first slash is the division
				// number, and the remaining pieces are compared against each competitor's class.
				int division = Integer.parseInt(selectedClasses.remove(0));
				int nGroups = numGroupsByClass.get(classes); 
				DrawMatrix drawMatrix = new DrawMatrix(competition, roundCount, nGroups, selectedClasses, division);
				drawMatrix.generateMatrix(optimize, numOptLoops, startFromCurrent, groupsSoFar);
				// Groups are numbered consecutively across divisions. Example: division 1 with 3
				// groups uses 1–3, and division 2 with 2 groups then uses 4–5.
				groupsSoFar += nGroups;
			}
		}
		else
		{
			DrawMatrix drawMatrix = new DrawMatrix(competition, roundCount, groupCount);
			drawMatrix.generateMatrix(optimize, numOptLoops, startFromCurrent, 0);
		}
 	   	competition.fireChangeEvent();
		return;
	}

	/* (non-Javadoc)
	 * @see meldedex.AbstractMeldeDexEditorPanel#getPopupMenu()
	 */
	protected JPopupMenu getPopupMenu(MouseEvent e)
	{
		// The popup menu is built on first use and reused afterwards.
		if (popupMenu == null)
		{
			popupMenu = new JPopupMenu();
			copyMenuItem = new JMenuItem(new AbstractAction("Copy")
			{
				public void actionPerformed(ActionEvent arg0)
				{
					excelAdapter.copyAction();
				}
			});
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			popupMenu.add(copyMenuItem);

			pasteMenuItem = new JMenuItem(new AbstractAction("Paste")
			{
				public void actionPerformed(ActionEvent arg0)
				{
					excelAdapter.pasteAction();
				}
			});
			pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
			popupMenu.add(pasteMenuItem);
		}
		return popupMenu;
	}
	
	/**
	 * private class to represent a drawn group: pilotList contains list of pilots in the group.
	 */
	private class DrawGroup 
	{
		private List<Pilot> pilotList = new ArrayList<Pilot>();
		
		private boolean canAddPilot(Pilot candidate)
		{
			return canAddPilot(candidate, null);
		}

		/**
		 * doNotCheckPilot skips the member about to be swapped out. Null frequencies and teams,
		 * and 2.4 frequencies, never clash.
		 */
		private boolean canAddPilot(Pilot candidate, Pilot doNotCheckPilot)
		{
			String freq = candidate.getFrequency();
			String team = candidate.getTeam();
			for (Pilot pilot : pilotList)
			{
				if (pilot == doNotCheckPilot)
					// don't check against the pilot which may be getting swapped out
					continue;
				if ((freq != null) && (!freq.equals("")) && (!freq.startsWith("2.4")) && (!freq.startsWith("2,4")) &&
					(freq.equals(pilot.getFrequency())))
					return false;
				if ((team != null) && (!team.equals("")) && (team.equals(pilot.getTeam())))
					return false;
			}
			return true;
		}

		private boolean addPilot(Pilot candidate)
		{
			if (!canAddPilot(candidate))
				return false;
			// Duels are counted only when the pilot is actually added.
			candidate.addedToGroup(this);
			pilotList.add(candidate);
			return true;
		}

		private void removeFromMatrix()
		{
			/*
			 * Assumes that the same pilots are still in the group that were added
			 * during group generation, or were subsequently swapped-in with addPilot
			 * operations. If this is not true at the time that removeFromMatrix is
			 * called, the pilot-pilot meeting counts will be messed up.
			 */
			ArrayList<Pilot> listCopy = new ArrayList<Pilot>(pilotList);
			// Pilots are removed one by one, so a pilot already taken out is no longer in the list
			// for later pilots. This decrements each pair exactly once. The copy is then restored
			// so addToMatrix can count the same group again.
			Iterator<Pilot> it = pilotList.iterator();
			while (it.hasNext())
			{
				Pilot pilot = it.next();
				pilot.removedFromGroup(this);
				it.remove();
			}
			pilotList = listCopy;
		}
	}
	
	/**
	 * private class provides management and generation of a single
	 * round in the overall matrix.
	 */
	private class DrawRound
	{
		private List<DrawGroup> groups = new ArrayList<DrawGroup>();
		
		/**
		 * Every group except the last is built greedily by generateGroup, which removes the chosen
		 * pilots from pilotList. The last group takes whatever pilots are left.
		 */
		private void generateGroups(List<Integer> groupSize, List<Pilot> pilotList)
		{
			ArrayList<Integer> groupSizeCopy = new ArrayList<Integer>(groupSize);
			// we want last group to be generated by picking random pilots that are left
			// over after generating all previous groups
			Integer lastGroupSize = groupSizeCopy.remove(groupSize.size()-1);
			for (Integer size : groupSizeCopy)
				this.groups.add(generateGroup(pilotList, size));
			
			// last group is attempted to just take remaining players
			DrawGroup lastGroup = new DrawGroup();
			// The first leftover pilot always fits because the group is empty.
			lastGroup.addPilot(pilotList.remove(0));
			for (Pilot pilot : pilotList)
			{
				// On a frequency or team clash, look for a pilot in an earlier group who fits the
				// last group and whose place the clashing pilot can take.
				if (!lastGroup.addPilot(pilot))
				{
					// could not add the pilot to the group because of a frequency/team conflict 
					// we will look for a swap pilot
					DrawGroup altGroup = null;
					Pilot altPilot = null;
					// try to find a good swapee pilot
					for (DrawGroup group : this.groups)
					{
						for (Pilot swapPilot : group.pilotList)
						{
							// test for swap pilot to be acceptable to current group
							if (!group.canAddPilot(pilot, swapPilot)) continue;
							// test for swap pilot to be acceptable to last group
							if (!lastGroup.canAddPilot(swapPilot)) continue;
							altGroup = group;
							altPilot = swapPilot;
							break;
						}
					}
					// if found swap pilot, do the swap
					if (altGroup != null && altPilot != null)
					{
						// Take the pilot out of the list before calling removedFromGroup. Its
						// duels are then decremented only against the members that stay.
						altGroup.pilotList.remove(altPilot);
						altPilot.removedFromGroup(altGroup);
						lastGroup.addPilot(altPilot);
						altGroup.addPilot(pilot);
					}
					else
					{
						JOptionPane.showMessageDialog(GroupsPane.this, String.format( 
								"Failed to resolve team/frequency conflict for pilot \"%s\". \n" +
								"Remove team or frequency conflicts, or increase number of groups.", 
								pilot.competitor.getFullName()), 
								"Team/frequency conflicts cannot be resolved", 
								JOptionPane.ERROR_MESSAGE);
						// The pilots after this one are not added to the last group.
						break;
					}
				}
			}
			this.groups.add(lastGroup);
		}
		
		private DrawGroup generateGroup(List<Pilot> candidates, int groupSize)
		{
			DrawGroup group = new DrawGroup();
			Comparator<Pilot> comparator = new Comparator<Pilot>()
			{
				@Override
				public int compare(Pilot pilot1, Pilot pilot2)
				{
					int count1 = pilot1.getMinDuelCountWithSelectedPilots(group.pilotList);
					int count2 = pilot2.getMinDuelCountWithSelectedPilots(group.pilotList);
					if (count1 < count2)
						return -1;
					if (count1 > count2)
						return 1;
					return 0;
				}
			};
			
			// Shuffling first gives random order among ties, because Collections.sort is stable.
			// The first sort uses Pilot.compareTo and picks as the seed the pilot who has met
			// others least.
			Collections.shuffle(candidates);
			Collections.sort(candidates);
			
			// The seed goes straight into the list without addPilot. Its duels are counted when
			// the following members are added against it.
			group.pilotList.add(candidates.remove(0));
			
			for (int count=1; count<groupSize; count++)
			{
				Collections.shuffle(candidates);
				// Re-sort on every pass because the comparator's key depends on the members chosen
				// so far. Clashing candidates carry +1000 and sort last.
				Collections.sort(candidates, comparator);
				
				Pilot addedPilot = null;
				for (Pilot pilot : candidates)
				{
					if (group.addPilot(pilot))
					{
						addedPilot = pilot;
						break;
					}
				}
				candidates.remove(addedPilot);
			}

			return group;
		}
		
		private void removeFromMatrix()
		{
			for (DrawGroup group : groups)
				group.removeFromMatrix();
		}
		
		/**
		 * Rebuild each group one pilot at a time so every pair is counted once. Each pilot
		 * increments only against the members already re-added. If every pilot were counted
		 * against the full list, each pair would be counted twice.
		 */
		private void addToMatrix()
		{
			for (DrawGroup group : this.groups)
			{
				List<Pilot> pilots = group.pilotList;
				group.pilotList = new ArrayList<Pilot>();
				for (Pilot pilot : pilots)
				{
					pilot.addedToGroup(group);
					group.pilotList.add(pilot);
				}
			}
		}
	}
	
	/**
	 * private class encapsulates the complete matrix under construction
	 */
	private class DrawMatrix
	{
		private List<Pilot> allPilots = new ArrayList<Pilot>();
		private List<DrawRound> rounds = new ArrayList<DrawRound>();
		private int nRounds;
		private int nGroups;
		
		private DrawMatrix(Competition competition, int nRounds, int nGroups)
		{
			for (Competitor competitor : competition.getCompetitorList())
			{
				this.allPilots.add(new Pilot(competitor));
				// Pilots in an undivided matrix are reset to division 0.
				competitor.setDivision(0);
			}
			this.nRounds = nRounds;
			this.nGroups = nGroups;
			for (Pilot pilot : allPilots)
				pilot.initializeDuels(this.allPilots);
		}
		
		private DrawMatrix(Competition competition, int nRounds, int nGroups, List<String> selectedClasses, int division)
		{
			for (Competitor competitor : competition.getCompetitorList())
			{
				if (selectedClasses.contains(competitor.getCompetitorClass()))
				{
					this.allPilots.add(new Pilot(competitor));
					competitor.setDivision(division);
				}
			}
			this.nRounds = nRounds;
			this.nGroups = nGroups;
			// Duels are seeded only among the pilots of this matrix, so each division is balanced
			// on its own.
			for (Pilot pilot : allPilots)
				pilot.initializeDuels(this.allPilots);
		}
		
		/*
		 * Define the score for a flight matrix as 
		 * [sum of [delta^4]] + [1000 * Nr. of times 
		 * that any two pilots never fly together]
		 * ...where delta^4 is:
		 * ((nDuels[pilot1][pilot2] - meanNumberOfDuels)^4) 
		 * ...and meanNumberOfDuels is:
		 * 0.5 * (max(nDuels) + min(nDuels))
		 */
		private double calculateTotalScore()
		{ 
			// (0) first find max and min number of duels between any pair of pilots
			int min = 100000;
			int max = 0;
			// The mean used below is the midpoint of the smallest and largest pair count. Example:
			// min 1, max 3 gives 2.
			for (Pilot pilot : allPilots)
			{
				int min1 = pilot.getMinDuelsValue();
				int max1 = pilot.getMaxDuelsValue();
				if (min1 < min)
					min = min1;
				if (max1 > max)
					max = max1;
			}
			double median = 0.5 * (max + min);
			
			// (1) Add the fourth powers of the diff. of duels to 
			// median and if a pilot has zero number of duels
			// with any other pilot, add a 1000 to the score
			double totalScore = 0; 
			for (Pilot pilot : allPilots)
			{
				for (Integer numDuels : pilot.duels.values())
				{
					// The fourth power punishes outliers steeply. With a mean of 2, a pair at 0
					// adds 16 plus the 1000 zero penalty, while a pair at 3 adds only 1. Each pair
					// appears in both pilots' maps and is counted twice.
					double score = Math.pow((numDuels - median), 4);
					totalScore += score;
					if (numDuels == 0)
						totalScore += 1000;
				}
			}
			
			// (2) add a very large number to the score for each pair of
			// pilots from the same team or frequency band flying together
			int roundIndex = 0;
			for (DrawRound round : rounds)
			{
				int groupIndex = 0;
				for (DrawGroup group : round.groups)
				{
					for (Pilot pilot1 : group.pilotList)
					{
						int group1 = pilot1.competitor.getGroupNum(roundIndex);
						// scan the entire group, looking for pilots from the same
						// team or frequency band
						for (Pilot pilot2 : group.pilotList)
						{
							if (pilot2 == pilot1)
								continue;
							int group2 = pilot2.competitor.getGroupNum(roundIndex);
							if (group1 == group2)
							{
								String freq1 = pilot1.getFrequency();
								String freq2 = pilot2.getFrequency();
								String team1 = pilot1.getTeam();
								String team2 = pilot2.getTeam();

								// penalty for frequency conflicts
								if ((freq1 != null) && (!freq1.equals("")) && (!freq1.startsWith("2.4")) && (!freq1.startsWith("2,4")) &&
									(freq1.equals(freq2)))
								{
									// 1,000,000 per clash outweighs all the balance terms, so any
									// clash-free trial round beats one with a clash.
									totalScore += 1000000;
								}
								// penalty for team conflicts
								if ((team1 != null) && (!team1.equals("")) && (team1.equals(team2)))
									totalScore += 1000000;
							}
						}
					}
					++groupIndex;
				}
				++roundIndex;
			}
			
			return totalScore;
		}
		
		private DrawRound generateRound(List<Integer> groupSize)
		{
			DrawRound round = new DrawRound();
			// Work on a copy, because generateGroups consumes the list it is given.
			ArrayList<Pilot> pilots = new ArrayList<Pilot>(allPilots);
			round.generateGroups(groupSize, pilots);
			
			// shuffle groups within round
			Collections.shuffle(round.groups);
			
			return round;
		}
		
		private void addRound(DrawRound aRound)
		{
			aRound.addToMatrix();
			this.rounds.add(aRound);
		}

		private void removeRound(DrawRound aRound)
		{
			aRound.removeFromMatrix();
			this.rounds.remove(aRound);
		}

		/** notes on parameters
		 * 
		 * @param optimize
		 * @param numOptLoops
		 * @param startFromCurrent
		 * @param groupNumberOffset - if generating groups for multiple classes, this
		 * 							  is the group number by which the numbers will be
		 * 							  shifted
		 */
		private void generateMatrix(boolean optimize, int numOptLoops, boolean startFromCurrent, int groupNumberOffset)
		{
			// number of trial rounds to generate for each optimization loop
			final int MAX_TRIALS = 5; 
			// maximum number of optimization loops. We use numOptLoops as basis,
			// and scale by the number of rounds
			final int MAX_OPTIMIZATION_LOOPS = numOptLoops * nRounds;
			// number of optimization loops over which flight matrix score is allowed to stay
			// constant. In this case, we stop optimizing
			int CONVERGENCE_TRIALS = 1000 * nRounds;
			// but make sure that trials >= 1/2 maximum number of optimization loops
			if (CONVERGENCE_TRIALS < (MAX_OPTIMIZATION_LOOPS / 2))
				CONVERGENCE_TRIALS = MAX_OPTIMIZATION_LOOPS / 2;

			// With the default 500 trials and 7 rounds, there are 3500 loops and the convergence
			// limit is 7000.
			ArrayList<Integer> groupSize = new ArrayList<Integer>(this.nGroups);
			int nPilots = allPilots.size();
			for (int i=this.nGroups; i>0; i--)
			{
				// Both operands are ints, so this is a floor division and the remainder moves to
				// later groups. Example: 10 pilots in 3 groups gives sizes 3, 3, 4, with the
				// larger groups last.
				int size = Math.round(nPilots / i);
				groupSize.add(size);
				nPilots -= size;
			}
			
			if (optimize && startFromCurrent)
			{
				// just use the existing group assignments
				// to create DrawRounds for each round
				for (int roundIndex = 0; roundIndex < nRounds; roundIndex++)
				{
					DrawRound aRound = new DrawRound();
					// Existing assignments are used by group number 1..nGroups. Pilots whose group
					// number is outside that range are not placed in this round.
					for (int groupNum = 1; groupNum <= nGroups; groupNum++)
					{
						DrawGroup group = new DrawGroup();
						for (Pilot pilot : allPilots)
						{
							if (pilot.competitor.getGroupNum(roundIndex) == groupNum)
							{
								group.pilotList.add(pilot);
							}
						}
						aRound.groups.add(group);
					}
					// finish by adding the Round to the matrix
					addRound(aRound);
				}
			}
			else
			{
				for (int roundIndex = 0; roundIndex < nRounds; roundIndex++)
				{
					HashMap<Double, DrawRound> trialRounds = new HashMap<Double, DrawRound>();
					for (int trial=1; trial<=MAX_TRIALS; trial++)
					{
						// A round from generateRound has already added its duels, because its
						// groups were built with addPilot, but it is not yet in the rounds list.
						// removeRound below subtracts those duels, and addRound counts them again
						// only for the round that wins.
						DrawRound aRound = generateRound(groupSize);

						// score the matrix with the trial round
						double score = calculateTotalScore();
						trialRounds.put(score, aRound);
				
						// remove it, so we can generate the next one
						removeRound(aRound);
					}

					// got all of the trial rounds -- now add the best round
					Double minScore = Collections.min(trialRounds.keySet());
					DrawRound bestRound = trialRounds.get(minScore);
					addRound(bestRound);
				}
			}
			
			double initScore = calculateTotalScore();
			
			if (optimize)
			{
				// optimization loop: replace the first round by the best
				// of the current round and a set of newly generated trial rounds
				int counter = 0;
				boolean terminated = false;
				for (int iter = 0; iter < MAX_OPTIMIZATION_LOOPS; iter++)
				{
					HashMap<Double, DrawRound> trialRounds = new HashMap<Double, DrawRound>();
					
					// get current round from the matrix
					DrawRound aRound = rounds.get(0);
					
					// perform self-replacement, so that the current round gets included 
					// in the optimization trial rounds
					initScore = calculateTotalScore();
					// The current round is scored while it is still in the matrix and competes
					// with the trial rounds. The best score kept for this round is therefore never
					// higher than the score before the loop.
					trialRounds.put(initScore, aRound);
					// Remove the round before generating trials. generateRound counts duels
					// immediately, and leaving this round in would count both rounds at once.
					removeRound(aRound);

					for (int trial=1; trial<=MAX_TRIALS; trial++)
					{
						aRound = generateRound(groupSize);

						// score the matrix with the trial round
						double score = calculateTotalScore();
						trialRounds.put(score, aRound);
				
						// remove it, so we can generate the next one
						removeRound(aRound);
					}

					// got all of the trial rounds -- now add the best round
					Double minScore = Collections.min(trialRounds.keySet());
					DrawRound bestRound = trialRounds.get(minScore);
					addRound(bestRound);
					
					if (minScore < initScore)
						counter = 0;
					else
					{
						counter++;
						if (counter > CONVERGENCE_TRIALS)
						{
							JOptionPane.showMessageDialog(GroupsPane.this, 
								String.format(
									"No matrix score improvement in the last %d trials. Optimization terminated.\n" +
									"Re-start optimization from a random matrix if desired.", CONVERGENCE_TRIALS/nRounds), 
									"Optimization terminated", JOptionPane.INFORMATION_MESSAGE);
							terminated = true;
							break;
						}
					}
				}
			}

			// record the matrix into the Competitors list, so that it can be saved
			// and shown in the table
			int roundIndex=0;
			for (DrawRound round : this.rounds)
			{
				int groupNum = 1;
				for (DrawGroup group : round.groups)
				{
					for (Pilot pilot : group.pilotList)
					{
						// groupNumberOffset shifts the numbers so that divisions generated one
						// after another do not reuse group numbers.
						pilot.competitor.setGroupNum(roundIndex, groupNum+groupNumberOffset);
					}
					++groupNum;
				}
				++roundIndex;
			}
	   }
	}
}
