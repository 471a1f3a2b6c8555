/*
 * Drives the whole program through its menus with JUnit tests. Each test starts a fresh main
 * window through TestUi, clicks menu paths, answers dialogs and file choosers, then checks the
 * competition model, the written files or the print previews. Most tests begin with contest, which
 * types three pilots into the pilot table and sets times, a group and a penalty on the event
 * dispatch thread. Work on Swing objects goes through TestUi.onEdt, and an onEdt call that returns
 * null lets jobs queued by a menu action run before the checks. Files go into a temporary folder
 * per test, and the window is closed after each test.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

/**
 * The jobs of the main window's menus, run from the program's start as the user runs them.
 */
public class MenusTest {
	/**
	 * Each test gets a fresh folder that is removed afterwards, so saved and exported files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MeldeDex editor;

	/**
	 * Runs after every test, passed or failed, so the next test starts with no window; tests that
	 * restart the program close it themselves in between.
	 */
	@After
	public void close() throws Exception {
		TestUi.close();
	}

	/** Starts the program with three pilots in two groups and times in the first two rounds. */
	private Competition contest() throws Exception {
		editor = TestUi.start(null);
		// The arguments read as first name, last name, frequency and team, judging by what later
		// tests read back: frequency "40" and two pilots in team Red.
		PanesTest.typePilot("Anna", "Berg", "35", "Red");
		PanesTest.typePilot("Bob", "Cole", "40", "Red");
		PanesTest.typePilot("Carl", "Dahl", "35", "Blue");
		Competition c = editor.getCompetition();
		// The model is changed on the event dispatch thread, then fireChangeEvent lets the panes
		// show it. The third pilot flies in group 2 of the first round, and the first pilot has
		// 240 s and a penalty of 100 in the second round.
		TestUi.onEdt(() -> {
			c.setCompetitionName("Spring Cup");
			c.getCompetitor(2).setGroupNum(0, 2);
			c.getCompetitor(0).setTaskTime(0, 0, 150);
			c.getCompetitor(1).setTaskTime(0, 0, 300);
			c.getCompetitor(2).setTaskTime(0, 0, 200);
			c.getCompetitor(0).setTaskTime(1, 0, 240);
			c.getCompetitor(0).setPenalty(1, 100);
			editor.fireChangeEvent();
		});
		return c;
	}

	@Test
	public void startsEmptyOrInADirectory() throws Exception {
		// With no argument, the default F3K contest of 11 rounds opens. A directory becomes the
		// current directory with no pilots, and a missing file still opens, with the default name
		// in the panels.
		editor = TestUi.start(null);
		assertEquals("MeldeDex: My F3K Competition", editor.getTitle());
		assertEquals(11, editor.getCompetition().getNumberOfRounds());
		TestUi.close();
		editor = TestUi.start(tmp.getRoot().getPath());
		assertEquals(tmp.getRoot(), editor.getCurrentDir());
		assertEquals(0, editor.getCompetition().getCompetitorCount());
		TestUi.close();
		editor = TestUi.start(new File(tmp.getRoot(), "missing.f3k").getPath());
		assertEquals("My F3K Competition", TestUi.find(editor.getContentPane(), JTextField.class).getText()); // the panels show it
	}

	@Test
	public void newCompetitionOfEachType() throws Exception {
		editor = TestUi.start(null);
		String[] types = {"F3K", "ALES", "TD", "F5J", "F3J"};
		// Event types follow the menu order, from F3K as 1 to F3J as 5, and ALES and TD both start
		// with an ALES/TD task.
		for (int t = 0; t < types.length; t++) {
			TestUi.click("File", "New", types[t] + " Competition");
			// Lets the work queued by the menu action finish before the model is read.
			TestUi.onEdt(() -> null);
			Competition c = editor.getCompetition();
			assertEquals(t + 1, c.getEventType());
			assertEquals("My " + types[t] + " Competition", c.getCompetitionName());
			CompetitionTask task = c.getRoundTask(0);
			assertTrue(types[t], t == 0 ? task.isF3Ktask() : t < 3 ? task.isAlesTdTask() : t == 3 ? task.isF5Jtask() : task.isF3Jtask());
		}
	}

	@Test
	public void saveAndOpen() throws Exception {
		Competition c = contest();
		File file = new File(tmp.getRoot(), "cup");
		TestUi.click("File", "Save as");
		TestUi.chooseFile(file);
		TestUi.onEdt(() -> null);
		// Saved without an extension, the file gets .f3k, and saving clears the change flag.
		File saved = new File(tmp.getRoot(), "cup.f3k");
		assertTrue(saved.exists());
		assertFalse(c.changesMade());
		// Read before closing, so the reopened contest can be compared with it to within 0.001.
		double total = c.getCompetitor(1).calculateTotalScore();
		TestUi.close();

		editor = TestUi.start(saved.getPath());
		Competition loaded = editor.getCompetition();
		assertEquals("Spring Cup", loaded.getCompetitionName());
		assertEquals(3, loaded.getCompetitorCount());
		assertEquals(2, loaded.getCompetitor(2).getGroupNum(0));
		assertEquals(total, loaded.getCompetitor(1).calculateTotalScore(), 0.001);
		assertEquals(2, loaded.getTeam("Red").getPilotList().size());

		// Switching to a new contest and opening the file again exercises the Open item, not only
		// the start-up argument.
		TestUi.click("File", "New", "ALES Competition");
		TestUi.click("File", "Open");
		TestUi.chooseFile(saved);
		TestUi.onEdt(() -> null);
		assertEquals(3, editor.getCompetition().getCompetitorCount());
	}

	@Test
	public void pilotDatabaseExportMergeAndImport() throws Exception {
		Competition c = contest();
		File db = new File(tmp.getRoot(), "pilots.xlsx");
		// The database first holds three pilots; then the first pilot's club changes and a fourth
		// pilot is typed, so the merge reports one added and all three existing ones updated.
		TestUi.click("Export", "Pilot list", "Create new database file");
		TestUi.chooseFile(db);
		TestUi.onEdt(() -> c.getCompetitor(0).setProperty("Club", "Soarers"));
		PanesTest.typePilot("Dora", "Eck", "", "");
		TestUi.click("Export", "Pilot list", "Merge into existing database file");
		TestUi.chooseFile(db);
		assertEquals("1 pilot(s) added and 3 updated in \"pilots.xlsx\".", TestUi.answer(JOptionPane.OK_OPTION));

		// A new F5J contest after unsaved changes asks to discard them; the import then brings
		// back all four pilots with their club, frequency and team.
		TestUi.click("File", "New", "F5J Competition");
		TestUi.answer(JOptionPane.YES_OPTION); // discard the unsaved changes
		TestUi.click("File", "Import", "Pilots from a database file");
		TestUi.chooseFile(db);
		TestUi.answer(JOptionPane.OK_OPTION); // all pilots of the file are selected
		assertEquals("4 pilot(s) added to the pilot list.", TestUi.answer(JOptionPane.OK_OPTION));
		Competition imported = editor.getCompetition();
		assertEquals(4, imported.getCompetitorCount());
		assertEquals("Soarers", imported.getCompetitor(0).getProperty("Club"));
		assertEquals("40", imported.getCompetitor(1).getFrequency());
		assertEquals(2, imported.getTeam("Red").getPilotList().size());
	}

	@Test
	public void f3xVaultExportAndImport() throws Exception {
		Competition c = contest();
		File file = new File(tmp.getRoot(), "vault.csv");
		TestUi.click("Export", "Create F3XVault data file");
		TestUi.chooseFile(file);
		TestUi.onEdt(() -> null);
		List<String> lines = Files.readAllLines(file.toPath());
		// The first line holds the contest name and type, and the second lists coded task names,
		// starting with those of F3K tasks A, B and C.
		assertEquals("0,Spring Cup,,,F3K Multi Task,", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("f3k_a,f3k_b,f3k_c,"));

		TestUi.click("File", "Import", "Contest data from F3XVault file");
		TestUi.chooseFile(file);
		TestUi.answer(JOptionPane.YES_OPTION); // discard the unsaved changes
		TestUi.onEdt(() -> null);
		Competition imported = editor.getCompetition();
		assertEquals("Spring Cup", imported.getCompetitionName());
		// The round trip must keep the tasks, groups, times and totals.
		assertEquals(c.getTaskList(), imported.getTaskList());
		assertEquals(3, imported.getCompetitorCount());
		assertEquals(2, imported.getCompetitor(2).getGroupNum(0));
		assertEquals(240, imported.getCompetitor(0).getTaskTime(1, 0), 0);
		assertEquals(c.getCompetitor(0).calculateTotalScore(), imported.getCompetitor(0).calculateTotalScore(), 0.001);
	}

	@Test
	public void exitAsksToSaveChanges() throws Exception {
		contest();
		// Answering Yes to saving opens a file chooser, and cancelling it must leave the window
		// open.
		TestUi.click("File", "Exit");
		TestUi.answer(JOptionPane.YES_OPTION);
		JFileChooser saveAs = TestUi.waitFor(JFileChooser.class);
		TestUi.onEdt(() -> saveAs.cancelSelection());
		assertTrue(TestUi.onEdt(() -> editor.isShowing())); // nothing was saved
		TestUi.click("File", "Save as");
		TestUi.chooseFile(new File(tmp.getRoot(), "cup"));
		TestUi.onEdt(() -> {
			// After the save, one flight time set on the Round Scores model must raise the change
			// flag again.
			editor.getTimesPane().updatePanel();
			editor.getTimesPane().getTableModel().setValueAt("1:23", 1, 1); // a flight time on the Round Scores tab
		});
		exitIsCancelled();
		// After another save, picking a start date in the date picker must raise the change flag
		// too.
		TestUi.click("File", "Save");
		TestUi.onEdt(() -> {
			JXDatePicker start = TestUi.find(editor.getContentPane(), JXDatePicker.class);
			start.getMonthView().setSelectionDate(new java.util.Date());
			start.getMonthView().commitSelection();
		});
		exitIsCancelled();
	}

	private void exitIsCancelled() throws Exception {
		// Checked first because, with no changes, Exit would close at once and the Cancel answer
		// below would find no dialog.
		assertTrue(editor.getCompetition().changesMade()); // else Exit closes the program at once
		TestUi.click("File", "Exit");
		assertTrue(TestUi.answer(JOptionPane.CANCEL_OPTION).toString().contains("Save changes before closing?"));
		assertTrue(TestUi.onEdt(() -> editor.isShowing()));
	}

	@Test
	public void optionsRefuseADropCountOutsideOneToFive() throws Exception {
		Competition c = contest();
		// 7 is outside 1 to 5 and is refused with a message; 2 is then accepted and becomes the
		// drop count.
		setDropCount("7");
		assertTrue(TestUi.answer(JOptionPane.OK_OPTION).toString().contains("Must be an integer between 1 and 5."));
		setDropCount("2");
		TestUi.onEdt(() -> null);
		assertEquals(2, c.getMaxDroppedScores());
	}

	/** Edit > Options with the number of dropped scores typed in. */
	private static void setDropCount(String count) throws Exception {
		TestUi.click("Edit", "Options");
		JOptionPane options = TestUi.waitFor(JOptionPane.class);
		TestUi.onEdt(() -> {
			// The radio button is found by its text, and the pane's first text field takes the
			// count.
			for (JRadioButton b : TestUi.findAll(options, JRadioButton.class)) {
				if (b.getText().equals("Number of dropped scores:"))
					b.doClick();
			}
			TestUi.findAll(options, JTextField.class).get(0).setText(count);
			// Setting the value closes the option pane as if OK had been pressed.
			options.setValue(JOptionPane.OK_OPTION);
		});
	}

	@Test
	public void clearFlightTimesAndSortPilots() throws Exception {
		Competition c = contest();
		// In reverse order by last name, the third typed pilot comes first because its last name
		// sorts last. In increasing Freq 1 order, the only pilot on 40 ends last, after the two on
		// 35.
		TestUi.click("Data", "Sort pilot list", "reverse order (Z...A, 9...0)", "Last Name");
		TestUi.onEdt(() -> null);
		assertEquals("Carl Dahl", c.getCompetitor(0).getFullName());
		TestUi.click("Data", "Sort pilot list", "increasing order (A...Z, 0...9)", "Freq 1");
		TestUi.onEdt(() -> null);
		assertEquals("Bob Cole", c.getCompetitor(2).getFullName());

		// After the clear, no round counts as flown.
		TestUi.click("Data", "Clear all flight times");
		TestUi.answer(JOptionPane.YES_OPTION);
		TestUi.onEdt(() -> null);
		assertEquals(0, c.getDoneRoundCount());
	}

	@Test
	public void tableExportsByExtension() throws Exception {
		contest();
		// The extension picks the format: .txt gives tab-separated text, .csv gives
		// comma-separated text and .xlsx gives a workbook.
		String[][] exports = {{"Task list", "tasks.txt"}, {"Start list", "start.csv"}, {"Total scores", "totals.csv"},
				{"Team scores", "teams.xlsx"}, {"Flight matrix", "matrix.csv"}};
		for (String[] export : exports) {
			TestUi.click("Export", export[0]);
			TestUi.chooseFile(new File(tmp.getRoot(), export[1]));
		}
		// A name without an extension gets .xlsx here, as the read below shows.
		TestUi.click("Export", "Round scores", "Currently selected round");
		TestUi.chooseFile(new File(tmp.getRoot(), "round1"));
		TestUi.onEdt(() -> null);
		assertEquals("Round\tTask\tDescription", Files.readAllLines(new File(tmp.getRoot(), "tasks.txt").toPath()).get(0));
		String[] winner = PilotsDatabaseUtils.readFile(new File(tmp.getRoot(), "totals.csv")).get(1);
		// These are the first four cells of the totals' first data row, in the text the table
		// formats them with.
		assertEquals("[1, Anna Berg, 500, 1,000]", Arrays.toString(Arrays.copyOf(winner, 4)));
		List<String[]> teams = ExcelSpreadsheetReader.readAll(new File(tmp.getRoot(), "teams.xlsx"));
		assertEquals("Red", teams.get(1)[1]);
		List<String[]> round = ExcelSpreadsheetReader.readAll(new File(tmp.getRoot(), "round1.xlsx"));
		// Row 2 of the round sheet holds the first pilot, with the name in column 0 and the score
		// in column 3.
		assertEquals("Anna Berg", round.get(2)[0]);
		assertEquals("500", round.get(2)[3]);
	}

	@Test
	public void allDataAsOneWorkbook() throws Exception {
		contest();
		File file = new File(tmp.getRoot(), "all.xlsx");
		TestUi.click("Export", "All data as Excel workbook");
		TestUi.chooseFile(file);
		TestUi.onEdt(() -> null);
		try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory
				.create(new java.io.FileInputStream(file))) {
			// There are 3 sheets first, then one per round for 11 rounds at indices 3 to 13, then
			// 2 more, so Round-11 sits at index 13.
			assertEquals(3 + 11 + 2, wb.getNumberOfSheets());
			assertEquals("Round-11", wb.getSheetName(13));
		}
	}

	@Test
	public void audioPlaylistAndBigTimerFiles() throws Exception {
		contest();
		// Round 4, at index 3, gets the speed task, whose audio list is empty.
		TestUi.onEdt(() -> editor.getTasksPane().getTableModel().setValueAt(StdTask.F3B_SPEED, 3, 1)); // a task with no sounds
		TestUi.click("Tools", "Generate audio playlist");
		JTextArea text = TestUi.waitFor(JTextArea.class);
		String playlist = TestUi.onEdt(() -> text.getText());
		// The block for round 1, group 2 names the heat as B, then lists the description and
		// window files of F3K_A.
		assertTrue(playlist, playlist.contains("# ROUND 1, GROUP 2\n# Last flight, last 5:00 in 7:00 window\n#\nround_1.mp3\n"
				+ "heat_B.mp3\ndescription_task_A_last_flight_7min_window.mp3\nwindow_3_min_prep_7_min_working_30_sec_landing.mp3"));
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(text);
		for (String button : new String[] {"Save Playlist As...", "Create Big Timer Files..."}) {
			JButton b = TestUi.findAll(dialog, JButton.class).stream().filter(x -> x.getText().equals(button)).findFirst().get();
			// Clicked through invokeLater because each button opens a modal file chooser, which
			// would block a direct click; chooseFile then answers it.
			SwingUtilities.invokeLater(b::doClick);
			// The playlist is saved as a file, while the timer files are written into the folder
			// itself.
			TestUi.chooseFile(button.startsWith("Save") ? new File(tmp.getRoot(), "cup.m3u") : tmp.getRoot());
		}
		TestUi.onEdt(() -> null);
		assertEquals(playlist, Files.readString(new File(tmp.getRoot(), "cup.m3u").toPath()));
		String contest = Files.readString(new File(tmp.getRoot(), "contest.txt").toPath());
		assertTrue(contest.contains("[round]3,1,183,3,/timer/horn_3_sec.wav,/timer/horn_half_sec.wav,/tasks/description_task_C_all_up_3_flights.wav"));
		// The speed round's line ends after two horn files, with no task description file.
		assertTrue(contest, contest.contains("\n[round]4,1,240,1,/timer/horn_1_sec.wav,/timer/horn_1_sec.wav\n"));
	}

	@Test
	public void seriesAndTeamQualificationTables() throws Exception {
		contest();
		File series = new File(tmp.getRoot(), "series.csv");
		// The series file is created from the first contest, then merged with a second contest of
		// two pilots, one new and one also in the first.
		TestUi.click("Tools", "Merge results into tour/series table", "Create new tour/series results file");
		TestUi.chooseFile(series);
		TestUi.answer(JOptionPane.OK_OPTION);
		TestUi.click("File", "New", "F3K Competition");
		TestUi.answer(JOptionPane.YES_OPTION);
		PanesTest.typePilot("Dora", "Eck", "", "");
		PanesTest.typePilot("Anna", "Berg", "", "");
		TestUi.onEdt(() -> {
			editor.getCompetition().getCompetitor(0).setTaskTime(0, 0, 100);
			editor.getCompetition().getCompetitor(1).setTaskTime(0, 0, 200);
		});
		TestUi.click("Tools", "Merge results into tour/series table", "Open existing tour/series results file");
		TestUi.chooseFile(series);
		assertEquals("The table of 4 pilot(s) is written to \"series.csv\".", TestUi.answer(JOptionPane.OK_OPTION));
		List<String> lines = Files.readAllLines(series.toPath());
		// There is one column per contest in merge order, then the total; a pilot absent from a
		// contest gets an empty cell, as the new pilot does for the first contest.
		assertEquals("Pos,Name,Spring Cup,My F3K Competition,Total", lines.get(0));
		assertEquals("1,Anna Berg,1400.0,1000.0,2400.0", lines.get(1));
		assertEquals("4,Dora Eck,,500.0,500.0", lines.get(4));

		File quals = new File(tmp.getRoot(), "quals.txt");
		TestUi.click("Tools", "Merge results into team qualifications table", "Create new team qualifications file");
		TestUi.chooseFile(quals);
		TestUi.answer(JOptionPane.OK_OPTION);
		// Row 1 of the tab-separated qualifications file holds place 1, a name and two score
		// cells.
		assertEquals("1\tAnna Berg\t100.0\t100.0", Files.readAllLines(quals.toPath()).get(1));
	}

	@Test
	public void addResultsFromAnotherContest() throws Exception {
		contest();
		File day2 = new File(tmp.getRoot(), "day2.f3k");
		TestUi.click("File", "Save as");
		TestUi.chooseFile(day2);
		TestUi.onEdt(() -> null);
		// Adding the saved file to itself doubles the rounds to 22 and joins the names with " + ".
		// Round index 11 repeats round 0, including the third pilot's group 2, and index 12
		// repeats round 1's time and penalty.
		TestUi.click("Tools", "Add results from another contest");
		TestUi.chooseFile(day2);
		TestUi.onEdt(() -> null);
		Competition c = editor.getCompetition();
		assertEquals(22, c.getNumberOfRounds());
		assertEquals("Spring Cup + Spring Cup", c.getCompetitionName());
		assertEquals(2, c.getCompetitor(2).getGroupNum(11));
		assertEquals(240, c.getCompetitor(0).getTaskTime(12, 0), 0);
		assertEquals(100, c.getCompetitor(0).getPenalty(12));
	}

	@Test
	public void uploadToTheStandInServer() throws Exception {
		contest();
		int port;
		// Binding port 0 gets a free port, which is released again so the server process can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Runs the server source file with the java launcher, passing the port and the folder that
		// uploads go to; its error output is merged into the stream read below.
		Process server = new ProcessBuilder(java, "stubs/UploadServer.java", String.valueOf(port), tmp.getRoot().getPath())
				.redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its first line, so the upload starts only once it is
			// listening.
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			assertTrue(line, line.startsWith("Upload server listening"));
			TestUi.click("Tools", "Upload contest results to F3K web-server");
			TestUi.answerInput("http://localhost:" + port + "/upload");
			assertTrue(TestUi.answer(JOptionPane.OK_OPTION).toString().contains("status 200"));
			// The server is expected to store the body under the contest name, with the space
			// turned into an underscore, and the body holds the first pilot's totals row.
			String stored = Files.readString(new File(tmp.getRoot(), "Spring_Cup.csv").toPath());
			assertTrue(stored, stored.contains("\n1,Anna Berg,500,"));
		} finally {
			// The server process is stopped whatever the outcome.
			server.destroy();
		}
	}

	@Test
	public void everyPrintOpensItsPreview() throws Exception {
		contest();
		TestUi.onEdt(() -> {
			// Two rounds keep the previews short, and rows 0 and 1 are selected for the prints of
			// selected pilots.
			editor.getCompetition().setNumberOfRounds(2);
			editor.getRegistrationPane().getTable().setRowSelectionInterval(0, 1); // for the selected pilots' prints
		});
		List<String[]> prints = new ArrayList<String[]>();
		TestUi.onEdt(() -> {
			// Walks every Print menu down to its leaf items, each kept as its path of menu texts.
			for (int m = 0; m < editor.getJMenuBar().getMenuCount(); m++) {
				if (editor.getJMenuBar().getMenu(m).getText().equals("Print"))
					addLeaves(editor.getJMenuBar().getMenu(m), new String[] {"Print"}, prints);
			}
		});
		// This is the expected number of leaf print items, so adding a print item changes it.
		assertEquals(38, prints.size());
		for (String[] print : prints) {
			Window shown = preview(print);
			String pages = pages(shown);
			String path = String.join(" > ", print);
			// "of 0" is the page count of an empty preview, as emptyPrintShowsNoPages shows.
			assertTrue(path + ": " + pages, !pages.equals("of 0"));
			// Every column key except the first must be drawn.
			if (path.equals("Print > Pilot list")) // every ticked column
				assertTrue(path, drawnStrings(shown).containsAll(
						Arrays.asList(RegistrationPane.COLUMN_KEYS).subList(1, RegistrationPane.COLUMN_KEYS.length)));
			if (path.matches("Print > (Round scores|Score keeper entry sheet) > All rounds")) { // each round's own columns
				String text = String.join("|", drawnStrings(shown));
				// Splitting on "|Penalty|" followed by a capital letter gives one piece more than
				// there are matches, so 3 means three group headers, one per group across the two
				// rounds.
				assertEquals(path + ": " + text, 3, text.split("\\|Penalty\\|[A-Z]").length - 1); // in the 3 groups
			}
			TestUi.onEdt(() -> shown.dispose());
		}
	}

	@Test
	public void wideTotalScoresPrintKeepsEveryColumn() throws Exception {
		contest();
		// With 32 rounds, the totals table is wider than a page, so its columns are spread over
		// several pages.
		TestUi.onEdt(() -> editor.getCompetition().setNumberOfRounds(32)); // columns that do not pack evenly on the pages
		List<String> drawn = drawnStrings(preview("Print", "Total scores", "All columns"));
		TableModel totals = editor.getTotalPane().getTableModel();
		assertTrue(drawn.toString(), drawn.contains(totals.getColumnName(totals.getColumnCount() - 2))); // the last printed column
	}

	@Test
	public void emptyPrintShowsNoPages() throws Exception {
		editor = TestUi.start(null);
		TestUi.click("Print", "Pilot score sheets", "All pilots");
		// Yes prints with no pilots, which gives an empty preview.
		TestUi.answer(JOptionPane.YES_OPTION); // print with no pilots
		assertEquals("of 0", pages(preview()));
	}

	/** Chooses the print and returns its preview, answering a column choice with Print. */
	private static Window preview(String... print) throws Exception {
		if (print.length > 0)
			TestUi.click(print);
		// Polls up to 300 times at 100 ms, about 30 s in all, for either the preview or a window
		// holding an option pane.
		for (int i = 0; i < 300; i++) {
			Window shown = TestUi.onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && (w instanceof PrintPreview || TestUi.find(w, JOptionPane.class) != null))
						return w;
				}
				return null;
			});
			if (shown instanceof PrintPreview)
				return shown;
			if (shown != null) { // the column choice of the pilot list and total scores
				JOptionPane pane = TestUi.find(shown, JOptionPane.class);
				// The column choice must offer Print as its first option; setting that value
				// closes the choice, and the preview follows.
				assertEquals(String.join(" > ", print) + ": " + pane.getMessage(), "Print", pane.getOptions()[0]);
				TestUi.onEdt(() -> pane.setValue("Print"));
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No preview of " + String.join(" > ", print));
	}

	/** The "of n" page count of the preview. */
	private static String pages(Window preview) throws Exception {
		// The page count label starts with "of ", and get throws when no such label exists.
		return TestUi.onEdt(() -> TestUi.findAll(preview, JLabel.class).stream()
				.filter(l -> l.getText().startsWith("of ")).findFirst().get().getText());
	}

	/** The strings that the pages of the print preview draw. */
	private static List<String> drawnStrings(Window preview) throws Exception {
		// Both fields are private and read through reflection; the page format is static, hence
		// get(null).
		Field printable = PrintPreview.class.getDeclaredField("printableContent");
		Field format = PrintPreview.class.getDeclaredField("pFormat");
		printable.setAccessible(true);
		format.setAccessible(true);
		List<String> drawn = new ArrayList<String>();
		// Prints page after page onto a mocked Graphics2D until print no longer returns
		// PAGE_EXISTS.
		for (int page = 0;; page++) {
			Graphics2D g = Mockito.mock(Graphics2D.class);
			int p = page;
			if (TestUi.onEdt(() -> ((Printable) printable.get(preview)).print(g, (PageFormat) format.get(null), p)) != Printable.PAGE_EXISTS)
				return drawn;
			ArgumentCaptor<String> strings = ArgumentCaptor.forClass(String.class);
			// atLeast(0) lets a page with no text pass, and only drawString calls with int
			// coordinates are captured.
			Mockito.verify(g, Mockito.atLeast(0)).drawString(strings.capture(), Mockito.anyInt(), Mockito.anyInt());
			drawn.addAll(strings.getAllValues());
		}
	}

	/**
	 * Goes depth-first: submenus recurse with the longer path and plain items are added, for
	 * example {"Print", "Total scores", "All columns"}.
	 */
	private static void addLeaves(JMenu menu, String[] path, List<String[]> leaves) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// The path is copied one slot longer, so each item gets its own array.
			String[] itemPath = Arrays.copyOf(path, path.length + 1);
			itemPath[path.length] = menu.getItem(i).getText();
			if (menu.getItem(i) instanceof JMenu)
				addLeaves((JMenu) menu.getItem(i), itemPath, leaves);
			else
				leaves.add(itemPath);
		}
	}

	@Test
	public void helpAndAbout() throws Exception {
		editor = TestUi.start(null);
		TestUi.click("Help", "Help");
		JEditorPane help = TestUi.waitFor(JEditorPane.class);
		// The help text is polled up to 50 times at 100 ms until the page has loaded.
		for (int i = 0; i < 50 && !TestUi.onEdt(() -> help.getText()).contains("Pilot List"); i++)
			Thread.sleep(100);
		assertTrue(TestUi.onEdt(() -> help.getText()).contains("Pilot List"));
		TestUi.onEdt(() -> SwingUtilities.getWindowAncestor(help).dispose());
		TestUi.click("Help", "About MeldeDex");
		// The About item must open a dialog with this title.
		JDialog about = TestUi.waitFor(JDialog.class);
		assertEquals("About MeldeDex", about.getTitle());
	}
}
