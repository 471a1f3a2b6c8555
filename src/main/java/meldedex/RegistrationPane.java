/*
 * Shows the competition's pilots as an editable Swing table, with one row per pilot and one column
 * per key of COLUMN_KEYS, plus a blank last row and an unnamed last column. The inner table model
 * reads and writes pilot properties through the shared competition. It refuses an edit that would
 * give two pilots the same name, and it creates a pilot when text is typed into the blank row. A
 * popup menu, built on first use, offers copy and paste through excelAdapter, and deletion of the
 * selected pilots after a confirmation. Column widths are set at construction and again whenever
 * the model fires a structure change.
 */
package meldedex;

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
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The "Pilot List" tab: one row per pilot in list order, one column per pilot property. Typing
 * into the blank row after the last pilot adds a pilot.
 */
@SuppressWarnings("serial")
public class RegistrationPane extends AbstractMeldeDexEditorPanel {

	/** The pilot properties shown, in column order; they head the pilot database files too. */
	public static final String[] COLUMN_KEYS = {"Name", "First Name", "Last Name", "Class", "Freq 1", "Freq 2", "Team",
			"FAI/AMA Num", "State", "Club", "E-mail", "Glider Models", "Info"};

	private JPopupMenu popupMenu;
	private JMenuItem deleteMenuItem;

	public RegistrationPane(Competition competition) {
		this.competition = competition;

		createTable(new RegistrationTableModel());
		// With auto-resize off, the columns keep their preferred widths, and the horizontal scroll
		// bar, always shown, takes the overflow.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		configureColumnWidths();
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		setLayout(new GridBagLayout());
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0));
	}

	/**
	 * The first column is wide for the name, and the unnamed column at index COLUMN_KEYS.length
	 * takes the spare width; with 13 keys, column 0 gets 180 px, columns 1 to 12 get 90 px each,
	 * and column 13 gets 2000 px.
	 */
	private void configureColumnWidths() {
		table.getColumnModel().getColumn(0).setPreferredWidth(180);
		for (int col = 1; col < COLUMN_KEYS.length; col++)
			table.getColumnModel().getColumn(col).setPreferredWidth(90);
		table.getColumnModel().getColumn(COLUMN_KEYS.length).setPreferredWidth(2000);
	}

	/** Deletes the selected pilots after a confirmation. */
	private void deleteSelectedPilots() {
		// Selected row indices are used as pilot indices; the blank row has no pilot and is
		// skipped, so selecting only that row deletes nothing and shows no dialog.
		List<Competitor> pilots = new ArrayList<Competitor>();
		for (int row : table.getSelectedRows()) {
			if (competition.getCompetitor(row) != null)
				pilots.add(competition.getCompetitor(row));
		}
		if (pilots.isEmpty())
			return;
		int reply = JOptionPane.showConfirmDialog(this,
				String.format("Delete %d selected pilot(s) and all their flight data?", pilots.size()),
				"Delete pilots", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION)
			return;
		// Any open cell edit is ended before the list shrinks, because the rows below the removed
		// pilots move up.
		stopEditing();
		competition.removeCompetitors(pilots);
		competition.setChangesMade(true);
	}

	@Override
	protected JPopupMenu getPopupMenu(MouseEvent e) {
		// The menu is built on the first call and kept; later calls only refresh the enabled state
		// of the delete item.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			JMenuItem copyMenuItem = new JMenuItem(new AbstractAction("Copy") {
				public void actionPerformed(ActionEvent event) {
					excelAdapter.copyAction();
				}
			});
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			popupMenu.add(copyMenuItem);
			JMenuItem pasteMenuItem = new JMenuItem(new AbstractAction("Paste") {
				public void actionPerformed(ActionEvent event) {
					excelAdapter.pasteAction();
				}
			});
			pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
			popupMenu.add(pasteMenuItem);
			deleteMenuItem = new JMenuItem(new AbstractAction("Delete selected pilots") {
				public void actionPerformed(ActionEvent event) {
					deleteSelectedPilots();
				}
			});
			popupMenu.add(deleteMenuItem);
		}
		// The item is enabled whenever any row is selected, even if only the blank row is, in
		// which case deleting does nothing.
		deleteMenuItem.setEnabled(table.getSelectedRowCount() > 0);
		return popupMenu;
	}

	private class RegistrationTableModel extends AbstractTableModel {

		/**
		 * A JTable that builds its columns from the model recreates them on a structure change,
		 * which drops their widths, so the widths are applied again once the listeners have run.
		 */
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			configureColumnWidths();
		}

		public int getColumnCount() {
			return COLUMN_KEYS.length + 1;
		}

		/** The pilots and one blank row for a new pilot. */
		public int getRowCount() {
			// The extra row comes after the last pilot; the methods below treat a null pilot from
			// getCompetitor as that row.
			return competition.getCompetitorCount() + 1;
		}

		@Override
		public String getColumnName(int col) {
			// The filler column has an empty header.
			return col < COLUMN_KEYS.length ? COLUMN_KEYS[col] : "";
		}

		public Object getValueAt(int row, int col) {
			Competitor pilot = competition.getCompetitor(row);
			if (pilot == null || col >= COLUMN_KEYS.length)
				return "";
			return pilot.getProperty(COLUMN_KEYS[col]);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every property column is editable, in the blank row as well; only the filler column
			// is not.
			return col < COLUMN_KEYS.length;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			String key = COLUMN_KEYS[col];
			String text = value == null ? "" : value.toString().trim();
			Competitor pilot = competition.getCompetitor(row);
			// Text is trimmed first, so a blank-row cell left empty or filled with spaces creates
			// no pilot.
			if (pilot == null && text.length() == 0)
				return;
			// The pilot as named after this edit; two pilots of one name are refused.
			Competitor named = new Competitor(competition, pilot == null ? "" : pilot.getProperty("First Name"),
					pilot == null ? "" : pilot.getProperty("Last Name"));
			// Columns whose key ends in "Name" (Name, First Name, Last Name) put the new text on
			// the candidate, so a rename is checked against the other pilots; for any other column
			// the current name is checked, so a new pilot typed in the Club column is compared
			// with an empty first and last name.
			if (key.endsWith("Name"))
				named.setProperty(key, text);
			for (Competitor other : competition.getCompetitorList()) {
				// The edited pilot is excluded by identity, so keeping its own name is not a
				// clash.
				if (other != pilot && other.equals(named)) {
					JOptionPane.showMessageDialog(RegistrationPane.this,
							String.format("Pilot \"%s\" is already in the pilot list.", named.getFullName()),
							"Invalid entry", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			if (pilot == null) {
				// The candidate object becomes the pilot, so a name typed into the blank row is
				// already set on it.
				pilot = named;
				competition.addCompetitor(pilot);
				// Adding rebuilds the tabs and moves the focus; typing goes on from this cell.
				table.changeSelection(row, col, false, false);
				SwingUtilities.invokeLater(table::requestFocusInWindow);
			}
			// An unchanged value returns here without flagging the results or the file as changed.
			if (text.equals(pilot.getProperty(key)))
				return;
			pilot.setProperty(key, text);
			competition.setResultsDirty();
			competition.setChangesMade(true);
			// Only the edited row is repainted, since one property changes nothing in the other
			// rows.
			fireTableRowsUpdated(row, row);
		}
	}
}
