/*
 * Drives the MeldeDex editor through its panes as a user would, then checks the Competition model
 * and the table models against what was typed. Each test gets a fresh editor from TestUi.start and
 * closes it afterwards, so pilots, tasks and times never carry over between tests. Edits go
 * through TestUi.onEdt. Steps that open a dialog are queued with invokeLater instead, and
 * TestUi.answer then closes that dialog and returns its message.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The header and the editor tabs, used as the user uses them.
 */
public class PanesTest {
	/**
	 * Replaced before every test by start and released by close, so each test begins with an empty
	 * pilot list.
	 */
	private MeldeDex editor;

	@Before
	public void start() throws Exception {
		editor = TestUi.start(null);
	}

	@After
	public void close() throws Exception {
		TestUi.close();
	}

	/** Types the pilot into the blank last row of the Pilot List. */
	static void typePilot(String first, String last, String freq, String team) throws Exception {
		// The rows are read inside the block, so each call fills whatever blank row the previous
		// call left at the end of the Pilot List.
		TestUi.onEdt(() -> {
			TableModel model = MeldeDex.editor().getRegistrationPane().getTableModel();
			int row = model.getRowCount() - 1;
			// Column 0 holds the full name, as the copied text "Anna
			// Berg\tAnna\tBerg\t\t35\t\tRed" shows, so first and last names go into columns 1 and
			// 2, the frequency into 4 and the team into 6.
			model.setValueAt(first, row, 1);
			model.setValueAt(last, row, 2);
			model.setValueAt(freq, row, 4);
			model.setValueAt(team, row, 6);
		});
	}

	/**
	 * Looks only at direct children, in the order they were added, which is why callers can pick
	 * buttons and fields by index; a parent that is not a Container throws ClassCastException.
	 */
	private static List<Component> children(Component parent, Class<?> type) {
		List<Component> found = new ArrayList<Component>();
		for (Component c : ((java.awt.Container) parent).getComponents()) {
			if (type.isInstance(c))
				found.add(c);
		}
		return found;
	}

	@Test
	public void pilotListAddsEditsAndDeletesPilots() throws Exception {
		typePilot("Anna", "Berg", "35", "Red");
		typePilot("Bob", "Cole", "40", "Red");
		// Typing "Anna Berg" into the full-name cell of blank row 2 repeats the first pilot, so
		// the editor reports the duplicate and keeps two competitors.
		javax.swing.SwingUtilities.invokeLater(() -> editor.getRegistrationPane().getTableModel().setValueAt("Anna Berg", 2, 0));
		assertEquals("Pilot \"Anna Berg\" is already in the pilot list.", TestUi.answer(JOptionPane.OK_OPTION));
		Competition c = editor.getCompetition();
		assertEquals(2, c.getCompetitorCount());
		assertEquals("Red", c.getCompetitor(1).getTeamName());
		assertEquals(2, c.getTeam("Red").getPilotList().size());
		TableModel model = editor.getRegistrationPane().getTableModel();
		// Writing a full name into column 0 splits it, so the last name becomes "Dahl".
		TestUi.onEdt(() -> model.setValueAt("Cora Dahl", 0, 0));
		assertEquals("Dahl", c.getCompetitor(0).getProperty("Last Name"));

		TestUi.onEdt(() -> editor.getRegistrationPane().getTable().setRowSelectionInterval(0, 0));
		TestUi.clickPopup((AbstractMeldeDexEditorPanel) editor.getRegistrationPane(), 0, "Delete selected pilots");
		TestUi.answer(JOptionPane.YES_OPTION);
		// An empty round on the event thread lets the deletion set off by the answer finish before
		// the checks.
		TestUi.onEdt(() -> null);
		assertEquals(1, c.getCompetitorCount());
		// Once Anna Berg is removed, Bob Cole moves up to row 0 and is the only pilot left in team
		// Red.
		assertEquals("Bob Cole", model.getValueAt(0, 0));
		assertEquals(1, c.getTeam("Red").getPilotList().size());
	}

	@Test
	public void copyAndPasteOfPilotRows() throws Exception {
		typePilot("Anna", "Berg", "35", "Red");
		AbstractMeldeDexEditorPanel pane = (AbstractMeldeDexEditorPanel) editor.getRegistrationPane();
		TestUi.onEdt(() -> {
			pane.getTable().changeSelection(0, 1, false, false);
			pane.excelAdapter.copyAction();
		});
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// startsWith is used because the copied row may end with more columns or a line break.
		assertTrue(text, text.startsWith("Anna Berg\tAnna\tBerg\t\t35\t\tRed"));
		TestUi.onEdt(() -> {
			java.awt.datatransfer.StringSelection rows = new java.awt.datatransfer.StringSelection("Carl\tDahl\nDora\tEck\n");
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(rows, rows);
			// Pasting at row 1, column 1 puts the two clipboard lines into rows 1 and 2, first
			// name then last name, which gives three competitors with Dora Eck third.
			pane.getTable().changeSelection(1, 1, false, false);
			pane.excelAdapter.pasteAction();
		});
		assertEquals(3, editor.getCompetition().getCompetitorCount());
		assertEquals("Dora Eck", editor.getCompetition().getCompetitor(2).getFullName());
	}

	@Test
	public void eventTypeMorphsTheCompetitionKeepingPilots() throws Exception {
		typePilot("Anna", "Berg", "35", "Red");
		TestUi.onEdt(() -> {
			// Clearing the flag first shows that the event-type switch sets it again.
			editor.getCompetition().setChangesMade(false);
			// Index 4 of the event-type combo box selects the F5J event, which getEventType then
			// reports as 4.
			TestUi.find(editor.getContentPane(), JComboBox.class).setSelectedIndex(4);
		});
		Competition c = editor.getCompetition();
		assertEquals(4, c.getEventType());
		assertTrue(c.getRoundTask(0).isF5Jtask());
		assertEquals("Anna Berg", c.getCompetitor(0).getFullName());
		assertEquals(1, c.getTeam("Red").getPilotList().size());
		assertTrue(c.changesMade()); // so closing asks to save
	}

	@Test
	public void eventNameAndDates() throws Exception {
		TestUi.onEdt(() -> {
			JTextField name = TestUi.find(editor.getContentPane(), JTextField.class);
			name.setText("Spring Cup");
			for (KeyListener l : name.getKeyListeners())
				l.keyReleased(null);
			List<Component> pickers = new ArrayList<Component>();
			for (Component c : ((java.awt.Container) editor.getContentPane()).getComponents()) {
				if (c instanceof JXDatePicker)
					pickers.add(c);
			}
			JXDatePicker start = (JXDatePicker) pickers.get(0);
			// picked in the month view of the date picker
			start.getMonthView().setSelectionDate(new SimpleDateFormat("MM-dd-yyyy").parse("05-10-2026"));
			start.getMonthView().commitSelection();
		});
		Competition c = editor.getCompetition();
		assertEquals("Spring Cup", c.getCompetitionName());
		assertEquals("MeldeDex: Spring Cup", editor.getTitle());
		assertEquals("05-10-2026", c.getDate());
		assertEquals("05-11-2026", c.getEndDate()); // the end date follows the start date
	}

	@Test
	public void taskListRoundsTasksMovesAndDeletes() throws Exception {
		AbstractMeldeDexEditorPanel pane = (AbstractMeldeDexEditorPanel) editor.getTasksPane();
		TestUi.onEdt(() -> {
			// Four rounds start with the event's default tasks; choosing F3K_G for row 0 and
			// pressing down leaves F3K_B in row 0 and F3K_G in row 1.
			typeRoundCount(pane, "4");
			pane.getTable().editCellAt(0, 1);
			((JComboBox<?>) pane.getTable().getEditorComponent()).setSelectedItem(StdTask.F3K_G); // chosen in the drop-down
			pane.getTable().setRowSelectionInterval(0, 0);
			((JButton) children(pane, JButton.class).get(1)).doClick(); // down
		});
		Competition c = editor.getCompetition();
		assertEquals(4, c.getNumberOfRounds());
		assertEquals(StdTask.F3K_B, c.getRoundTask(0));
		assertEquals(StdTask.F3K_G, c.getRoundTask(1));
		TestUi.onEdt(() -> {
			pane.getTable().setRowSelectionInterval(1, 1);
			((JButton) children(pane, JButton.class).get(0)).doClick(); // up
			pane.getTable().setRowSelectionInterval(3, 3);
			((JButton) children(pane, JButton.class).get(2)).doClick(); // delete
		});
		assertEquals(3, c.getNumberOfRounds());
		assertEquals(StdTask.F3K_G, c.getRoundTask(0));
		assertEquals("Five longest flights, 5 x 2:00 max, 10:00 window", pane.getTableModel().getValueAt(0, 2));
		TestUi.onEdt(() -> {
			c.setChangesMade(false);
			pane.getTable().editCellAt(2, 1);
			((JComboBox<?>) pane.getTable().getEditorComponent()).firePopupMenuCanceled(); // closed without a choice
		});
		assertEquals(StdTask.F3K_C, c.getRoundTask(2));
		assertFalse(c.changesMade());

		TestUi.onEdt(() -> pane.getTable().setRowSelectionInterval(0, 2));
		// Queued, because deleting every task may block on a dialog; typing 2 rounds afterwards
		// fills the list with the event's first two tasks again.
		javax.swing.SwingUtilities.invokeLater(((JButton) children(pane, JButton.class).get(2))::doClick); // delete every task
		TestUi.onEdt(() -> typeRoundCount(pane, "2"));
		assertEquals(Arrays.asList(StdTask.F3K_A, StdTask.F3K_B), c.getTaskList()); // the event's first tasks again
	}

	/** Types the number of rounds into the Task List field and leaves it. */
	private static void typeRoundCount(AbstractMeldeDexEditorPanel pane, String count) {
		JTextField rounds = (JTextField) children(pane, JTextField.class).get(0);
		rounds.setText(count);
		// Only the last-registered focus listener is called, with a null event, to commit the
		// typed count as if the field lost focus.
		rounds.getFocusListeners()[rounds.getFocusListeners().length - 1].focusLost(null);
	}

	@Test
	public void flightMatrixKeepsPilotsOfOneFrequencyApart() throws Exception {
		// Three pairs share a frequency. With 2 groups, the two pilots of pair 0/1 and of pair 2/3
		// must fly in different groups in every round.
		String[] freqs = {"35", "35", "40", "40", "2.4", "2.4"};
		for (int i = 0; i < freqs.length; i++)
			typePilot("P" + i, "Pilot", freqs[i], "");
		GroupsPane pane = (GroupsPane) editor.getGroupsPane();
		TestUi.onEdt(() -> ((JTextField) children(pane, JTextField.class).get(0)).setText("2"));
		javax.swing.SwingUtilities.invokeLater(((JButton) children(pane, JButton.class).get(0))::doClick); // Generate
		// The OK answer closes the first dialog of the generate run, and the report text area
		// follows.
		TestUi.answer(JOptionPane.OK_OPTION);
		TestUi.waitFor(javax.swing.JTextArea.class); // the report of pilot meetings
		Competition c = editor.getCompetition();
		for (int r = 0; r < c.getNumberOfRounds(); r++) {
			assertNotEquals(c.getCompetitor(0).getGroupNum(r), c.getCompetitor(1).getGroupNum(r));
			assertNotEquals(c.getCompetitor(2).getGroupNum(r), c.getCompetitor(3).getGroupNum(r));
		}
		assertEquals(2, c.getMaxGroupCount());
		// Group letters map to numbers from A = 1, so typing "C" into column 2 of row 4 gives
		// group 3 in round 1.
		TestUi.onEdt(() -> pane.getTableModel().setValueAt("C", 4, 2)); // a group by hand
		assertEquals(3, c.getCompetitor(4).getGroupNum(0));
		assertEquals("C", pane.getTableModel().getValueAt(4, 2));
	}

	@Test
	public void startListShowsTheGroupsOfEachRound() throws Exception {
		typePilot("Bob", "Cole", "", "");
		typePilot("Anna", "Berg", "", "");
		// Competitor 0 is Bob, who was typed first; putting him in group 2 (B) leaves Anna in
		// group A.
		TestUi.onEdt(() -> editor.getCompetition().getCompetitor(0).setGroupNum(0, 2));
		TableModel model = editor.getStartListPane().getTableModel();
		TestUi.onEdt(() -> editor.getStartListPane().updatePanel());
		// Group columns run side by side: column 0 is group A and column 1 is group B, each with a
		// heading row above its pilots.
		assertEquals("_ Round 1 - Last flight, last 5:00 in 7:00 window", model.getValueAt(1, 0));
		assertEquals("_______ Group A _______", model.getValueAt(3, 0));
		assertEquals("_______ Group B _______", model.getValueAt(3, 1));
		assertEquals("Anna Berg", model.getValueAt(4, 0));
		assertEquals("Bob Cole", model.getValueAt(4, 1));
	}

	@Test
	public void roundScoresTakeTimesGroupsAndReflights() throws Exception {
		typePilot("Anna", "Berg", "", "");
		typePilot("Bob", "Cole", "", "");
		RoundScoresPane pane = (RoundScoresPane) editor.getTimesPane();
		TableModel model = pane.getTableModel();
		TestUi.onEdt(() -> {
			pane.updatePanel();
			// Time cells accept m:ss or plain seconds: 1:23 is 83 s and 166 is 2:46.
			model.setValueAt("1:23", 1, 1); // row 0 is the label of group A
			model.setValueAt("166", 2, 1);
		});
		Competition c = editor.getCompetition();
		assertEquals(83, c.getCompetitor(0).getTaskTime(0, 0), 0);
		assertEquals("1:23", model.getValueAt(1, 2));
		// Scored against the best time in the group, 83 / 166 × 1000 = 500, and the 166 s flight
		// gets 1000.
		assertEquals("500", model.getValueAt(1, 3));
		assertEquals("1000", model.getValueAt(2, 3));

		TestUi.onEdt(() -> pane.getTable().setRowSelectionInterval(1, 1));
		TestUi.clickPopup(pane, 1, "Add selected pilots to the re-flight group");
		TestUi.onEdt(() -> null);
		assertTrue(c.getCompetitor(0).isIncludedInReflightGroup(0));
		assertEquals("########  Re-flight group  ######", model.getValueAt(3, 0));
		// Row 4 is Anna's row under the re-flight heading; her 3:00 is the best time in that
		// group, so her round score is 1000.
		TestUi.onEdt(() -> model.setValueAt("3:00", 4, 1));
		assertEquals(1000, c.getCompetitor(0).getRoundScore(0), 0);

		TestUi.onEdt(() -> pane.getTable().setRowSelectionInterval(2, 2));
		TestUi.clickPopup(pane, 2, "Move selected pilots to another group");
		JOptionPane dialog = TestUi.waitFor(JOptionPane.class);
		TestUi.onEdt(() -> {
			// Typing "B" into the move dialog sends Bob to group 2.
			TestUi.find(dialog, JTextField.class).setText("B");
			dialog.setValue(JOptionPane.OK_OPTION);
		});
		TestUi.onEdt(() -> null);
		assertEquals(2, c.getCompetitor(1).getGroupNum(0));

		javax.swing.SwingUtilities.invokeLater(() -> TestUi.find(editor.getContentPane(), JComboBox.class).setSelectedIndex(4));
		// Switching to F5J asks whether to keep the entered times; YES drops them, so round 2
		// starts empty.
		TestUi.answer(JOptionPane.YES_OPTION); // F5J, without the flight times
		TestUi.onEdt(() -> {
			editor.getCompetition().setSelectedRoundIndex(1);
			pane.updatePanel();
		});
		javax.swing.SwingUtilities.invokeLater(() -> pane.getTableModel().setValueAt("10:00", 1, 1)); // the whole window in round 2
		// A 10:00 flight fills the whole 10:00 window, so the entry is refused with a message.
		assertTrue(TestUi.answer(JOptionPane.OK_OPTION).toString().contains("must be less than the window time of 10:00"));
	}

	@Test
	public void totalAndTeamScores() throws Exception {
		typePilot("Anna", "Berg", "", "Red");
		typePilot("Bob", "Cole", "", "Red");
		typePilot("Carl", "Dahl", "", "Blue");
		TestUi.onEdt(() -> {
			Competition c = editor.getCompetition();
			// Five F3K_A rounds cap each flight at 300 s. Scored against the best time of the
			// round, Anna's rounds give 900, 1000, 1000, 1000 and 500.
			c.setTaskList(java.util.Collections.nCopies(5, StdTask.F3K_A));
			int[][] times = {{270, 300, 300, 300, 150}, {150, 150, 150, 150, 300}, {300, 300, 300, 300, 300}};
			for (int p = 0; p < 3; p++)
				for (int r = 0; r < 5; r++)
					c.getCompetitor(p).setTaskTime(r, 0, times[p][r]);
			c.getCompetitor(1).setPenalty(0, 100);
			editor.getTotalPane().updatePanel();
			editor.getTeamsPane().updatePanel();
		});
		TableModel totals = editor.getTotalPane().getTableModel();
		assertEquals("Carl Dahl", totals.getValueAt(0, 1));
		assertEquals("Anna Berg", totals.getValueAt(1, 1));
		// Anna's lowest round, 500 in round 5, is dropped and shown in parentheses, leaving 3,900.
		assertEquals("(500)", totals.getValueAt(1, 6)); // the dropped score
		// Bob's penalty of 100 shows in column 7 as points over count.
		assertEquals("100/1", totals.getValueAt(2, 7));
		assertEquals("3,900", totals.getValueAt(1, 8));

		TableModel teams = editor.getTeamsPane().getTableModel();
		assertEquals("Red", teams.getValueAt(0, 1));
		// Bob's four rounds of 500 and one of 1000 give 2,500 after the drop, so Red scores 3,900
		// + 2,500 − 100 = 6,300.
		assertEquals("6,300.0", teams.getValueAt(0, 4)); // 3900 + 2500 - 100
		assertEquals("Blue", teams.getValueAt(3, 1));
	}
}
