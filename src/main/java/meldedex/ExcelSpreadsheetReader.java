package meldedex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the rows of an Excel workbook using the POI library.
 */
public class ExcelSpreadsheetReader {

	public static boolean excelLibsAvailable() {
		return ExcelSpreadsheetWriter.excelLibsAvailable();
	}

	/** The cells of the first sheet as text, a row per line; a missing row or cell reads as "". */
	public static List<String[]> readAll(File file) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		DataFormatter formatter = new DataFormatter();
		// Read from a stream: a workbook opened on the file would write itself back when closed
		try (FileInputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in)) {
			Sheet sheet = wb.getSheetAt(0);
			// getLastRowNum is the index of the last row, hence <=. Missing rows become empty
			// arrays, so row positions match the sheet.
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				// getLastCellNum is one past the last cell, and -1 for a row without cells.
				String[] line = new String[row == null ? 0 : Math.max(row.getLastCellNum(), 0)];
				for (int c = 0; c < line.length; c++)
					line[c] = formatter.formatCellValue(row.getCell(c));
				lines.add(line);
			}
		} catch (InvalidFormatException e) {
			// Format errors are passed on as IOException, the one type the callers handle.
			throw new IOException(e.getMessage(), e);
		}
		return lines;
	}
}
