package meldedex;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes rows of comma- or tab-separated values, quoting them as spreadsheets read them.
 */
public class CSVWriter extends com.opencsv.CSVWriter {

	public CSVWriter(Writer writer) {
		this(writer, DEFAULT_SEPARATOR);
	}

	public CSVWriter(Writer writer, char separator) {
		super(writer, separator, DEFAULT_QUOTE_CHARACTER, DEFAULT_ESCAPE_CHARACTER, DEFAULT_LINE_END);
	}

	/** Quotes only the values that need it. */
	@Override
	protected void writeNext(String[] line, boolean applyQuotesToAll, Appendable appendable) throws IOException {
		// Quoting is decided per value whatever the caller asks, so writeAll quotes only the
		// values that need it.
		super.writeNext(line, false, appendable);
	}

	/** Writes rows given as String[] or as List of String. */
	@SuppressWarnings("unchecked")
	public void writeLines(List<Object> lines) {
		// A row that is neither a String[] nor a List fails with a ClassCastException.
		for (Object line : lines) {
			if (line instanceof String[])
				writeNext((String[]) line);
			else
				writeNext(((List<String>) line).toArray(new String[0]));
		}
	}
}
