package meldedex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An abstraction for writing to an Excel spreadsheet using the POI library.
 */
public class ExcelSpreadsheetWriter {
	private Workbook wb;
	private int nextCol = 0;
	private int nextRow = 0;
	private Sheet currentSheet;
	private Row currentRow;
	private Font boldFont;

	/**
	 * Probes the classpath for the POI XSSF class so callers can report a missing library instead
	 * of failing on first use.
	 */
	public static boolean excelLibsAvailable() {
		try {
			Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
			return true;			
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public ExcelSpreadsheetWriter() {
		wb = new XSSFWorkbook();
	}
	
	/**
	 * Resets both cursors, so rows restart at index 0 on the new sheet. Earlier sheets stay in the
	 * workbook but can no longer be appended to.
	 */
	public void addSheet(String sheetName) {
		currentSheet = wb.createSheet(sheetName);
		nextRow = 0;
		nextCol = 0;
	}
	
	/**
	 * Starts a new row at the next row index and resets the column cursor. It fails if no sheet
	 * has been added yet.
	 */
	public void addRow() {
		currentRow = currentSheet.createRow(nextRow++);
		nextCol = 0;
	}
	
	public Cell setNextCell(String cellValue) {
		Cell c = currentRow.createCell(nextCol++);
		c.setCellValue(cellValue);
		return c;
	}
	
	public Cell setNextCell(Integer cellValue) {
		Cell c = currentRow.createCell(nextCol++);
		c.setCellValue(cellValue);
		return c;
	}
	
	public Cell setNextCell(Double cellValue) {
		Cell c = currentRow.createCell(nextCol++);
		c.setCellValue(cellValue);
		return c;
	}
	
	/**
	 * Every call creates a new CellStyle, even for identical settings. A negative alignment or
	 * border leaves that attribute unset. The bold font is created once and shared by all bold
	 * styles.
	 */
	public CellStyle configureCellStyle(Cell c, short alignment, short borderStyle, boolean useBoldFont) {
		CellStyle style = wb.createCellStyle();
		if (alignment >= 0) style.setAlignment(alignment);
		if (borderStyle >= 0) {
			style.setBorderBottom(borderStyle);
			style.setBorderLeft(borderStyle);
			style.setBorderRight(borderStyle);
			style.setBorderTop(borderStyle);
		}
		if (useBoldFont) {
			if (boldFont == null) {		
				boldFont = wb.createFont();
				boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			}
			style.setFont(boldFont);
		}
		c.setCellStyle(style);
		return style;
	}
	
	/**
	 * Only columns 0 to nextCol-1 of the last row are sized. A row shorter than earlier rows
	 * leaves the extra columns unsized.
	 */
	public void autoSizeColumns() {
		for (int i=0; i<nextCol; i++) currentSheet.autoSizeColumn(i);
	}
	
	/**
	 * The stream is closed whether or not write succeeds.
	 */
	public void saveAs(String filename) throws IOException {
	    try (FileOutputStream out = new FileOutputStream(filename)) {
	        wb.write(out);
	    }
	}
	
	public void saveAs(File file) throws IOException {
	    try (FileOutputStream out = new FileOutputStream(file)) {
	        wb.write(out);
	    }
	}
	
	
	/**
	 * Write raw text lines to a worksheet in a standard way:
	 * first row is a bold header row.  2nd and following rows are data.
	 * 
	 * @param sheetName
	 * @param data
	 */
	public void writeAll(String sheetName, List<String[]> data) {
		
		addSheet(sheetName);
		// Copies the list so that removing the header does not change the caller's list. An empty
		// list throws on remove(0).
		List<String[]> lines = new ArrayList<String[]>(data);
		
		String[] header = lines.remove(0);
		addRow();
		for (int col=0; col<header.length; col++) {
			String val = header[col] == null ? "" : header[col];
			Cell c = null;
			Double dblVal = null;
			// A header that parses as a number, such as "2017", is stored as a numeric cell. Any
			// parse failure leaves dblVal null and the text is kept.
			try { dblVal =  Double.parseDouble(val); } catch (Exception e) {}
			if (dblVal != null) {
				c = setNextCell(dblVal);
			} else {
				c = setNextCell(val);
			}
			CellStyle style = configureCellStyle(c, CellStyle.ALIGN_CENTER, CellStyle.BORDER_MEDIUM, true);
			if (val.contains("\n")) {
				style.setWrapText(true);
				// Doubles the row height for a header with a line break. Later headers share the
				// same row, so the height is set again with the same value.
				currentRow.setHeightInPoints(2*currentSheet.getDefaultRowHeightInPoints());  
				c.setCellStyle(style);
			}			
		}
		
		for (String[] line: lines) {
			addRow();
			for (int col=0; col<line.length; col++) {
				String val = line[col] == null ? "" : line[col];
				
				// assure that negative numbers without a leading minus sign are converted
				// or they will be interpreted as strings
				if (val.startsWith("(") && val.endsWith(")")) {
					try {
						Cell c = setNextCell(-1.0 * Double.parseDouble(val.substring(1, val.length()-1)));
						configureCellStyle(c, CellStyle.ALIGN_CENTER, CellStyle.BORDER_THIN, false);
						continue;  // avoid redundancy by excluding this case from code below
					} catch (NumberFormatException e) {}
				}
				
				// The remaining "if" sets the right alignment for cell contents of each column
				// Numbers are stored as numbers to allow for sorting in Excel
				Double dblVal =  null;
				try { dblVal =  Double.parseDouble(val); } catch (Exception e) {}
				if (dblVal!= null) {
					Cell c = setNextCell(dblVal);
					configureCellStyle(c, CellStyle.ALIGN_CENTER, CellStyle.BORDER_THIN, false);
				} else {
					// Stores line[col] rather than val, so a null entry goes to setCellValue as
					// null instead of as "".
					Cell c = setNextCell(line[col]);
					configureCellStyle(c, CellStyle.ALIGN_LEFT, CellStyle.BORDER_THIN, false);
				}
			}
		}
		
		autoSizeColumns();
	}
	
	
	/**
	 * Writes a sheet with a header row and data rows to a file, then optionally opens it. When POI
	 * is missing it shows a dialog, writes nothing, and returns normally.
	 */
	static void writeAll(File file, String sheetName, List<String[]> lines, boolean launchExcel) throws IOException {
		
		if (!ExcelSpreadsheetReader.excelLibsAvailable()) {
			JOptionPane.showMessageDialog(MeldeDex.editor(),
					String.format("Excel utilities are not available. Verify your install or MeldeDex version."),
					"Excel file write error", JOptionPane.ERROR_MESSAGE);		
			return;
		}
		ExcelSpreadsheetWriter xlWriter = new ExcelSpreadsheetWriter();
		xlWriter.writeAll(sheetName, lines);

		xlWriter.saveAs(file);
		if (launchExcel) {
			try {
				// Uses the Windows "start" command with an empty window title, so the file opens
				// in its associated application. On other platforms exec fails and the error is
				// swallowed.
				String[] commands = {"cmd", "/c", "start", "\"\"", file.getCanonicalPath()};
				Runtime.getRuntime().exec(commands);
			} catch (Exception e) {
				// give up trying to start Excel
			}
		}
	}
	
}
