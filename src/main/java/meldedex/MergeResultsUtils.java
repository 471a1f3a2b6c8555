package meldedex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Tools > Merge results: tour/series and team qualifications tables, csv, tab-separated txt or
 * xlsx files that hold a row per pilot and a column per contest, headed by "Pos", "Name", the
 * contest columns and "Total". The contest columns are the ones between "Name" and "Total".
 */
public class MergeResultsUtils {

	/**
	 * Tools > Merge results into tour/series table: adds the pilots' total scores of the
	 * competition to an existing tour/series results file, or writes them to a new one.
	 */
	public static void mergeResults(MeldeDex editor, boolean openExisting) {
		mergeResults(editor, openExisting, false);
	}

	/**
	 * Adds the competition as a new contest column to an existing results file (openExisting), or
	 * writes a new file with it. The value of a pilot is the total score, or for the team
	 * qualifications table the percent of the winner. Pilots are matched by name, new ones get a
	 * row of their own; the rows are ordered by the sum of their values, best first.
	 */
	public static void mergeResults(MeldeDex editor, boolean openExisting, boolean teamQualifications) {
		Competition competition = editor.getCompetition();
		if (competition.getCompetitorCount() == 0) {
			JOptionPane.showMessageDialog(editor, "You have no competition pilots.", "No competition data",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		File file = openExisting ? PilotsDatabaseUtils.chooseFile("Select results file to merge the results into", "Merge")
				: editor.chooseFileExport("Select file name for the new results table", "Results");
		if (file == null)
			return;
		List<String[]> rows = openExisting ? PilotsDatabaseUtils.readFile(file)
				: Collections.singletonList(new String[] { "Pos", "Name", "Total" });
		if (rows == null)
			return;
		// Copied into an ArrayList because the header grows; Arrays.asList gives a list of fixed
		// size.
		List<String> header = rows.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(rows.get(0)));
		if (!header.contains("Name") || !header.contains("Total")) {
			JOptionPane.showMessageDialog(editor, String.format("File \"%s\" has no \"Name\" or \"Total\" column.",
					file.getName()), "Invalid results file", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The new contest column goes in front of "Total"; every row gets an empty cell there.
		int contestCol = header.indexOf("Total");
		// Headed by the competition name, with the date in parentheses when it is set.
		header.add(contestCol, competition.getCompetitionName()
				+ (competition.getDate() != null ? " (" + competition.getDate() + ")" : ""));
		// Total now sits one column to the right of the new contest column.
		int nameCol = header.indexOf("Name"), totalCol = contestCol + 1;
		List<String[]> table = new ArrayList<String[]>();
		for (String[] row : rows.subList(1, rows.size())) {
			// Rows are brought to the old header width, with short ones padded with null, before
			// the empty contest cell is inserted.
			List<String> cells = new ArrayList<String>(Arrays.asList(Arrays.copyOf(row, header.size() - 1)));
			cells.add(contestCol, null);
			table.add(cells.toArray(new String[0]));
		}
		for (Competitor pilot : competition.getCompetitorList()) {
			String[] pilotRow = null;
			// Matched by parsing the row's Name like a typed name; when several rows match, the
			// last one wins.
			for (String[] row : table) {
				Competitor rowPilot = new Competitor(competition, "", "");
				rowPilot.setProperty("Name", row[nameCol]);
				if (rowPilot.equals(pilot))
					pilotRow = row;
			}
			if (pilotRow == null) {
				// The other cells of a new pilot's row stay null.
				pilotRow = new String[header.size()];
				pilotRow[nameCol] = pilot.getFullName();
				table.add(pilotRow);
			}
			pilotRow[contestCol] = format(teamQualifications ? pilot.getPercent() : pilot.calculateTotalScore());
		}

		for (String[] row : table) {
			double total = 0;
			// Sums every column between Name and Total, the new contest column included; each
			// non-empty cell must parse as a number.
			for (int col = nameCol + 1; col < totalCol; col++) {
				if (row[col] != null && row[col].trim().length() > 0)
					total += Double.parseDouble(row[col]);
			}
			row[totalCol] = format(total);
		}
		// Negated for best first. List.sort is stable, so equal totals keep their order.
		table.sort(Comparator.comparingDouble((String[] row) -> -Double.parseDouble(row[totalCol])));
		int posCol = header.indexOf("Pos");
		// A file without a Pos column gets no positions.
		for (int i = 0; posCol >= 0 && i < table.size(); i++)
			table.get(i)[posCol] = String.valueOf(i + 1);
		table.add(0, header.toArray(new String[0]));
		if (PilotsDatabaseUtils.writeFile(file, "Results", table))
			JOptionPane.showMessageDialog(editor, String.format("The table of %d pilot(s) is written to \"%s\".",
					table.size() - 1, file.getName()), "Results merged", JOptionPane.INFORMATION_MESSAGE);
	}

	/** A value with one decimal and a dot, as the tables are read back. */
	private static String format(double value) {
		// Locale.US gives a dot whatever the default locale, so Double.parseDouble reads the value
		// back; e.g. 2712.345 gives "2712.3".
		return String.format(Locale.US, "%.1f", value);
	}
}
