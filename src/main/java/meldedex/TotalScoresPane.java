/*
 * Shows a read-only table of each competitor's round scores, penalty, total, percentage and
 * profile properties, grouped by division. configurePanel builds parallel arrays of column headers
 * and widths and records where each kind of column starts. loadPilotData lazily maps table rows to
 * competitors and their places within a division, with a blank row between divisions. The table
 * model reads those arrays, column indexes and maps on every call. When the table structure
 * changes, the model clears the maps and rebuilds the columns, widths and headers in that order.
 */
package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * Widok "Total scores". Wyswietla wyniki zawodnikow podzielonych na kategorie
 */
@SuppressWarnings("serial")
public class TotalScoresPane extends AbstractMeldeDexEditorPanel {
	/**
	 * Header texts and pixel widths share one index per table column; configurePanel replaces both
	 * arrays with ones sized to the current round count.
	 */
	private String[] colNames = new String[20];
	private int[] colWidths = new int[20];
	private boolean useSecondNameColumn;
	private int lastRoundCol; // ostatnia kolumna zawierajaca wyniki konkursu
	private int secondNameCol = -1; // druga kolumna z imieniem i nazwiskiem
	private int penaltyCol; // kolumna z kara
	private int scoreCol; // kolumna ze wszystkimi wynikami
	private int percentCol;
	private int classCol;
	private int faiAmaCol;
	private int clubCol;
	private int stateCol;
	
	private NumberFormat scoreFormatter = NumberFormat.getNumberInstance();
	/**
	 * Used only for a score of exactly 1000, which is shown with no decimals.
	 */
	private NumberFormat scoreFormatter1000 = NumberFormat.getNumberInstance();
	private NumberFormat percentFormatter = NumberFormat.getPercentInstance();
	/**
	 * Used only for exactly 100 percent, shown with one decimal instead of two.
	 */
	private NumberFormat percentFormatter100 = NumberFormat.getPercentInstance();
	private JPopupMenu popupMenu;
	
	/**
	 * Both maps stay null until first read and are reset to null on a structure change, which
	 * forces a rebuild.
	 */
	private HashMap<Integer, Integer> rowToPositionMap = null;
	private HashMap<Integer, Competitor> rowToPilotMap = null;

	public TotalScoresPane(Competition competition) {
		this.competition = competition;
		configurePanel();
		createTable(new TotalScoresTableModel());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setMultilineTableHeaders();
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		setLayout(new GridBagLayout());
		// Paste is turned off because every cell of this table is read-only.
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		excelAdapter.setPasteEnabled(false);

		// An F3K event shows scores with no forced decimals; others show one. configurePanel later
		// overrides this from the first task.
		if (competition.getEventType() == MeldeDexConstants.COMP_TYPE_F3K) {
			scoreFormatter.setMinimumFractionDigits(0);
		} else {
			scoreFormatter.setMinimumFractionDigits(1);
		}
		scoreFormatter.setMaximumFractionDigits(1);
		scoreFormatter1000.setMinimumFractionDigits(0);
		scoreFormatter1000.setMaximumFractionDigits(0);
		percentFormatter.setMaximumFractionDigits(2);
		percentFormatter.setMinimumFractionDigits(2);
		percentFormatter100.setMaximumFractionDigits(1);
		percentFormatter100.setMinimumFractionDigits(1);
	}
	
	private void configurePanel() {
		int nRounds = competition.getNumberOfRounds();
		// Two name columns, the round columns, then penalty, score, percent, class, FAI/AMA, club,
		// state and a filler make nRounds + 10. For example, 3 rounds give 13 columns: rounds at
		// 2–4, penalty at 5 and filler at 12.
		int nCol = nRounds + 10;
		useSecondNameColumn = false; 
		// With more than 20 rounds, a second place and name pair follows the last round so names
		// stay visible when scrolled right. For example, 22 rounds put it at columns 24 and 25.
		if (nRounds > 20) {
			nCol += 2; // dodac kolumne z 2. imieniem i nazwiskiem
			useSecondNameColumn = true;
		}
		
		colNames = new String[nCol];
		colWidths = new int[nCol];

		int col = 0;
		
		colNames[col] = "";
		colWidths[col++] = 25;

		colNames[col] = "Name";
		colWidths[col++] = 140;
		
		// kolumny z wynikami rund
		for (col=2; col<competition.getNumberOfRounds()+2; col++) {
			int roundIndex = col-2;
			String shortTaskName = competition.getRoundTask(roundIndex).getShortName();
			// A round with no short task name gets a narrow header showing only its 1-based
			// number. Otherwise the newline puts the task name under that number.
			if((shortTaskName == null || shortTaskName.length() == 0)) {
				colNames[col] = ""+(col-1);
				colWidths[col] = 40;
			}
			else {
				colNames[col] = String.format("%d\n%s", col-1, shortTaskName);				
				colWidths[col] = 50;
			}				
		}
		lastRoundCol = col-1;
		
		secondNameCol = -1;
		if (useSecondNameColumn) {
			colNames[col] = "";
			colWidths[col++] = 25;
			secondNameCol = col;
			colNames[col] = "Name";
			colWidths[col++] = 150;
		}
		
		penaltyCol = col;
		colNames[col] = "Penalty\n& Rnd";
		colWidths[col] = 65;
		for (int i=0; i<competition.getCompetitorCount(); i++) {
			Competitor comp = competition.getCompetitorAtPosition(i);
			// The penalty column widens to 75 if any competitor's penalty exceeds 100 and to 80 if
			// any exceeds 200.
			if (comp.getPenalty() > 100) colWidths[col] = 75;
			if (comp.getPenalty() > 200) colWidths[col] = 80;
		}
		col++;
		
		scoreCol = col;
		colNames[col] = "Score";
		colWidths[col++] = 60;

		percentCol = col;
		colNames[col] = "%";
		colWidths[col++] = 55;

		classCol = col;
		colNames[col] = "Class";
		colWidths[col++] = 70;

		faiAmaCol = col;
		colNames[col] = "FAI/AMA\nnumber";
		colWidths[col++] = 85;

		clubCol = col;
		colNames[col] = "Club";
		colWidths[col++] = 65;

		stateCol = col;
		colNames[col] = "State";
		colWidths[col++] = 65;
		
		// The final wide, empty filler column takes up the leftover width, because auto-resize is
		// off.
		colNames[col] = "";
		colWidths[col++] = 2000;
		
		// The first task in the list sets whether scores are forced to one decimal, so the list
		// must not be empty.
		if (competition.getTaskList().get(0).isF3Ktask()) {
			scoreFormatter.setMinimumFractionDigits(0);
		} else {
			scoreFormatter.setMinimumFractionDigits(1);
		}
	}
	
	/**
	 * Utworzenie mapy zawodnikow indeksowanej nr wiersza w tabeli
	 */
	private void loadPilotData() {
		rowToPilotMap = new HashMap<Integer, Competitor>();
		rowToPositionMap = new HashMap<Integer, Integer>();

		int position = 1;
		int row = 0;
		Competitor prevPilot = null;
		// A separator row is added only where the division number rises, so the competitor order
		// must group divisions in ascending order. For example, divisions 1, 1, 2 give rows: place
		// 1, place 2, blank (place 0, null competitor), place 1.
		for (int i=0; i<competition.getCompetitorCount(); i++) {
			Competitor pilot = competition.getCompetitorAtPosition(i);
			
			if (prevPilot != null) {
				if (prevPilot.getDivision() < pilot.getDivision()) { // wstawienie zerowego wiersza dla nowej kategorii
					rowToPositionMap.put(row, 0);
					rowToPilotMap.put(row, null);
					position = 1;
					row++;
				}
			}

			rowToPositionMap.put(row, position);
			rowToPilotMap.put(row, pilot);
			prevPilot = pilot;
			position++;
			row++;
		}
	}
	
	/**
	 * Zwraca mape, w ktorej zwiazane sa numer wiersza z pozycja na liscie
	 */
	private HashMap<Integer, Integer> rowToPositionMap() {
		if(rowToPositionMap == null) loadPilotData();
		return rowToPositionMap;
	}

	/**
	 * Zwraca mape, w ktorej zwiazane sa numer wiersza z zawodnikiem
	 */
	private HashMap<Integer, Competitor> rowToPilotMap() {
		if(rowToPilotMap == null) loadPilotData();
		return rowToPilotMap;
	}
	
	/**
	 * Ustawienie szerokosci kolumn ja zgodnie z tabela colWidths[]
	 */
	private void configureColumnWidths() {
		// Assumes the column model has exactly colWidths.length columns, as it does right after
		// the structure change.
		for (int i=0; i<colWidths.length; i++) {
			table.getColumnModel().getColumn(i).setMinWidth(colWidths[i]);
			table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
		}
	}
	
	/**
	 * Model dla formularza TOTAL SCORES.
	 * Korzysta z map rowToPositionMap i rowToPilotMap.
	 */
	private class TotalScoresTableModel extends AbstractTableModel {
		public void fireTableStructureChanged() {
			// The maps are cleared and the column arrays rebuilt before the superclass call, so
			// the table recreates its columns from the new count. Widths and headers can only be
			// applied after that.
			rowToPilotMap = null;
			rowToPositionMap = null;
			configurePanel();
			super.fireTableStructureChanged();
			configureColumnWidths();
			setMultilineTableHeaders();
		}

		public int getColumnCount() {
			return colNames.length;
		}

		public int getRowCount() {
			return rowToPositionMap().size();
		}

		public String getColumnName(int col) {
			return colNames[col];
		}
		
		public Object getValueAt(int row, int col) {
			Competitor pilot = rowToPilotMap().get(row);
			// A null competitor marks a division separator row, so every cell in it is blank, as
			// is the trailing filler column.
			if (pilot == null) return "";
			if (col >= colNames.length-1) return "";
				
			// When no second name column is used, secondNameCol is -1, so these checks only match
			// columns 0 and 1.
			if (col == 0 || col == secondNameCol-1) {
				return rowToPositionMap().get(row)+"";
			}

			if (col == 1 || col == secondNameCol) {
				return pilot.getFullName();
			}

			if (col <= lastRoundCol) {
				// kolumny z wynikami
				int round = col-2; 
				double roundScore = pilot.getRoundScore(round);
				String displayValue;
				// A score of exactly 1000 has no decimals, and a score of zero or below shows as
				// "0" only when the round is in parentheses. A discarded round is bracketed only
				// while the total score is not negative. Otherwise a non-positive round shows as a
				// blank cell.
				if (roundScore == 1000) {
					displayValue = scoreFormatter1000.format(roundScore);
				} else if (roundScore <= 0) {
					displayValue = "0";
				} else {
					displayValue = scoreFormatter.format(roundScore);
				}
				if (pilot.isDiscardRound(round) && pilot.calculateTotalScore() >= 0.0) {
					return "("+displayValue+")";
				}
				else
					if (roundScore <= 0) return "";
					else return displayValue;
			}

			if (col == penaltyCol) {
				// kolumna kary
				int penalty = pilot.getPenalty();
				if (penalty == 0) return "";
				StringBuffer res = new StringBuffer();
				res.append(pilot.getPenalty());
				// For example, a penalty of 100 with penalty rounds "3" shows as "100/3".
				if (pilot.getPenaltyRounds().length() > 0)
					res.append("/").append(pilot.getPenaltyRounds());
				return res.toString();
			}

			if (col == scoreCol) {
				// kolumna ze wszystkimi wynikami
				double score = pilot.calculateTotalScore();
				// A total of zero shows as blank.
				if (score != 0) {
					if (score == 1000) {
						return scoreFormatter1000.format(score);
					} else {
						return scoreFormatter.format(score);
					}
				} else {
					return "";
				}
			}

			if (col == percentCol) {
				double val = pilot.getPercent();
				// getPercent gives a value from 0 to 100, and the percent format expects a
				// fraction. For example, 87.5 is divided by 100 to 0.875 and shows with two
				// decimals. Exactly 100 shows with one.
				if (val == 100) {
					return percentFormatter100.format(1.0);
				} else if (val != 0) {
					return percentFormatter.format(pilot.getPercent()/100);
				} else {
					return "";
				}
			}

			if (col == classCol) {
				// Missing properties show as empty cells rather than "null".
				String val = pilot.getProperty("Class");
				if (val == null) return ""; else return val;
			}

			if (col == faiAmaCol) {
				String val = pilot.getProperty("FAI/AMA Num");
				if (val == null) return ""; else return val;
			}

			if (col == clubCol) {
				String val = pilot.getProperty("Club");
				if (val == null) return ""; else return val;
			}

			if (col == stateCol) {
				String val = pilot.getProperty("State");
				if (val == null) return ""; else return val;
			}

			return "";
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
	
	@Override
	protected JPopupMenu getPopupMenu(MouseEvent e) {
		// The menu is built on the first right-click and reused afterwards. Its single Copy item
		// passes the selection to the Excel adapter.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			
			JMenuItem copyMenuItem = new JMenuItem(new AbstractAction("Copy") {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					excelAdapter.copyAction();
				};
			});
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			popupMenu.add(copyMenuItem);
		}
		
		return popupMenu;
	}

}
