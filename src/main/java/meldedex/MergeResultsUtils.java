package meldedex;

/** Placeholder. */
public class MergeResultsUtils {
	public static void mergeResults(MeldeDex editor, boolean openExisting) {
		mergeResults(editor, openExisting, false);
	}

	public static void mergeResults(MeldeDex editor, boolean openExisting, boolean teamQualifications) {
	}
}
