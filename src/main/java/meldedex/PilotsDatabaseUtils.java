/*
 * Reads and writes the spreadsheet-like files behind pilot import, pilot database merge and
 * F3XVault import. chooseFile asks for a file, readFile turns it into rows of strings by its
 * extension, and writeFile writes rows back in the same format. The first row of a pilot database
 * is the header, and rowPilot builds a throwaway Competitor from a row so pilots can be matched
 * with Competitor.equals, by first and last name ignoring case. An F3XVault file is read by
 * position instead: row 0 is the event, row 1 the task codes and each later row one pilot.
 */
package meldedex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180ParserBuilder;
import com.opencsv.exceptions.CsvException;

/**
 * Pilot database files (the pilot lists that Export > Pilot list writes: csv, tab-separated txt
 * or xlsx, headed by the Pilot List column names) and the import of F3XVault contest files.
 */
public class PilotsDatabaseUtils {

	/**
	 * File > Import > Pilots from a database file: the chosen pilots of a database file join the
	 * competition; a pilot already in it is left as it is.
	 */
	public static void importPilotList() {
		MeldeDex editor = MeldeDex.editor();
		File file = chooseFile("Select pilot database file to import", "Import");
		if (file == null)
			return;
		List<String[]> rows = readFile(file);
		if (rows == null)
			return;
		// An empty file gives an empty header, so the check below reports it instead of failing
		// later.
		List<String> header = rows.isEmpty() ? new ArrayList<String>() : Arrays.asList(rows.get(0));
		if (!header.contains("Name") && !header.contains("Last Name")) {
			JOptionPane.showMessageDialog(editor, String.format("File \"%s\" has no \"Name\" or \"Last Name\" column.",
					file.getName()), "Invalid pilot database file", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Competition competition = editor.getCompetition();
		List<Competitor> candidates = new ArrayList<Competitor>();
		List<String[]> candidateRows = new ArrayList<String[]>();
		// Reached only when a header row exists, so the sublist from index 1 is in range.
		for (String[] row : rows.subList(1, rows.size())) {
			Competitor pilot = rowPilot(row, header, competition);
			// Rows with a blank name are skipped; candidateRows stays parallel to candidates so a
			// selected list index finds its file row.
			if (pilot.getFullName().length() > 0) {
				candidates.add(pilot);
				candidateRows.add(row);
			}
		}
		JList<Competitor> list = new JList<Competitor>(candidates.toArray(new Competitor[0]));
		list.setSelectionInterval(0, candidates.size() - 1);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new java.awt.Dimension(300, 400));
		int reply = JOptionPane.showConfirmDialog(editor, scrollPane, "Select pilots to import",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (reply != JOptionPane.OK_OPTION)
			return;
		int added = 0;
		for (int index : list.getSelectedIndices()) {
			Competitor pilot = candidates.get(index);
			// When the competition does not take the pilot, its row is not applied and it is not
			// counted.
			if (!competition.addCompetitor(pilot))
				continue;
			added++;
			String[] row = candidateRows.get(index);
			// Name keys are skipped because rowPilot already set the names; a "Team" key goes
			// through setProperty, which moves the pilot into that team.
			for (String key : RegistrationPane.COLUMN_KEYS) {
				if (!key.endsWith("Name") && header.contains(key))
					pilot.setProperty(key, value(row, header, key));
			}
		}
		competition.setResultsDirty();
		editor.fireChangeEvent();
		JOptionPane.showMessageDialog(editor, String.format("%d pilot(s) added to the pilot list.", added),
				"Pilots imported", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Export > Pilot list > Merge into existing database file: the competition's pilots are
	 * added to the file, or update the row of the same pilot, and the file is written back.
	 */
	public static void mergePilotListToDatabaseFile() {
		MeldeDex editor = MeldeDex.editor();
		Competition competition = editor.getCompetition();
		if (competition.getCompetitorCount() == 0) {
			JOptionPane.showMessageDialog(editor, "You have no competition pilots.", "No competition data",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		File file = chooseFile("Select pilot database file to merge the pilot list into", "Merge");
		if (file == null)
			return;
		List<String[]> rows = readFile(file);
		if (rows == null)
			return;
		// An empty file gets the registration column keys as its header, so the pilots are written
		// under those columns.
		if (rows.isEmpty())
			rows.add(RegistrationPane.COLUMN_KEYS);
		List<String> header = Arrays.asList(rows.get(0));
		int added = 0, updated = 0;
		for (Competitor pilot : competition.getCompetitorList()) {
			int index = -1;
			// The search runs to the end, so if the file holds the same pilot twice, the last row
			// is the one updated.
			for (int r = 1; r < rows.size(); r++) {
				if (rowPilot(rows.get(r), header, competition).equals(pilot))
					index = r;
			}
			if (index < 0) {
				// A new pilot starts from an empty row; the copyOf below widens it to the header.
				rows.add(new String[0]);
				index = rows.size() - 1;
				added++;
			} else {
				updated++;
			}
			// Pads with nulls or cuts the row to the header width, so every header column has a
			// cell.
			String[] row = Arrays.copyOf(rows.get(index), header.size());
			for (int col = 0; col < header.size(); col++) {
				String val = pilot.getProperty(header.get(col));
				// A non-empty pilot value overwrites the cell, but an empty one only fills a null
				// cell. For example, a file row with Class "Open" for a pilot whose Class is ""
				// keeps "Open".
				if (val.length() > 0 || row[col] == null)
					row[col] = val;
			}
			rows.set(index, row);
		}
		if (writeFile(file, "Pilots", rows))
			JOptionPane.showMessageDialog(editor, String.format("%d pilot(s) added and %d updated in \"%s\".", added,
					updated, file.getName()), "Pilot list merged", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * File > Import > Contest data from F3XVault file: a new competition with the tasks, pilots,
	 * groups, flight times and penalties of the file that Export > Create F3XVault data file writes.
	 */
	public static void importF3XVaultFile() {
		MeldeDex editor = MeldeDex.editor();
		File file = chooseFile("Select F3XVault data file to import", "Import");
		if (file == null)
			return;
		List<String[]> rows = readFile(file);
		if (rows == null)
			return;
		// Needs at least the event row and the task row.
		if (rows.size() < 2) {
			JOptionPane.showMessageDialog(editor, String.format("File \"%s\" has no event and task lines.", file.getName()),
					"Invalid F3XVault file", JOptionPane.ERROR_MESSAGE);
			return;
		}
		List<CompetitionTask> tasks = new ArrayList<CompetitionTask>();
		// Each cell of the task row is the task of one round, in order; one unknown code stops the
		// import before a competition is created.
		for (String code : rows.get(1)) {
			CompetitionTask task = findTask(code.trim());
			if (task == null) {
				JOptionPane.showMessageDialog(editor, String.format("Unknown task \"%s\" in file \"%s\".", code, file.getName()),
						"Invalid F3XVault file", JOptionPane.ERROR_MESSAGE);
				return;
			}
			tasks.add(task);
		}
		// The competition type is taken from the first task only.
		int type = tasks.get(0).isAlesTdTask() ? MeldeDexConstants.COMP_TYPE_ALES : tasks.get(0).isF5Jtask() ? MeldeDexConstants.COMP_TYPE_F5J
				: tasks.get(0).isF3Jtask() ? MeldeDexConstants.COMP_TYPE_F3J : MeldeDexConstants.COMP_TYPE_F3K;
		Competition competition = editor.createNewCompetition(type);
		// Without a new competition nothing is imported.
		if (competition == null)
			return;
		// Event columns: 0 is the F3XVault ID, 1 the name, 2 and 3 the start and end dates. A
		// non-numeric ID is ignored, and a blank name keeps the new competition's name.
		String[] event = rows.get(0);
		try {
			competition.setF3xvaultID(Integer.parseInt(value(event, 0)));
		} catch (NumberFormatException e) {}
		if (value(event, 1).length() > 0)
			competition.setCompetitionName(value(event, 1));
		// date gives null for text that is not a valid date.
		competition.setDate(date(value(event, 2)));
		competition.setEndDate(date(value(event, 3)));
		competition.setTaskList(tasks);

		// Pilot rows follow the two header rows; a row with a blank name is skipped.
		for (String[] row : rows.subList(2, rows.size())) {
			if (value(row, 1).length() == 0)
				continue;
			Competitor pilot = new Competitor(competition, "", "");
			pilot.setProperty("Name", value(row, 1));
			if (!competition.addCompetitor(pilot))
				continue;
			try {
				pilot.setF3xvaultID(Integer.parseInt(value(row, 0)));
			} catch (NumberFormatException e) {}
			pilot.setProperty("Class", value(row, 2));
			pilot.setProperty("Freq 1", value(row, 3));
			pilot.setTeamName(value(row, 4));
			// After the five fixed columns, each round takes a group cell, one cell per flight and
			// a penalty cell. For rounds of one and two flights, round 0 reads group 5, time 6 and
			// penalty 7, and round 1 reads group 8, times 9 and 10 and penalty 11.
			int col = 5;
			for (int round = 0; round < tasks.size(); round++) {
				String group = value(row, col++);
				// A group is read as a letter first, else as plain digits; a result that is not
				// positive leaves the pilot's group as it was.
				int groupNum = Competition.groupLetterToNumber(group);
				if (groupNum <= 0 && group.matches("\\d+"))
					groupNum = Integer.parseInt(group);
				if (groupNum > 0)
					pilot.setGroupNum(round, groupNum);
				for (int flight = 0; flight < tasks.get(round).getNumFlights(); flight++) {
					String time = value(row, col++);
					if (time.length() > 0)
						pilot.setTaskTime(round, flight, Double.parseDouble(time));
				}
				String penalty = value(row, col++);
				if (penalty.length() > 0)
					pilot.setPenalty(round, (int) Double.parseDouble(penalty));
			}
		}
		// setTaskTime does not mark results dirty, so this is done once after all the times are
		// set.
		competition.setResultsDirty();
		competition.setChangesMade(true);
		editor.fireChangeEvent();
	}

	/** The pilot named in a row of a pilot database file. */
	private static Competitor rowPilot(String[] row, List<String> header, Competition competition) {
		// A missing First or Last Name column reads as "". Without a "Last Name" column, the
		// "Name" cell is split by Competitor's "Last, First" or "First Last" rule.
		Competitor pilot = new Competitor(competition, value(row, header, "First Name"), value(row, header, "Last Name"));
		if (!header.contains("Last Name"))
			pilot.setProperty("Name", value(row, header, "Name"));
		return pilot;
	}

	/** The task of a F3XVault task code, found by coded name, else by short name. */
	private static CompetitionTask findTask(String code) {
		// Coded names are searched first, so a code that equals one task's coded name and another
		// task's short name picks the coded one.
		for (StdTask task : StdTask.values()) {
			if (code.equalsIgnoreCase(task.getCodedName()))
				return task;
		}
		for (StdTask task : StdTask.values()) {
			if (code.equalsIgnoreCase(task.getShortName()))
				return task;
		}
		return null;
	}

	/** A date as the competition keeps it ("MM-dd-yyyy"), or null if it is not one. */
	private static String date(String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
			// Non-lenient, so a month of 13 is rejected instead of rolling over into the next
			// year.
			format.setLenient(false);
			format.parse(text);
			return text;
		} catch (ParseException e) {
			return null;
		}
	}

	private static String value(String[] row, int col) {
		// A cell past the end of the row or a null cell reads as "", and others are trimmed.
		return col < row.length && row[col] != null ? row[col].trim() : "";
	}

	private static String value(String[] row, List<String> header, String key) {
		// An absent key maps to the row length, which the other overload turns into "".
		return value(row, header.indexOf(key) < 0 ? row.length : header.indexOf(key));
	}

	/** Asks for a csv, txt or xlsx file; null when cancelled. */
	static File chooseFile(String title, String approveText) {
		MeldeDex editor = MeldeDex.editor();
		// The chooser opens in the editor's current directory, and the directory the user ends in
		// becomes the new current one.
		JFileChooser fileChooser = new JFileChooser(editor.getCurrentDir());
		fileChooser.setDialogTitle(title);
		fileChooser.addChoosableFileFilter(new F3kFileFilter("csv", "Comma separated value files (.csv)"));
		fileChooser.addChoosableFileFilter(new F3kFileFilter("txt", "Text files (.txt)"));
		fileChooser.addChoosableFileFilter(new F3kFileFilter("xlsx", "Excel files (.xlsx)"));
		if (fileChooser.showDialog(editor, approveText) != JFileChooser.APPROVE_OPTION)
			return null;
		editor.setCurrentDir(fileChooser.getCurrentDirectory());
		return fileChooser.getSelectedFile();
	}

	/** The rows of a csv, tab-separated txt or xlsx file, as the extension says; null after an error message. */
	static List<String[]> readFile(File file) {
		try {
			String ext = F3kFileFilter.getExtension(file);
			if (ext.equalsIgnoreCase("xlsx"))
				return ExcelSpreadsheetReader.readAll(file);
			// Any extension other than xlsx or txt, including none, is read as comma-separated.
			char separator = ext.equalsIgnoreCase("txt") ? '\t' : ',';
			try (Reader reader = new FileReader(file);
					CSVReader csvReader = new CSVReaderBuilder(reader)
							.withCSVParser(new RFC4180ParserBuilder().withSeparator(separator).build()).build()) {
				return csvReader.readAll();
			}
		} catch (IOException | CsvException e) {
			JOptionPane.showMessageDialog(MeldeDex.editor(), String.format("Failed when trying to read file \"%s\":%n%n%s",
					file.getName(), e.getLocalizedMessage()), "Error reading data file", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/** Writes the rows as csv, tab-separated txt or xlsx, as the extension says; false after an error message. */
	static boolean writeFile(File file, String sheetName, List<String[]> rows) {
		try {
			String ext = F3kFileFilter.getExtension(file);
			if (ext.equalsIgnoreCase("xlsx")) {
				ExcelSpreadsheetWriter.writeAll(file, sheetName, rows, false);
			} else {
				// Uses the same separator choice as readFile, so a merged file keeps its format;
				// this CSVWriter quotes only the values that need it.
				try (CSVWriter writer = new CSVWriter(new FileWriter(file), ext.equalsIgnoreCase("txt") ? '\t' : ',')) {
					writer.writeAll(rows);
				}
			}
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(MeldeDex.editor(), String.format("Failed when writing data to file \"%s\": %n%n%s",
					file.getName(), e.getLocalizedMessage()), "File write error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
