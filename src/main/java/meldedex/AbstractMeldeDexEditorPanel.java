package meldedex;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The base of the editor tabs: a table over the pane's model of the competition, with its
 * popup menu and clipboard copy and paste.
 */
@SuppressWarnings("serial")
public abstract class AbstractMeldeDexEditorPanel extends JPanel {

	protected Competition competition;
	protected JTable table;
	protected AbstractTableModel tableModel;
	protected ExcelAdapter excelAdapter;

	/** Makes the table for the model; a right click on it shows the pane's popup menu. */
	protected void createTable(AbstractTableModel model) {
		tableModel = model;
		table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		excelAdapter = new ExcelAdapter(table);
		// The popup trigger comes with the press on some platforms and with the release on others,
		// so both are checked.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
			private void showPopup(MouseEvent e) {
				if (!e.isPopupTrigger())
					return;
				// The pane may return null when it has no menu to show here.
				JPopupMenu menu = getPopupMenu(e);
				if (menu != null)
					menu.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	/** Shows column names holding "\n" on two lines. */
	protected void setMultilineTableHeaders() {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				String text = value == null ? "" : value.toString();
				// The title is put in HTML so that "\n" can become a line break. "&" is escaped
				// before "<" so that the "&" of "&lt;" is not escaped again. The header cell is
				// never drawn selected or focused.
				JLabel label = (JLabel) super.getTableCellRendererComponent(table,
						"<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>"),
						false, false, row, column);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				// A plain cell renderer has no header look, so the border and background are taken
				// from the look and feel's table header.
				label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				label.setBackground(UIManager.getColor("TableHeader.background"));
				return label;
			}
		};
		// Set on each column, so that the header takes the height of its highest title
		for (int col = 0; col < table.getColumnCount(); col++)
			table.getColumnModel().getColumn(col).setHeaderRenderer(renderer);
		// Makes the header recompute its height for the new renderers.
		table.getTableHeader().revalidate();
	}

	public JTable getTable() {
		return table;
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	protected abstract JPopupMenu getPopupMenu(MouseEvent e);

	/** Ends a cell edit in progress, keeping the typed value. */
	public void stopEditing() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	/** The tab is shown again: it rebuilds from the current data. */
	public void updatePanel() {
		dataStructureChanged(competition);
	}

	/** A new or reshaped competition: the pane takes it and rebuilds its table. */
	public void dataStructureChanged(Competition competition) {
		// The pending edit is dropped rather than written, because its row and column refer to the
		// table before the rebuild.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		this.competition = competition;
		tableModel.fireTableStructureChanged();
		dataChanged();
	}

	/** Values of the competition changed. */
	public void dataChanged() {
		tableModel.fireTableDataChanged();
	}

	/**
	 * Copies the selected cells to the system clipboard and pastes clipboard text into the
	 * table, as tab-separated rows like a spreadsheet.
	 */
	public static class ExcelAdapter implements ActionListener {
		private final JTable table;
		private boolean pasteEnabled = true;

		public ExcelAdapter(JTable table) {
			this.table = table;
			// These bindings act only while the table has focus; the action command picks copy or
			// paste in actionPerformed.
			table.registerKeyboardAction(this, "Copy",
					KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
			table.registerKeyboardAction(this, "Paste",
					KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		}

		public void actionPerformed(ActionEvent e) {
			if ("Copy".equals(e.getActionCommand()))
				copyAction();
			else if ("Paste".equals(e.getActionCommand()))
				pasteAction();
		}

		public void setPasteEnabled(boolean enabled) {
			pasteEnabled = enabled;
		}

		public void copyAction() {
			int[] rows = table.getSelectedRows();
			int[] cols = table.getSelectedColumns();
			// With column selection off, or with no column selected, whole rows are copied.
			if (!table.getColumnSelectionAllowed() || cols.length == 0) {
				cols = new int[table.getColumnCount()];
				for (int c = 0; c < cols.length; c++)
					cols[c] = c;
			}
			StringBuilder text = new StringBuilder();
			for (int row : rows) {
				for (int c = 0; c < cols.length; c++) {
					Object value = table.getValueAt(row, cols[c]);
					// Cells are joined by tabs, and every row ends in "\n", the last one too: rows
					// (1, 2) and (3, 4) give "1\t2\n3\t4\n".
					text.append(c > 0 ? "\t" : "").append(value == null ? "" : value.toString());
				}
				text.append("\n");
			}
			StringSelection selection = new StringSelection(text.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		}

		/** Writes the clipboard rows into the editable cells from the selected cell on. */
		public void pasteAction() {
			// Paste needs a selected row, and it never adds rows or columns.
			if (!pasteEnabled || table.getSelectedRow() < 0)
				return;
			String text;
			try {
				text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			} catch (Exception e) {
				return;
			}
			// Cancelled first, so that a later stop of the editor cannot write its old value over
			// a pasted cell.
			if (table.isEditing())
				table.getCellEditor().cancelCellEditing();
			int startRow = table.getSelectedRow();
			// With no selected column, the paste starts at column 0.
			int startCol = Math.max(table.getSelectedColumn(), 0);
			// Dropping "\r" handles Windows line ends. split drops trailing empty strings, so the
			// final "\n" adds no row.
			String[] lines = text.replace("\r", "").split("\n");
			for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
				// Limit -1 keeps trailing empty cells: "a\t" gives "a" and "", which clears the
				// next cell.
				String[] values = lines[i].split("\t", -1);
				for (int j = 0; j < values.length && startCol + j < table.getColumnCount(); j++) {
					// Read-only cells are skipped but keep their place, so the values stay aligned
					// with their columns.
					if (table.isCellEditable(startRow + i, startCol + j))
						table.setValueAt(values[j], startRow + i, startCol + j);
				}
			}
		}
	}
}
