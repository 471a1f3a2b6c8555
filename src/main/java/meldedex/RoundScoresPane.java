/*
 * Shows and edits one round of a competition as a Swing table: a spinner picks the round, and the
 * table lists each flight group of that round as a label row followed by its pilots' rows, with
 * flight times, totals, score and penalty. The inner table model rebuilds its column layout into
 * the outer pane's column-index fields each time fireTableStructureChanged runs, drops its cached
 * row-to-pilot and row-to-group lookups, and then calls configurePanel. Any change of round, task
 * or group membership must therefore go through that method. Cell edits are parsed in setValueAt
 * and written to the Competitor objects, after which the competition is flagged as changed. A
 * context menu, built once, moves pilots between groups, manages the re-flight group, regenerates
 * groups and starts printing, while the ENTER and DELETE keys support fast score entry.
 */
package meldedex;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Relies on table and tableModel from the parent's createTable, which the constructor calls before
 * any key binding or structure change touches them.
 */
public class RoundScoresPane extends AbstractMeldeDexEditorPanel {

	/**
	 * Shows rounds numbered from 1; its model is replaced in configurePanel after every structure
	 * change, and each value change runs roundChanged.
	 */
	private JSpinner roundSelectSpinner;
	private JLabel taskDescription;

	/**
	 * Kept so roundChanged can scroll back to the top-left corner after switching rounds.
	 */
	JScrollPane scrollPane;

	// Column the user last clicked; the ENTER key continues editing in this column
	protected int clickedCol;

	// Context menu
	private JPopupMenu	popupMenu;
	/**
	 * Kept in fields so getPopupMenu can set their enabled state for each right-click while
	 * building the menu only once.
	 */
	private JMenuItem	menuItemMovePilotsToGroup;
	private JMenuItem	menuItemAddPilotsToReflight;
	private JMenuItem	menuItemRemovePilotsFromReflight;
	private JMenuItem	menuItemRegroupPilotsSeeded;
	private JMenu		menuPrintCards;
	private JMenuItem	copyMenuItem;
	private JMenuItem	pasteMenuItem;

	// Column layout; set in the table model's fireTableStructureChanged()
	// so that nColumns, NAME_COL, SCORE_COL and others are available inside the table model
	private int NAME_COL = 0;
	/**
	 * Includes a trailing empty filler column: with 3 flights and no special task, the columns are
	 * name 0, flights 1-3, total 4, score 5, penalty 6 and filler 7, so nColumns is 8.
	 */
	private int nColumns;
	private int SUM_COL;
	private int SCORE_COL;
	private int PENALTY_COL;
	/**
	 * -1 means the column does not exist for the current task; no real column index equals -1, so
	 * comparisons against it never match.
	 */
	private int LAUNCH_PENALTY_COL = -1;
	private int LAUNCH_ALTITUDE_COL = -1;
	private int LANDING_POINTS_COL = -1;

	/**
	 * These formatters use the default locale; the constructor sets their fraction digits and
	 * grouping, e.g. scoreFormatter prints 1000 as 1000.0 because grouping is switched off.
	 */
	private NumberFormat scoreFormatter     = NumberFormat.getNumberInstance();
	private NumberFormat meldeDexFormatter  = NumberFormat.getIntegerInstance();
	private NumberFormat f3xTimeFormatter   = NumberFormat.getIntegerInstance();
	private NumberFormat f3xSpeedFormatter  = NumberFormat.getNumberInstance();
	private NumberFormat f3JFormatter       = NumberFormat.getNumberInstance();
	private NumberFormat launchPenaltyFormatter = NumberFormat.getNumberInstance();


	// Sort order passed to the groups when the table data is loaded;
	// reset to 0 once the data has been loaded
	private int groupsSortOrder = 0;



	/**
	 * The parent class defines field competition
	 * This constructor sets its value to a valid competition object.
	 *
	 * @param competition
	 */
	public RoundScoresPane(Competition competition) {
		this.competition = competition;

		Font font = new Font("serif", Font.BOLD, 18);

        // Switch Selected Task section
		// Spinner control for selecting the current task
		roundSelectSpinner = new JSpinner();
		// Any value change, including one made through selectRound, switches the table to that
		// round.
		roundSelectSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				roundChanged();
			}
		});

		// Label for the round selector
		JLabel taskSelectLabel = new JLabel("Round:");
		taskSelectLabel.setFont(font);

		// This label displays the task description
		// for the current competition.
		taskDescription = new JLabel();
		taskDescription.setFont(font);

		// Create the table and a scroll pane to hold it
		createTable(new RoundScoresTableModel());
		// Column selection lets DELETE act on a rectangular block of cells rather than on whole
		// rows.
		table.setColumnSelectionAllowed(true);
		// With auto-resize off, the columns keep the widths set in configurePanel and the
		// horizontal scroll bar handles wide tasks.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Force the creation of the table model
		// This will configure the table width
		tableModel.fireTableStructureChanged();

		// Define the DELETE (delete scores) key action
        table.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "DELETE_SCORES");
        // Clears the selected cells by writing an empty string, which setValueAt turns into no
        // time for flight cells or a zero penalty.
        table.getActionMap().put("DELETE_SCORES", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				deleteSelectedScores();
			}
		});

		// Add the components to the panel in a grid bag
		setLayout(new GridBagLayout());
		// Row 0 holds the label, spinner and description; row 1 holds the table, spanning all
		// three grid columns and taking all extra space.
		add(taskSelectLabel,   new GridBagConstraints(0,0, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(10, 15, 10, 0),  0, 0));
		add(roundSelectSpinner, new GridBagConstraints(1,0, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(10, 5, 10, 10),  0, 0));
		add(taskDescription,   new GridBagConstraints(2,0, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(10, 15, 10, 10), 0, 0));

		add(scrollPane,        new GridBagConstraints(0,1, 3,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,     new Insets(0,3,3,3), 0, 0));

		// Define the ENTER key action: move to the next row and start editing in the clicked column
        table.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "ENTER_PRESSED");
        table.getActionMap().put("ENTER_PRESSED", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// A remembered column of 0 (the name) or -1 (none) makes ENTER do nothing.
				if( clickedCol <= 0 ) return;
				int selRow = table.getSelectedRow();
				int selCol = table.getSelectedColumn();
				if( selRow < 0 || selCol < 0 ) return;
				// If the selection has moved left of the remembered column, entry continues in the
				// selected column instead.
				if( clickedCol != -1 && selCol < clickedCol) clickedCol = selCol;
				// The pending edit is committed first, so its value is stored through setValueAt
				// before the selection moves down.
				if( table.isEditing() ) {
					table.getCellEditor().stopCellEditing();
					table.removeEditor();
				}
				// Example: editing row 4 with remembered column 2 moves the selection and a new
				// editor to row 5, column 2; past the last row the remembered column becomes -1,
				// so further ENTER presses do nothing.
				selRow += 1;
				if( selRow < table.getRowCount() ) {
					table.setRowSelectionInterval(selRow, selRow);
					table.setColumnSelectionInterval(clickedCol, clickedCol);
					table.editCellAt(selRow, clickedCol);
				} else {
					clickedCol = -1;
				}
			}
		});

		// Remember the clicked column for the ENTER key action
		this.table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Popup-trigger clicks are ignored, so a right-click does not change the column
                // used by ENTER.
                if( ! e.isPopupTrigger() ) {
                    clickedCol = table.columnAtPoint(e.getPoint());
                }
            }
        });

		// Score: one decimal without grouping; speed times: two decimals; launch points: one
		// decimal without grouping; F3J values: one decimal.
		this.scoreFormatter.setMinimumFractionDigits(1);
		this.scoreFormatter.setMaximumFractionDigits(1);
		this.scoreFormatter.setGroupingUsed(false);
		this.meldeDexFormatter.setGroupingUsed(false);
		this.f3xSpeedFormatter.setMinimumFractionDigits(2);
		this.f3xSpeedFormatter.setMaximumFractionDigits(2);
		this.launchPenaltyFormatter.setMinimumFractionDigits(1);
		this.launchPenaltyFormatter.setMaximumFractionDigits(1);
		this.launchPenaltyFormatter.setGroupingUsed(false);
		this.f3JFormatter.setMinimumFractionDigits(1);
		this.f3JFormatter.setMaximumFractionDigits(1);
	}

	/**
	 * Visits every selected row and column pair; label rows and read-only columns fail
	 * isCellEditable, so only input cells on pilot rows reach setValueAt.
	 */
	protected void deleteSelectedScores() {
		int[] rows = this.table.getSelectedRows();
		if( rows.length == 0 ) return;
		int[] cols = this.table.getSelectedColumns();
		for(int i=0; i < rows.length; i++) {
			for(int j=0; j < cols.length; j++) {
				int row = rows[i];
				int col = cols[j];
				if( this.tableModel.isCellEditable(row, col) ) {
					this.tableModel.setValueAt("", row, col);
				}
			}
		}
	}

	@Override
	protected JPopupMenu getPopupMenu(MouseEvent e) {

		// The menu is built on the first call and reused; only the enabled states below are
		// recomputed for each click.
		if( popupMenu == null) {

			popupMenu = new JPopupMenu();

			// Copy and paste delegate to the parent's excelAdapter; the accelerators shown are
			// Ctrl+C and Ctrl+V.
			copyMenuItem = new JMenuItem(new AbstractAction("Copy") {
				public void actionPerformed(ActionEvent event) {
					excelAdapter.copyAction();
				}} );
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			popupMenu.add( copyMenuItem );
			pasteMenuItem = new JMenuItem(new AbstractAction("Paste") {
				public void actionPerformed(ActionEvent event) {
					excelAdapter.pasteAction();
				}} );
			pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
			popupMenu.add( pasteMenuItem );

			this.menuItemMovePilotsToGroup = new JMenuItem(
					new AbstractAction("Move selected pilots to another group") {
						public void actionPerformed(ActionEvent event) {
							showMovePilotsToAnotherGroupDlg();
						}
					});
			popupMenu.add( this.menuItemMovePilotsToGroup );

			this.menuItemAddPilotsToReflight = new JMenuItem(
					new AbstractAction("Add selected pilots to the re-flight group") {
						public void actionPerformed(ActionEvent event) {
							includeSelectedPilotsToReflightGroup(true);
						}
					});
			popupMenu.add( this.menuItemAddPilotsToReflight );

			this.menuItemRemovePilotsFromReflight = new JMenuItem(
					new AbstractAction("Remove selected pilots from the re-flight group") {
						public void actionPerformed(ActionEvent event) {
							includeSelectedPilotsToReflightGroup(false);
						}
					});
			popupMenu.add( this.menuItemRemovePilotsFromReflight );

			this.menuItemRegroupPilotsSeeded = new JMenuItem(
					new AbstractAction("Re-generate flight groups for this round...") {
						public void actionPerformed(ActionEvent event) {
							regenerateGroupsDlg();
						}
					});
			popupMenu.add( this.menuItemRegroupPilotsSeeded );

			// Printing
			JMenu printMenu = new JMenu("Print");
			popupMenu.add(printMenu);

			this.menuPrintCards = new JMenu("Score cards for selected pilot(s)");
			printMenu.add(this.menuPrintCards);

			// Print all rounds
			JMenu printAllRoundCardsMenu = new JMenu("All rounds");
			this.menuPrintCards.add(printAllRoundCardsMenu);
			printAllRoundCardsMenu.add(
					new JMenuItem(new AbstractAction("8 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsAllScoreCards(8);
						}
					}));
			printAllRoundCardsMenu.add(
					new JMenuItem(new AbstractAction("6 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsAllScoreCards(6);
						}
					}));
			printAllRoundCardsMenu.add(
					new JMenuItem(new AbstractAction("4 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsAllScoreCards(4);
						}
					}));
			printAllRoundCardsMenu.add(
					new JMenuItem(new AbstractAction("2 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsAllScoreCards(2);
						}
					}));

			// Print the current round
			JMenu printSelectedGroupCardsMenu = new JMenu("Displayed round only");
			this.menuPrintCards.add(printSelectedGroupCardsMenu);
			printSelectedGroupCardsMenu.add(
					new JMenuItem(new AbstractAction("8 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsScoreCards(8);
						}
					}));
			printSelectedGroupCardsMenu.add(
					new JMenuItem(new AbstractAction("6 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsScoreCards(6);
						}
					}));
			printSelectedGroupCardsMenu.add(
					new JMenuItem(new AbstractAction("4 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsScoreCards(4);
						}
					}));
			printSelectedGroupCardsMenu.add(
					new JMenuItem(new AbstractAction("2 cards per page") {
						public void actionPerformed(ActionEvent event) {
							printSelectedPilotsScoreCards(2);
						}
					}));

			printMenu.add(
					new JMenuItem(new AbstractAction("Start list (groups) for this round") {
						public void actionPerformed(ActionEvent event) {
							// Passes the selected round index plus one, matching the 1-based
							// numbering shown in the spinner.
							PrintUtils.printStartList(competition.getSelectedRoundIndex() + 1);
						}
					}));
			printMenu.add(
					new JMenuItem(new AbstractAction("Score keeper entry sheet for this round") {
						public void actionPerformed(ActionEvent event) {
							PrintUtils.printScoreKeeperEntrySheet();
						}
					}));
			printMenu.add(
					new JMenuItem(new AbstractAction("Scores for this round") {
						public void actionPerformed(ActionEvent event) {
							PrintUtils.printSelectedRoundScores();
						}
					}));
		}

		// Enable / disable the context menu items and sub-menus for the current selection
		boolean pilotsSelected = getSelectedPilotList().size() > 0;
		// rowAtPoint gives -1 outside any row, and groupNumberForRow then returns 0, so such a
		// click counts as outside the re-flight group.
		int rowNumber = this.table.rowAtPoint(e.getPoint());
		boolean clickedInReflightGroup = ((RoundScoresTableModel)tableModel).groupNumberForRow(rowNumber) < 0;
		// A round counts as flown when its index is below the number of done rounds, e.g. with 2
		// done rounds indexes 0 and 1 are flown and index 2 is not.
		boolean roundFlown = this.competition.getSelectedRoundIndex() < this.competition.getDoneRoundCount();

		// Moving pilots and adding them to the re-flight group need a right-click in a regular
		// group, and adding also needs a flown round; removal needs a right-click inside the
		// re-flight group.
		this.menuItemMovePilotsToGroup.setEnabled( pilotsSelected && ! clickedInReflightGroup);
		this.menuItemAddPilotsToReflight.setEnabled( pilotsSelected && ! clickedInReflightGroup && roundFlown);
		this.menuItemRemovePilotsFromReflight.setEnabled( pilotsSelected && clickedInReflightGroup );

		this.menuPrintCards.setEnabled( pilotsSelected );

		// Paste is enabled whenever the system clipboard holds any contents.
		pasteMenuItem.setEnabled(
				Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this) != null);

		// We can re-group pilots in a round until it is flown
		this.menuItemRegroupPilotsSeeded.setEnabled( ! roundFlown );

		return this.popupMenu;
	}

	/**
	 * Flags or unflags each selected pilot for the selected round's re-flight group, once per
	 * selected row that maps to that pilot.
	 */
	protected void includeSelectedPilotsToReflightGroup(boolean include) {
		ArrayList<Competitor> selPilots = getSelectedPilotList();
		if( selPilots.size() == 0 ) return;
		int roundIndex = this.competition.getSelectedRoundIndex();
		for(Competitor pilot : selPilots) {
			pilot.includeInReflightGroup(roundIndex, include);
		}
		// The structure of the table changes, therefore fire a table structure changed event
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Maps selected rows to pilots through the model's cached lookup; group label rows have no
	 * entry and are skipped, so the list can be empty even when rows are selected.
	 */
	private ArrayList<Competitor> getSelectedPilotList() {
		ArrayList<Competitor> pilots = new ArrayList<Competitor>();
		int[] selRows = this.table.getSelectedRows();
		if( selRows.length == 0 ) return pilots;
		for (int i = 0; i < selRows.length; i++) {
			int row = selRows[i];
			Competitor pilot = ((RoundScoresTableModel)this.tableModel).rowToPilotMap().get(row);
			if( pilot != null ) {
				pilots.add(pilot);
			}
		}
		return pilots;
	}

	private void showMovePilotsToAnotherGroupDlg() {
		ArrayList<Competitor> selPilots = getSelectedPilotList();
		if( selPilots.size() == 0 ) return;
		String msg = "Enter new group (A,B,C,...):  ";
		if( ! this.competition.useLetterGroupNames() ) {
			msg = "Enter new group (1,2,3,...):  ";
		}
		JPanel panel = new JPanel();
		JLabel lbl = new JLabel(msg);
		JTextField txtField = new JTextField();
		txtField.setColumns(4);
		panel.add(lbl);
		panel.add(txtField);
		int reply = JOptionPane.showConfirmDialog(this,
				panel,
				"Move selected pilot(s) to a new group",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if( reply != JOptionPane.OK_OPTION ) {
			return;
		}
		String txt = txtField.getText().trim();
		if( txt.length() == 0 ) {
			return;
		}
		int groupNumber = -1;
		// With letter names the text is first converted by Competition.groupLetterToNumber, and a
		// result of 0 or less rejects the entry.
		if( this.competition.useLetterGroupNames() ) {
			groupNumber = Competition.groupLetterToNumber(txt);
			if( groupNumber <= 0 ) {
				JOptionPane.showMessageDialog(this,
						"Invalid entry for group name.\n"
						+ "Please enter one of A,B,C,D,E,F,G,H,I,J",
						"Invalid entry",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Text that parses as an integer overrides any letter result; text that does not parse
		// leaves groupNumber unchanged, so letter input keeps its converted number and other bad
		// input stays -1.
		try {
			groupNumber = Integer.parseInt(txt);
		} catch (NumberFormatException e) {
		}
		// The accepted range is fixed at 1 to 10, independent of the round's current group count.
		if( groupNumber < 1 || groupNumber > 10 ) {
			JOptionPane.showMessageDialog(this,
					"Invalid entry for group number.\n"
					+ "Please enter one of 1,2,3,4,5,6,7,8,9,10",
					"Invalid entry",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		int roundIndex = this.competition.getSelectedRoundIndex();
		for(Competitor pilot : selPilots) {
			pilot.setGroupNum(roundIndex, groupNumber);
		}
		// Marks the competition modified and notifies its listeners of the new group assignments.
		this.competition.setChangesMade(true);
		this.competition.fireChangeEvent();
	}

	/**
	 * Unlike printSelectedPilotsScoreCards, this passes no round or group numbers, only the pilots
	 * and the number of cards per page.
	 */
	private void printSelectedPilotsAllScoreCards(int nCardsPerPage) {
		ArrayList<Competitor> selPilots = getSelectedPilotList();
		if( selPilots.size() == 0 ) return;
		PrintUtils.printScoreCardsSelectedPilot(selPilots, nCardsPerPage);
	}

	/**
	 * Builds two parallel lists where pilot i flies in group groupList[i], so a pilot selected on
	 * a re-flight row is printed with that row's negative group number.
	 */
	private void printSelectedPilotsScoreCards(int nCardsPerPage) {
		ArrayList<Competitor> pilots = new ArrayList<Competitor>();
		ArrayList<Integer> groupList = new ArrayList<Integer>();
		int[] selRows = this.table.getSelectedRows();
		if( selRows.length == 0 ) return;
		for (int i = 0; i < selRows.length; i++) {
			int row = selRows[i];
			Competitor pilot = ((RoundScoresTableModel)this.tableModel).rowToPilotMap().get(row);
			if( pilot != null ) {
				pilots.add(pilot);
				groupList.add(((RoundScoresTableModel)this.tableModel).groupNumberForRow(row));
			}
		}
		PrintUtils.printScoreCardsSelectedPilotTaskGroup(
				pilots, this.competition.getSelectedRoundIndex(), groupList, nCardsPerPage);
	}

	@SuppressWarnings("serial")
	private void regenerateGroupsDlg() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		JLabel lbl = new JLabel("Enter number of groups:  ");
		JTextField txtNumGroups = new JTextField();
		// Pre-filled with the competition's largest group count, and restored to it after an
		// invalid entry.
		txtNumGroups.setText( String.valueOf(this.competition.getMaxGroupCount()) );
		txtNumGroups.setColumns(4);

		panel.add(lbl);
		panel.add(txtNumGroups);

		int row = 0;
		mainPanel.add(panel, new GridBagConstraints(0,row++, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));

		final JRadioButton radioRandomGroups            = new JRadioButton("Random pilot assignment");
		final JRadioButton radioSortedGroupsDecreasing  = new JRadioButton("Sort by the total scores, best at the top");
		final JRadioButton radioSortedGroupsIncreasing  = new JRadioButton("Sort by the total scores, best at the bottom");
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(radioRandomGroups);
		radioGroup.add(radioSortedGroupsDecreasing);
		radioGroup.add(radioSortedGroupsIncreasing);
		radioRandomGroups.setSelected(false);
		radioSortedGroupsDecreasing.setSelected(false);
		// Best-at-the-bottom is the default; it sorts ascending, so group 1 receives the lowest
		// totals.
		radioSortedGroupsIncreasing.setSelected(true);

		mainPanel.add(radioRandomGroups, new GridBagConstraints(0,row++, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 5, 0, 5), 0, 0));
		mainPanel.add(radioSortedGroupsDecreasing, new GridBagConstraints(0,row++, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));
		mainPanel.add(radioSortedGroupsIncreasing, new GridBagConstraints(0,row++, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 20, 5), 0, 0));

		int reply = JOptionPane.showConfirmDialog(this,
				mainPanel,
				"Re-generate flight groups for this round",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if( reply != JOptionPane.OK_OPTION ) {
			return;
		}
		if( txtNumGroups.getText().trim().length() == 0 ) {
			return;
		}
		// A non-numeric entry leaves -1, which fails the range check below.
		int numGroups = -1;
		try {
			numGroups = Integer.parseInt( txtNumGroups.getText().trim() );
		} catch(NumberFormatException e) {
		}
		if( numGroups < 1 || numGroups > Competition.MAX_NUM_GROUPS ) {
			JOptionPane.showMessageDialog(this,
					String.format("Invalid entry for the number of groups: \"%s\"\n"
							+ "Enter an integer in the range 1...%d",
							txtNumGroups.getText(), Competition.MAX_NUM_GROUPS),
					"Invalid Entry",
					JOptionPane.ERROR_MESSAGE);
			txtNumGroups.setText( String.valueOf(this.competition.getMaxGroupCount()) );
			return;
		}
		// More groups than pilots would leave a group empty, e.g. 5 groups for 4 pilots is
		// refused.
		if( numGroups > this.competition.getCompetitorCount() ) {
			JOptionPane.showMessageDialog(this,
					String.format("Number of groups cannot be above the number of pilots! (%s > %d)",
							txtNumGroups.getText(), this.competition.getCompetitorCount()),
					"Invalid Entry",
					JOptionPane.ERROR_MESSAGE);
			txtNumGroups.setText( String.valueOf(this.competition.getMaxGroupCount()) );
			return;
		}

		int pilotCount = this.competition.getCompetitorCount();
		// The list is copied so that shuffling or sorting does not reorder the competition's own
		// list.
		List<Competitor> pilots = new ArrayList<Competitor>(this.competition.getCompetitorList());
		int selectedRoundIndex = this.competition.getSelectedRoundIndex();

		if( numGroups == 1 ) { // Special case: no need to sort or shuffle anything
			for(int c = 0; c < pilotCount; c++) {
				this.competition.getCompetitor(c).setGroupNum(selectedRoundIndex, 1);
			}
		} else if( radioRandomGroups.isSelected() ) {
			// Group numbers are shuffled as well as pilots and then dealt round-robin: with 7
			// pilots, 3 groups and a shuffled order 2,3,1, pilots get 2,3,1,2,3,1,2, so group
			// sizes differ by at most one.
			List<Integer> groups = new ArrayList<Integer>();
			for (int i = 1; i <= numGroups; i++) groups.add(i);
			Collections.shuffle(groups);
			Collections.shuffle(pilots);
			int j = 0;
			for (int i = 0; i < pilots.size(); i++) {
				pilots.get(i).setGroupNum(selectedRoundIndex, groups.get(j++));
				if( j >= numGroups ) j = 0; // start a new cycle with groups
			}
		} else {
			// Sorting by total score needs at least one completed round.
			if( this.competition.getDoneRoundCount() == 0 ) {
				JOptionPane.showMessageDialog(this,
						String.format("No rounds have been completed. Total scores cannot be used for generating groups."),
						"Invalid Selection",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The comparator reads the radio buttons and recomputes both totals on every
			// comparison; equal totals keep their relative order because Collections.sort is
			// stable.
			Collections.sort(pilots, new Comparator<Competitor>() {
				public int compare(Competitor o1, Competitor o2) {
					if( radioSortedGroupsDecreasing.isSelected() ) {
						if( o1.calculateTotalScore() > o2.calculateTotalScore() ) return -1;
						else if( o1.calculateTotalScore() < o2.calculateTotalScore() ) return 1;
						else return 0;
					} else {
						if( o1.calculateTotalScore() < o2.calculateTotalScore() ) return -1;
						else if( o1.calculateTotalScore() > o2.calculateTotalScore() ) return 1;
						else return 0;
					}
				}
			});
			int pilotIndex = 0;
			// Example: 10 pilots in 3 groups gives 10/3=3 for group 1, 7/2=3 for group 2 and the
			// remaining 4 for group 3, so any larger groups come last.
			for(int group=1; group <= numGroups; group++) {
				// Distribute the remaining pilots, starting at pilotIndex,
				// evenly between the remaining groups
				int groupSize = (pilotCount - pilotIndex)/(numGroups - group + 1);
				if( group == numGroups ) groupSize = pilotCount - pilotIndex; // the last group takes the rest
				for(int i=0; i < groupSize; i++) {
					pilots.get(pilotIndex++).setGroupNum(selectedRoundIndex, group);
				}
			}
		}

		this.competition.setChangesMade(true);
		this.competition.fireChangeEvent();
	}


	/* (non-Javadoc)
	 * @see meldedex.AbstractMeldeDexEditorPanel#getTableModel()
	 */
	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * configure the panel and table to match the currently
	 * selected competition.
	 */
	private void configurePanel() {

		// Rounds are numbered from 1 in the spinner
		roundSelectSpinner.setModel(
				new SpinnerNumberModel(competition.getSelectedRoundIndex() + 1, 1, competition.getNumberOfRounds(), 1 ) );

		taskDescription.setText(competition.getSelectedTask().getDescription());

		// Set the column widths
		table.getColumnModel().getColumn(0).setMinWidth(200);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		// Columns 1 to count-2 get 65 pixels; the last, empty filler column is made 2000 wide so
		// it takes up the space on the right.
		for (int i = 1; i <= tableModel.getColumnCount() - 2; i++) {
			table.getColumnModel().getColumn(i).setMinWidth(65);
			table.getColumnModel().getColumn(i).setPreferredWidth(65);
		}
		table.getColumnModel().getColumn(tableModel.getColumnCount()- 1).setPreferredWidth(2000);

		setMultilineTableHeaders();
	}


	/**
	 * Handle the change of round in GUI
	 */
	public void roundChanged(){
		// Editing stops before the selected round changes, because the rows and columns below are
		// rebuilt for the new round.
		stopEditing();

	    // The spinner value is the 1-based round number, while the competition stores a 0-based
	    // index.
	    int roundNumber = Integer.parseInt(roundSelectSpinner.getValue().toString());

	    competition.setSelectedRoundIndex(roundNumber - 1);

	    // Rebuilds the columns and cached rows for the new round and reconfigures the spinner and
	    // headers.
	    tableModel.fireTableStructureChanged();
		scrollPane.getViewport().setViewPosition(new Point(0,0));
	}


	public void selectRound(int roundIndex) {
		// Setting a different value fires the spinner's listener, which already runs roundChanged;
		// the explicit call below runs it again, or runs it once when the value is unchanged.
		this.roundSelectSpinner.getModel().setValue(new Integer(roundIndex + 1));
		roundChanged();
	}


	/**
	 * Derives its rows from the competition's groups for the selected round and keeps its column
	 * indices in the outer pane's fields, so every lookup depends on the last
	 * fireTableStructureChanged.
	 */
	private class RoundScoresTableModel extends AbstractTableModel {

		/**
		 * Row index to pilot; label rows have no entry. This is null until loadTableData runs
		 * after a structure change.
		 */
		private HashMap<Integer, Competitor> rowToPilotMap = null;

		/**
		 * Group number for every row, label rows included, where -1 marks the re-flight group.
		 */
		private ArrayList<Integer> groupNumberList = null;


		@Override
		public void fireTableStructureChanged() {
			CompetitionTask task = competition.getSelectedTask();
			int nFlights = task.getNumFlights();
			// Base layout for N flights: name 0, flights 1..N, total N+1, score N+2, penalty N+3
			// and filler N+4.
			nColumns = nFlights + 5;
			SUM_COL = nFlights + 1; // This is the max time or penalty points column
			SCORE_COL = nFlights + 2;
			PENALTY_COL = nFlights + 3;

			LAUNCH_PENALTY_COL = -1;
			LAUNCH_ALTITUDE_COL = -1;
			LANDING_POINTS_COL = -1;
			// F5J example with 3 flights: landing points 2, launch altitude 3, launch points 4,
			// total 5, score 6, penalty 7 and filler 8, giving 9 columns.
			if( task.isF5Jtask() ) {
				LAUNCH_PENALTY_COL = SUM_COL;
				LANDING_POINTS_COL = SUM_COL - 2;
				LAUNCH_ALTITUDE_COL = SUM_COL - 1;
				SUM_COL = SUM_COL + 1;
				SCORE_COL = SCORE_COL + 1;
				PENALTY_COL = PENALTY_COL + 1;
				nColumns = nColumns + 1;
			} else if( task.isAlesTdTask() ) {
				// ALES TD example with 2 flights: flight 1, landing points 2, score 3 and filler
				// 4; total and penalty are -1 and never shown.
				nColumns = nColumns - 2;
				LANDING_POINTS_COL = SUM_COL - 1;
				SUM_COL = -1;
				SCORE_COL = SCORE_COL - 1;
				PENALTY_COL = -1;
			} else if( task.isF3Jtask() ) {
				// The last flight column holds landing points, which are shown and entered as
				// whole numbers rather than m:ss.
				LANDING_POINTS_COL = SUM_COL - 1;
			}

			// Clearing the caches makes the next lookup call loadTableData, which picks up the new
			// round, group changes and any pending sort order.
			this.rowToPilotMap = null;
			this.groupNumberList = null;

			super.fireTableStructureChanged();

			// Widths and headers are applied after the superclass event has let the table rebuild
			// its columns from the new count.
			configurePanel();
		}

		@Override
		public void fireTableDataChanged() {
			super.fireTableDataChanged();
		}

        public HashMap<Integer, Competitor> rowToPilotMap() {
        	if( this.rowToPilotMap == null ) {
        		loadTableData();
        	}
        	return this.rowToPilotMap;
        }

        public int groupNumberForRow(int rowIndex) {
        	if( this.groupNumberList == null ) {
        		loadTableData();
        	}
        	if( rowIndex < 0 || rowIndex >= this.groupNumberList.size() ) { // rows past the loaded data belong to no group
        		return 0;
        	}
        	return this.groupNumberList.get(rowIndex);
        }

        private void loadTableData() {
        	this.rowToPilotMap = new HashMap<Integer, Competitor>();
        	this.groupNumberList = new ArrayList<Integer>();
    		int nRows = getRowCount();
    		int group = 1;
    		int rowIndex = 0;
    		int roundIndex = competition.getSelectedRoundIndex();
    		// nGroups comes from the same count that getRowCount uses for label rows.
    		int nGroups = competition.getGroupCount(roundIndex, true);
        	// add the re-flight group if present
        	boolean hasReflight = (new CompetitorGroup(competition, -1, roundIndex, false)).getCompetitorCount() > 0;

    		// Each pass adds one label row and then that group's pilots; with a re-flight group
    		// and nGroups of 3, the blocks are groups 1, 2 and then -1.
    		while( rowIndex < nRows ) {
    			// groupsSortOrder is passed to every group built during this load.
    			CompetitorGroup compGroup = new CompetitorGroup(competition, group, roundIndex, groupsSortOrder);
    			groupNumberList.add(group);
    			rowIndex += 1; // because of the group label row
    			int groupSize = compGroup.getCompetitorCount();
    			for(int i=0; i < groupSize; i++) {
    				rowToPilotMap.put(rowIndex, compGroup.getCompetitor(i));
    				groupNumberList.add(group);
    				rowIndex += 1;
    			}
    			group += 1;
    			if( hasReflight && group >= nGroups ) {
    				group = -1;
    			}
    		}
    		groupsSortOrder = 0; // the sort order is applied only once
        }

		/**
		 * Label text for the name column of a label row; zero or negative numbers, including the
		 * re-flight group's -1, get the re-flight label.
		 */
		private String formatGroupName(int groupNumber) {
			if( groupNumber > 0 ) {
				return String.format(
						"#########   Group %s  #########", competition.formatGroupNumberAsString(groupNumber));
			} else {
				return String.format(
						"########  Re-flight group  ######", competition.formatGroupNumberAsString(groupNumber));
			}
		}


        @Override
		public int getColumnCount() {
			return nColumns;
		}


		@Override
		public int getRowCount() {
			// With no pilots the table is empty, even if groups exist.
			if( competition.getCompetitorCount() == 0 ) {
				return 0;
			}
			int roundIndex = competition.getSelectedRoundIndex();
			// One row per pilot, one label row per counted group, plus one row for each pilot in
			// the re-flight group.
			return competition.getCompetitorCount()
					+ competition.getGroupCount(roundIndex, true)
					+ new CompetitorGroup(competition, -1, roundIndex, false).getCompetitorCount();
		}


		@Override
		public String getColumnName(int col) {
			if( col == NAME_COL ) {
				return "Name";
			}
			else if( col >= nColumns - 1) {
				return "";
			}
			else if (col == SUM_COL) {
				if( competition.getSelectedTask().isF5Jtask()
						|| competition.getSelectedTask().isF3Jtask() ) {
					return "Total\nPoints";
				} else {
					return "Total\nTime";
				}
			}
			else if (col == LAUNCH_PENALTY_COL) {
				return "Launch\nPoints";
			}
			else if (col == SCORE_COL) {
				return "Score";
			}
			else if (col == PENALTY_COL) {
				return "Penalty";
			}
			// The remaining columns are flights, so col-1 is the flight index; e.g. column 2 with
			// a 120 s cut reads T-2 over Max 2:00, or Max 120 when seconds are used, unless the
			// task supplies its own titles.
			int timeCut = competition.getSelectedTask().getMaxTimeCut(col -1);
			String[] flightTimesColumnTitles = competition.getSelectedTask().getFlightTimesColumnTitles();
			if( flightTimesColumnTitles != null ) {
				return flightTimesColumnTitles[col - 1];
			} else if( timeCut <= 0 ) {
				return String.format("T-%d", col);
			} else {
				if( competition.isUseSecondsForFlightTimes() ) {
					return String.format("T-%d\nMax %d", col, timeCut);
				} else {
					return String.format("T-%d\nMax %s", col, convertSecondsToMinSec(timeCut));
				}
			}
		}


		@Override
		public Object getValueAt(int row, int col) {
			if( col >= nColumns - 1) {
				return "";
			}
			competition.getSelectedTask().getNumFlights();
			int roundIndex = competition.getSelectedRoundIndex();
			Competitor pilot = rowToPilotMap().get(row);
			// Re-flight rows read the re-flight variant of each value instead of the regular one.
			boolean isReflightRow = groupNumberForRow(row) < 0;
			boolean isSpeedTask = competition.getSelectedTask().isSpeedTask();
			boolean isF3JTask = competition.getSelectedTask().isF3Jtask();
			boolean isF5JTask = competition.getSelectedTask().isF5Jtask();
			boolean isF3KTask = competition.getSelectedTask().isF3Ktask();
			double multiplier = 1;
			NumberFormat formatter = f3xTimeFormatter;
			// Speed times are stored in hundredths of a second, so a stored 2345 displays as
			// 23.45.
			if (isSpeedTask) {
				multiplier = .01;
				formatter = f3xSpeedFormatter;
			}
			else if (isF3JTask) {
				formatter = f3JFormatter;
			}

			if( pilot != null ) {
				if (col == NAME_COL) {
					return pilot.getFullName();
				}
				else if (col == SUM_COL) {
					double time = pilot.getTaskTotalTime(roundIndex);
					if( isReflightRow ) {
						time = pilot.getReflightTotalTime(roundIndex);
					}
					// Negative stored values mean nothing entered and display as blank.
					if (time >= 0) {
						// F5J totals are points with one decimal; in minutes-and-seconds mode
						// other totals show as m:ss unless the task has landing scores, in which
						// case the total is shown as a number.
						if( isF5JTask ) {
							return launchPenaltyFormatter.format(time);
						} else if (! competition.isUseSecondsForFlightTimes()) {
							// Landing tasks: time is actually points
							if( competition.getSelectedTask().hasLandingScore() ) {
								return formatter.format(time * multiplier);
							}
							return convertSecondsToMinSec(time * multiplier);
						} else {
							return formatter.format(time * multiplier);
						}
					}
					return "";
				}
				else if (col == LAUNCH_PENALTY_COL) {
					double launchPenalty = pilot.getTaskLaunchPenalty(roundIndex);
					if( isReflightRow ) {
						launchPenalty = pilot.getReflightLaunchPenalty(roundIndex);
					}
					if( launchPenalty >= 0 ) {
						// Launch penalties are stored positive and shown negated, e.g. a stored 5
						// appears as -5.0.
						return launchPenaltyFormatter.format(-1 * launchPenalty);
					}
					return "";
				}
				else if (col == SCORE_COL) {
					double score = pilot.getScore(roundIndex);
					if( isReflightRow ) {
						score = pilot.getReflightScore(roundIndex);
					}
					if (score >= 0) {
						// F3K scores are whole numbers, F3J scores use one decimal, and other
						// scores use one decimal without grouping.
						if( isF3KTask ) {
							return meldeDexFormatter.format(score);
						} else if( isF3JTask ) {
							return f3JFormatter.format(score);
						}
						return scoreFormatter.format(score);
					}
					return "";
				}
				else if (col == PENALTY_COL) {
					int penalty = pilot.getPenalty(roundIndex);
					if( isReflightRow ) {
						penalty = pilot.getReflightPenalty(roundIndex);
					}
					// A zero penalty, which is the value stored for a cleared cell, shows as
					// blank.
					if (penalty > 0) {
						return String.valueOf(penalty);
					}
					return "";
				}
				else {
					// Flight columns start at 1, so column 1 reads flight time index 0.
					double time = pilot.getTaskTime(roundIndex, col - 1);
					if( isReflightRow ) {
						time = pilot.getReflightTime(roundIndex, col - 1);
					}
					if (time >= 0) {
						if (! competition.isUseSecondsForFlightTimes()) {
							// Landing points and launch altitude are truncated to whole numbers
							// instead of being turned into m:ss.
							if( col == LANDING_POINTS_COL ) { // no m:ss conversion
								return Integer.toString((int)(time * multiplier));
							} else if( col == LAUNCH_ALTITUDE_COL ) { // no m:ss conversion
								return Integer.toString((int)(time * multiplier));
							} else {
								return convertSecondsToMinSec(time * multiplier);
							}
						} else {
							return formatter.format(time * multiplier);
						}
					}
					return "";
				}
			} else if( col == 0 ) {
				return this.formatGroupName(groupNumberForRow(row));
			}
			return "########";
		}


		@Override
		public boolean isCellEditable(int row, int col) {
			// Label rows have no pilot and are never editable.
			Competitor comp = rowToPilotMap().get(row);
			// It is illegal to edit the name, total, score and launch points columns
			if((comp != null)
					&& (col != SUM_COL)
					&& (col != SCORE_COL)
					&& (col != NAME_COL)
					&& (col != LAUNCH_PENALTY_COL) ) {
				return true;
			} else {
				return false;
			}
		}


		public void setValueAt(Object value, int row, int col) {
			// Editing a cell to the left of the remembered column moves the ENTER shortcut to this
			// column.
			if( clickedCol != -1 && col < clickedCol ) {
				clickedCol = col;
			}

			int roundIndex = competition.getSelectedRoundIndex();
			Competitor pilot = rowToPilotMap().get(row);
			if( pilot == null ) return;
			boolean isReflight = groupNumberForRow(row) < 0;

			if( col == PENALTY_COL ) {
				int val = -1;
				// An empty entry, such as one written by DELETE, resets the penalty to 0.
				if( value.equals("") ) {
					val = 0;
				} else {
					try {
						val = Integer.parseInt(value.toString());
					} catch (NumberFormatException e) {
					}
					// Text that does not parse leaves -1, which fails this check because -1 % 100
					// is -1; entries such as 0 or 200 pass.
					if( (val % 100) != 0) {
						JOptionPane.showMessageDialog(RoundScoresPane.this,
								"Invalid value: penalty must be a multiple of 100.",
								"Invalid Entry",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				if( ! isReflight ) {
					pilot.setPenalty(roundIndex, val);
				} else {
					pilot.setReflightPenalty(roundIndex, val);
				}
				// Penalty changes mark the results dirty and notify listeners, while time edits
				// below only set the changes flag and refresh the table.
				fireTableDataChanged();
				competition.setResultsDirty();
				competition.setChangesMade(true);
				competition.fireChangeEvent();
				return;
			}

			int windowTime = competition.getSelectedTask().getWindowTime();
			int maxTimesCount = competition.getSelectedTask().getNumFlights();

			int timeIndex = col - 1;
			// Only flight columns are stored; any other column, such as the filler, is ignored
			// here.
			if (timeIndex < 0 || timeIndex >= maxTimesCount) {
				return;
			}
			boolean isSpeedTask = competition.getSelectedTask().isSpeedTask();
			boolean isF5JTask = competition.getSelectedTask().isF5Jtask();
			boolean isF3JTask = competition.getSelectedTask().isF3Jtask();

			String valString = value.toString().trim();
			double time = 0;
			if (valString.length() > 0) {
				try {
					if (isSpeedTask) {
						// Speed entries become hundredths, e.g. 23.45 becomes 2345, and intValue
						// drops any further digits, so 23.456 also gives 2345.
						time = new BigDecimal(valString).movePointRight(2).intValue();
					} else if( col == LAUNCH_ALTITUDE_COL || col == LANDING_POINTS_COL ) {
						// Launch altitude and landing points are stored as whole numbers, e.g.
						// 12.7 is stored as 12.
						time = (int) Double.parseDouble(valString);
					} else {
						time = convertScoreToSeconds(valString);
						// For F5J and F3J, a time at or above a positive window time brings up a
						// message, which does not stop the time from being stored below.
						if( (isF5JTask || isF3JTask)
								&& windowTime > 0
								&& time >= windowTime
								) {
							JOptionPane.showMessageDialog(
									RoundScoresPane.this,
									new StringBuilder("Flight time for \"").append(pilot.getFullName())
											.append("\" must be less than the window time of ")
											.append(convertSecondsToMinSec(windowTime))
											.append("!").toString(),
									"Invalid Flight Time",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				} catch (NumberFormatException e) {
					// This catches bad text from any of the three parsers and leaves the stored
					// value unchanged.
					JOptionPane.showMessageDialog(
							RoundScoresPane.this,
							new StringBuilder("Invalid entry: \"").append(value).append("\"").toString(),
							"Invalid Entry",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			else {
				// An empty entry stores -1, which every display branch treats as no time.
				time = -1.0;
			}

			double sumAllFlights = 0;
			// The sum over all flights is read back after storing, for the F3K window check below.
			if( ! isReflight ) {
				pilot.setTaskTime(roundIndex, timeIndex, time);
				sumAllFlights = pilot.getAllFlightsTotalTime(roundIndex);
			} else {
				pilot.setReflightTime(roundIndex, timeIndex, time);
				sumAllFlights = pilot.getReflightAllFlightsTotalTime(roundIndex);
			}
			competition.setChangesMade(true);
			// For F3K the message appears when the flight total reaches the window, e.g. 600 s of
			// flights in a 600 s window, and the times stay stored.
			if (competition.getSelectedTask().isF3Ktask()
					&& windowTime > 0
					&& sumAllFlights >= windowTime
					) {
				JOptionPane.showMessageDialog(
						RoundScoresPane.this,
						new StringBuilder("Total time for \"").append(pilot.getFullName())
								.append("\" equals or exceeds the window time of ")
								.append(windowTime).append(" seconds!").toString(),
						"Invalid Flight Times",
						JOptionPane.ERROR_MESSAGE);
			}

			fireTableDataChanged();
		}
	}

	private String convertSecondsToMinSec(double seconds) {
        double secs = seconds%60;
        NumberFormat formatter = new DecimalFormat("00");
		if( competition.getSelectedTask().isF3Jtask() ) {
			formatter = new DecimalFormat("00.0");
		}
        // The cast applies before the division, which is exact because secs was already
        // subtracted: 125 gives secs 5, mins 2 and 2:05, while for F3J 125.3 gives 2:05.3.
        int mins = (int)(seconds-secs)/60;
        return new StringBuilder(String.valueOf(mins))
        			.append(":").append(formatter.format(secs)).toString();
	}

	private double convertScoreToSeconds(String valString) {
		int tensOfSecond = -1;
		int dotPos = -1;
		// For F3J the text after the last dot is read as tenths, using only its first digit, e.g.
		// 2:05.37 keeps 3 and continues with 2:05.
		if( competition.getSelectedTask().isF3Jtask() ) {
			dotPos = valString.lastIndexOf('.');
			if( dotPos != -1 ) {
				// A trailing dot has no tenths digit, so the empty text is refused as an invalid entry.
				String tensOfSecString = valString.substring(dotPos+1, Math.min(dotPos+2, valString.length()));
				tensOfSecond = Integer.parseInt(tensOfSecString);
				valString = valString.substring(0, dotPos); // Remove the tens of a second, because it does not need to be converted
			}
		}
		double time = -1;
		// The first of dot, colon, comma, semicolon or space, checked in that order, splits
		// minutes from seconds, e.g. 2.05 and 2 05 both give 125; in F3J, however, a single dot
		// has already been taken as tenths, so 2.05 gives 2.0.
		dotPos = valString.indexOf('.');
		if (dotPos == -1) {
			dotPos = valString.indexOf(':');
		}
		if (dotPos == -1) {
			dotPos = valString.indexOf(',');
		}
		if (dotPos == -1) {
			dotPos = valString.indexOf(';');
		}
		if (dotPos == -1) {
			dotPos = valString.indexOf(' ');
		}
		// Without a separator the whole text is read as seconds, e.g. 95 gives 95.
		if (dotPos == -1) {
			time = Integer.parseInt(valString);
		} else {
			String secString = valString.substring(dotPos + 1);
			String minString = valString.substring(0, dotPos);
			int seconds = Integer.parseInt(secString);
			// Seconds of 60 or more bring up a message and return -1.0, which setValueAt stores
			// the same way as an empty cell.
			if (seconds >= 60) {
				JOptionPane.showMessageDialog(
						this,
						"Invalid value: number of seconds must not exceed 59.",
						"Invalid Entry",
						JOptionPane.ERROR_MESSAGE);
				return -1.0;
			}
			time = Integer.parseInt(minString) * 60 + Integer.parseInt(secString);
		}

		// Tenths are added last, e.g. the F3J entry 2:05.3 gives 125 + 0.3 = 125.3.
		if( tensOfSecond != -1 ) {
			time = time + tensOfSecond * 0.1;
		}

		return time;
	}


	public void sortGroups(int sortOrder) {
		// The order is used by the next loadTableData and then reset to 0, so later rebuilds, for
		// example after a round change, load the groups with order 0.
		groupsSortOrder = sortOrder;
		getTableModel().fireTableStructureChanged(); // Causes resorting
	}

}
