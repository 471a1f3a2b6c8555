/*
 * Lays out and draws the competition printouts as AWT Printable objects that read the editor's
 * table models and competition data: tables of pilots, tasks, groups, totals, teams, start lists
 * and round scores, several kinds of score cards and sheets, and bib numbers. Each public method
 * builds a Printable and hands it, with a job name and an orientation, to printData, which shows
 * it in the print preview. The table prints rebuild their whole layout from the first row on every
 * print call and draw only the cells that fall on the requested page. The card and bib prints work
 * out their content directly from the page index. With a null Graphics nothing is drawn and print
 * only answers PAGE_EXISTS or NO_SUCH_PAGE. The round score prints change the round selected in
 * the times pane and its sort order while printing, and their public methods restore that state
 * afterwards.
 */
package meldedex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;

/**
 * Print data
 */
public class PrintUtils
{
    /**
     * Serif fonts shared by every printable. Drawing code switches between them with setFont, and
     * their sizes also feed the layout arithmetic. For example, the 10 point size of fontPlain10pt
     * gives the table prints an 11 point row height and an estimated character width of 5 points.
     */
    private static Font
        fontPlain12pt = new Font("Serif", Font.PLAIN, 12)
        ,fontBold12pt = new Font("Serif", Font.BOLD, 12)
        ,fontBoldUnderlined12pt = new Font("Serif", Font.BOLD, 12)
        ,fontPlain10pt = new Font("Serif", Font.PLAIN, 10)
        ,fontBold10pt = new Font("Serif", Font.BOLD, 10)
        ,fontPlain8pt = new Font("Serif", Font.PLAIN, 8)
        ,fontBold8pt = new Font("Serif", Font.BOLD, 8)
        ,fontBold6pt = new Font("Serif", Font.BOLD, 6)
        ;
    
    static {  // add underline
		// Static field initialisers and static blocks run in textual order, so
		// fontBoldUnderlined12pt already holds the plain bold 12pt font at this point. deriveFont
		// returns a new Font with the low one-pixel underline added, and that font replaces the
		// field value.
		Map<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		fontBoldUnderlined12pt = fontBoldUnderlined12pt.deriveFont(map);
    }
    
    private static Color transparentGrey = new Color(255, 255, 255, 100);
    
    
    private static PrinterJob printerJob;
    private static PageFormat format; // current page format

    
    private static void printData_OLD(final Printable printableContent)
    {
        if (MeldeDex.editor().getCompetition().getCompetitorCount() == 0)
        {
           int reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
                   "You have no pilots in your competition. Do you still want to continue printing?",
                   "No competition pilots",JOptionPane.YES_NO_OPTION);
           if (reply != JOptionPane.YES_OPTION)
               return;
        }
        if (printerJob == null)
            printerJob = PrinterJob.getPrinterJob();
            
        if (format == null)
            format = printerJob.defaultPage(new PageFormat());
        
        try
        {
            printerJob.getPrintService();
        } catch (Exception e)
        {
            JOptionPane.showMessageDialog(MeldeDex.editor(), "Unable to get Print Service. Verify that Print Service is running on your computer.",
                    "Printing Error",
                    JOptionPane.ERROR_MESSAGE);
            return; // no printer maybe
        }
        PageFormat pf = printerJob.pageDialog(format);
        if (pf == format)
            return;
        format = pf;
        Pageable myPages = new Pageable()
        {

            @Override
            public int getNumberOfPages()
            {
                int nPages = 0;
                while (nPages < 999)
                {
                    try
                    {
                        int e = printableContent.print(null,
                                format, nPages);
                        if (e == Printable.NO_SUCH_PAGE)
                            break;
                    } catch (PrinterException ex)
                    {
                    }
                    nPages++;
                }
                return nPages;
            }

            @Override
            public PageFormat getPageFormat(int pageIndex)
                    throws IndexOutOfBoundsException
            {
                return format;
            }

            @Override
            public Printable getPrintable(int pageIndex)
                    throws IndexOutOfBoundsException
            {
                return printableContent;
            }

        };

        printerJob.setPageable(myPages);
        boolean doPrint = printerJob.printDialog();
        if (doPrint)
        {
            try
            {
            	synchronized (printableContent) {
					printerJob.print();
				}	
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(MeldeDex.editor(), "Failed to print data:" + "\n\n"+ e.getLocalizedMessage(), "Print error",
                        JOptionPane.ERROR_MESSAGE);

            }
        }
    }
    
    /**
     * Pages across that the columns need by the fitting rule of the table prints: a column that
     * does not fit in the remaining width, up to the right edge, starts the next page across at x0.
     */
    private static int pagesPerRow(int[] columnWidth, float x0, float right) {
    	// Example with x0 20 and right 556: widths 100, 200 and 300 move x to 120 and then 320.
    	// Adding 300 to 320 gives 620, which exceeds 556, so the third column opens a second page
    	// across and the result is 2.
    	int pagesPerRow = 1;
    	float x = x0;
    	for (int colWidth : columnWidth) {
    		// The print loops of the pilot list, flight matrix and total scores assign columns to
    		// pages with this same test. The result therefore has to agree with them, or columns
    		// would land on pages that the NO_SUCH_PAGE check does not count.
    		if (x + colWidth > right) {
    			x = x0;
    			pagesPerRow++;
    		}
    		x += colWidth;
    	}
    	return pagesPerRow;
    }

    /**
     * Common entry point for every public print method: an optional confirmation, then the
     * preview, with the wait cursor shown around it.
     */
    private static void printData(final Printable printableContent, String jobName, OrientationRequested orientation)
    {
        // Only the competitor count is checked. For an empty competition, any answer other than
        // Yes, including closing the dialog, returns without showing a preview.
        if (MeldeDex.editor().getCompetition().getCompetitorCount() == 0)
        {  // let the user abort
           int reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
                   "You have no pilots in your competition. Do you still want to continue printing?",
                   "No competition pilots",JOptionPane.YES_NO_OPTION);
           if (reply != JOptionPane.YES_OPTION)
               return;
        }
        
        // The wait cursor is set on the editor before the preview is built. The finally block
        // restores the default cursor even when displayPrintPreview throws.
        MeldeDex.editor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
        	// The preview title joins the competition name and jobName with a hyphen. A null
        	// competition name appears as the text null, which is how Java string concatenation
        	// handles null.
        	PrintPreview.displayPrintPreview(printableContent, 
        			MeldeDex.editor().getCompetition().getCompetitionName()+"-"+jobName, orientation);
        }
        finally {
            MeldeDex.editor().setCursor(Cursor.getDefaultCursor());        	
        }
        
    }
    
    
    /**
     * Print pilot list from selected columns
     * @param printTotalColumns
     * @param nRows
     */
    public static void printPilotList(final ArrayList<Integer> printTotalColumns, final int nRows)
    {
        // Prints nRows rows of the registration table. Only the model columns listed in
        // printTotalColumns are used, in the order of that list.
        printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
	        	Graphics2D g2d = (Graphics2D) g;  
	        	int height = (int)pf.getImageableHeight();
	        	int width = (int)pf.getImageableWidth();
	        	
	        	// Translating to the imageable origin puts (0,0) at the printable corner of the
	        	// page. All later coordinates, including the margins below, are relative to that
	        	// corner.
	        	if (g != null)
	        		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	            // The layout uses estimates instead of font metrics. A 10 point font gives
	            // charWidth 5 and rowHeight (int)11.0 = 11, so the first baseline y0 is 10 + 11 =
	            // 21.
	            float fontSize = fontPlain10pt.getSize2D();
	            float charWidth = fontSize*.5f;
	            
	            int colCount = printTotalColumns.size();
	            int rowHeight = (int)(fontSize*1.1f);
	            
	            float topMargin = 10;
	            float bottomMargin = 10;
	            float y0 = topMargin + rowHeight;
	            float leftMargin = 20;
	            float rightMargin = 20;
	            float x0 = leftMargin;
	            
			    float y = y0;
			    
			    int columnWidth[] = new int[colCount];
			    boolean doubleLineHeader = false;
			    // Column widths start from the on-screen preferred widths. Any header containing a
			    // line break turns on two-line headers for the whole table. Otherwise, a header
			    // longer than width/(1.2*charWidth) characters widens its column to length*6+3.
			    // For example, an 11-character header in a 40 point column (40/6 is about 6.7)
			    // widens the column to 69 points.
			    for (int i = 0 ; i < colCount; i++) {  // find column widths
			    	int index = printTotalColumns.get(i);
			    	columnWidth[i] = (int)(1.0*MeldeDex.editor().getRegistrationPane().getTable().
			    			getColumnModel().getColumn(index).getPreferredWidth());
			    	String s = MeldeDex.editor().getRegistrationPane().getTableModel().getColumnName(index);
			    	if ( s.contains("\n")) 
			    		doubleLineHeader = true;
			    	else if (s.length() > columnWidth[i]/(1.2 * charWidth))
			    		columnWidth[i] = (int)(s.length() * 1.2 * charWidth + 3);  // space width used
			    }		   
			    // pageRow counts vertical bands of rows, and each band is split into pagesPerRow
			    // pages across. Page numbers run across a band before moving down, so with 2 pages
			    // across, page 3 is the right half of the second band.
			    int pageRow = 0;
			    /**
			     * Page encoding: (pageRow * pagesPerRow) + pageCol
			     */
			    int pageCount = 0;
			  	int pagesPerRow = pagesPerRow(columnWidth, x0, width - rightMargin);
	            
			    // The competition name is drawn only on page 0, but its space is reserved on every
			    // call. This keeps the rows of the first band at the same y whichever page is
			    // being laid out, so cell-to-page assignment does not depend on which page is
			    // requested.
			    if (MeldeDex.editor().getCompetition().getCompetitionName() != null &&
			    		MeldeDex.editor().getCompetition().getCompetitionName().length() > 0)
			    {
			    	if (page == 0) {
			    		if (g != null) {
				    		g.setFont(fontBold10pt);
				    		g.drawString(MeldeDex.editor().getCompetition().getCompetitionName(), 20, (int)y);
			    		}
			    	}
			    	y += rowHeight + 5;
			    }
			    // y1 holds the top of the previous row. The vertical separators run from y1 down
			    // to the current baseline.
			    float y1 = y - rowHeight;
			    int rowIx = 0;
				boolean header = true;
				int row0 = 0;
				// The first pass of each band is a header pass that draws column names instead of
				// row data. It then steps rowIx back, so the same row index is printed as data on
				// the next pass.
				while (rowIx < nRows) {
			    	// A band ends once y reaches the bottom margin. The row that did not fit is
			    	// retried at y0 of the next band with a fresh header, and row0 restarts the
			    	// every-third-row grouping there.
			    	if (y >= height - bottomMargin) {
			    		y = y0;
			    		y1 = y - rowHeight;
			    		pageRow++;
			    		row0 = rowIx;
					    header = true;
			    	}
					int pageCol = 0;
					float x = x0;
					for (int colIx=0; colIx<colCount; colIx++) {
						float colWidth = columnWidth[colIx];
			
						// A column that would cross the right margin starts the next page across
						// at x0. The test is the same as in pagesPerRow, so the column counts
						// agree.
						if (x+colWidth > width - rightMargin) { // next page col
							x = x0; 
							pageCol++;
						}
						pageCount = pageRow * pagesPerRow + pageCol;
						// Cells on other pages are skipped, but x and y still advance. Positions
						// therefore come out identical whichever page is being drawn.
						if  (pageCount == page) {
							if (g != null) {
								int colIndex = printTotalColumns.get(colIx);
								if (header) {
									g.setFont(fontBold10pt);
									String s = MeldeDex.editor().getRegistrationPane().getTableModel().getColumnName(colIndex);
									// In two-line mode, single-line headers move down to the
									// second line so that all names share one bottom baseline, and
									// the underline moves down one row. Only the first two parts
									// of a split name are drawn.
									if (doubleLineHeader) {
										if ( s.contains("\n")) {
											doubleLineHeader = true;
											String s1 = s.split("\n")[0];
											String s2 = s.split("\n")[1];
											g.drawString(s1, (int)(x + 0), (int)y);
											g.drawString(s2, (int)x, (int)(y+rowHeight));
										}
										else {
											g.drawString(s, (int)x, (int)y + rowHeight);
										}
										g.drawLine((int)x, (int)y + 3 + rowHeight, (int)(x + colWidth), (int)y + 3 + rowHeight);
									}
									else {
										g.drawString(s, (int)x, (int)y);
										g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
									}
								}
								else {
									g.setFont(fontPlain10pt);
									// Values are read from the registration table model by row
									// index and model column. A null value prints as an empty
									// string, and anything else prints through toString.
									Object val = MeldeDex.editor().getRegistrationPane().getTableModel().getValueAt(rowIx, colIndex);
									String s = (val != null) ?
											   val.toString() :
												   "";
									// A value keeps about colWidth/charWidth characters. A 40
									// point column holds 8, so a 10-character value prints as its
									// first (int)7.5 = 7 characters plus an ellipsis.
									if (s.length() > colWidth/charWidth) 
										s = s.substring(0, (int)(colWidth/charWidth - 0.5)) + "...";
									g.drawString(s, (int)x, (int)y);
									g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
								}
								// A separator is drawn 4 points left of every column except the
								// first one on a page. It runs from the previous row's top y1 to
								// just below the baseline, and one row deeper on a two-line
								// header.
								if (x > x0)
									if (header && doubleLineHeader)
										g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 2 + rowHeight);
									else
										g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 2);
								}
						}
						x += colWidth;
					}
					// After the header pass, y gains 2 points (plus one row for two-line headers),
					// and rowIx is decremented so that the increment below leaves it unchanged.
					// Data rows get 2 extra points after every third row of the band; with row0 0,
					// that is after rows 2, 5 and 8.
					if (header) {
						header = false;
						y += 2;
						rowIx--;
						if (doubleLineHeader)
							y += rowHeight;
					}
					else if ((rowIx + 1 - row0) >= 3 && ((rowIx + 1
							- row0) % 3  == 0))
						y += 2;
					
					y1 = y;
					y += rowHeight;
					rowIx++;
		        }
			    // pageRow now holds the last band used, so the job has (pageRow+1)*pagesPerRow
			    // pages. For example, two bands with 2 pages across give pages 0 to 3, and page 4
			    // returns NO_SUCH_PAGE. With nRows 0 the loop never runs, and only the pages of
			    // the first band exist.
			    if (page+1 > (pageRow+1)*pagesPerRow)
			    	return NO_SUCH_PAGE;

	         return PAGE_EXISTS;
	         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Pilot-List", OrientationRequested.PORTRAIT);
    }

    /**
     * Print round task list
     */
    public static void printTaskList() {
       // Prints every row of the tasks table in three fixed columns of 40, 130 and 300 points. It
       // reads model columns 0 to 2 and casts each value to String.
       printData(new Printable() {
          @Override
          synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
	        	Graphics2D g2d = (Graphics2D) g;  
	        	int height = (int)pf.getImageableHeight();
	        	
	        	if (g != null)
	        		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	            float fontSize = fontPlain10pt.getSize2D();
	            
	            int rowHeight = (int)(fontSize*1.1f);
	            
	            float topMargin = 10;
	            float bottomMargin = 10;
	            float y0 = topMargin + rowHeight;
	            float leftMargin = 10;
	            float x0 = leftMargin;
	            
			    float y = y0;
			    
			    int colCount = 3;
			    int columnWidth[] = {40, 130, 300};
			    int rowIx = 0;
			    int pageCount = 0;
		    	// Each pass of this loop lays out one page: a header line, then rows from the
		    	// current rowIx until the bottom margin. pageCount counts the passes, and only the
		    	// pass equal to page draws anything.
		    	for (;;)
		    	{
				    // Only the first page reserves room for the competition name, so later pages
				    // start their header at y0.
				    if (pageCount == 0) {
					    if (MeldeDex.editor().getCompetition().getCompetitionName() != null &&
					    		MeldeDex.editor().getCompetition().getCompetitionName().length() > 0)
					    {
					    	if (page == 0) {
					    		if (g != null) {
						    		g.setFont(fontBold10pt);
						    		String title = MeldeDex.editor().getCompetition().getCompetitionName();
						    		g.drawString(title, (int)x0, (int)y);
					    		}
					    	}
					    	y += rowHeight + 5;
					    }
				    }
				    float y1 = y - rowHeight;
					if (g != null)
						g.setFont(fontBold10pt);  // header
				    boolean header = true;
					int row0 = rowIx;
	 		    	for (; rowIx<MeldeDex.editor().getTasksPane().getTableModel().getRowCount(); rowIx++) {
				    	// When a page is full, y is reset to y0 and the loop exits without
				    	// incrementing rowIx. That row then opens the next page.
				    	if (y >= height - bottomMargin) {
				    		y = y0;
				    		break;
				    	}
						float x = x0;
						if (pageCount == page) {
							for (int colIx=0; colIx<colCount; colIx++) {
								float colWidth = columnWidth[colIx];
								String s;
								if (header) {
									s = MeldeDex.editor().getTasksPane().
											getTableModel().getColumnName(colIx);
									if (g != null)
										g.drawString(s, (int)x, (int)y);
								}
								else {
									s = (String)MeldeDex.editor().getTasksPane().
											getTableModel().getValueAt(rowIx, colIx);
									if (g != null)
										g.drawString(s, (int)x, (int)y);
								}
								x += colWidth;
							}
						}
						// The header pass switches to the plain font and steps rowIx back, so the
						// loop increment does not skip the first data row.
						if (header) {
							header = false;
							if (g != null)
								g.setFont(fontPlain10pt);
							rowIx--;
						}
						if (pageCount == page) {
							if (g != null)
								g.drawLine((int)x0, (int)y + 3, (int)x, (int)y + 3);
						}
						// The rule under each line is drawn at y+3. The 2 extra points keep the
						// next line of text clear of it.
						y += 2;
						if (pageCount == page) {
							if (g != null) {
								// Starting at x0 - 4 and adding the first two widths places
								// separators at 46 and 176 when x0 is 10, between the three
								// columns. No line is drawn after the last column.
								x = x0 - 4;
								for (int i = 0; i < 2; i++)  {  // vertical lines
									int colW = columnWidth[i];
									x += colW;
									g.drawLine((int)x, (int)y1, (int)x, (int)y + 2);
								}
							}
						}
					    y1 = y;
						y += rowHeight;
					}
			    	// After a page has been laid out, the requested page is reported as existing.
			    	// If all rows ran out before the requested page was reached, the page does not
			    	// exist. Otherwise the next pass lays out the following page.
			    	if (pageCount == page)
			    		return PAGE_EXISTS;
			    	if (rowIx >= MeldeDex.editor().getTasksPane().getTableModel().getRowCount())
			    		return NO_SUCH_PAGE;
			    	pageCount++;
				}
	        }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Task-List", OrientationRequested.PORTRAIT);
    }

	/**
	 * Print flight matrix
	 */
	public static void printFlightMatrix() {
		// Prints the groups table, all columns except the last, one line per table row. The header
		// names come from the total-scores table model at the same column index.
		printData(new Printable() {
			@Override
			synchronized public int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {
				try {
				    Graphics2D g2d = (Graphics2D) g;  
				    int height = (int)pf.getImageableHeight();
				    int width = (int)pf.getImageableWidth();
				    
				    if (g != null)
				        g2d.translate(pf.getImageableX(),
				                pf.getImageableY());  
					float fontSize = fontPlain10pt.getSize2D();
				    float charWidth = fontSize*.5f;
					// Column widths are counted in estimated 5 point characters. Each round column
					// gets 3 characters (15 points), or 4 characters (20 points) plus a two-line
					// header when the first round task has a non-empty short name. Column 0 gets
					// 17 points and column 1 gets 100 points.
					int colCount = MeldeDex.editor().getGroupsPane().getTableModel().getColumnCount() - 1;
				    int rowHeight = (int)(fontSize*1.1f);
				    float topMargin = 10;
				    float bottomMargin = 10;
				    float y0 = topMargin + rowHeight;
				    float leftMargin = 20;
				    float rightMargin = 20;
				    float x0 = leftMargin;
					float y = y0;
					boolean doubleLineHeader = false;
					int nChars = 3;
						String shortName = MeldeDex.editor().getCompetition().getRoundTask(0).getShortName();
						if (shortName != null && shortName.length() != 0) {
							nChars = 4;
							doubleLineHeader = true;
						}
					int columnWidth[] = new int[colCount];
					Arrays.fill(columnWidth, (int)(nChars * charWidth));
					columnWidth[0] = (int)(3 * charWidth) + 2;
					columnWidth[1] = (int)(20 * charWidth);
						
				    // Pages use the same numbering of bands and pages across as the pilot list.
				    int pageRow = 0;
				    /**
				     * Page encoding: (pageRow * pagesPerRow) + pageCol
				     */
				    int pageCount = 0;
				  	int pagesPerRow = pagesPerRow(columnWidth, x0, width - rightMargin);
				    
				    if (MeldeDex.editor().getCompetition().getCompetitionName() != null &&
				    		MeldeDex.editor().getCompetition().getCompetitionName().length() > 0)
				    {
				    	if (page == 0) {
				    		if (g != null) {
					    		g.setFont(fontBold10pt);
					    		g.drawString(MeldeDex.editor().getCompetition().getCompetitionName(), 20, (int)y);
				    		}
				    	}
				    	// The competition name reserves rowHeight + 8 points here, 3 more than the
				    	// other table prints.
				    	y += rowHeight + 8;
				    }
					
				    float y1 = y - rowHeight;
				    boolean header = true;
				    int rowIx = 0;
					int row0 = 0;
					while (rowIx < MeldeDex.editor().getGroupsPane().getTableModel().getRowCount()) {
				    	// When a page band is full, the row that did not fit is retried at the top
				    	// of the next band with a new header pass, and row0 restarts the
				    	// every-third-row count.
				    	if (y >= height - bottomMargin) {
				    		y = y0;
				    		y1 = y - rowHeight;
				    		pageRow++;
				    		row0 = rowIx;
						    header = true;
				    	}
						int pageCol = 0;
						float x = x0;
						for (int colIx=0; colIx<colCount; colIx++) {
							float colWidth = columnWidth[colIx];
				
							if (x+colWidth > width - rightMargin) { // next page col
								x = x0; 
								pageCol++;
							}
							pageCount = pageRow * pagesPerRow + pageCol;
							if  (pageCount == page) {
								if (g != null) {
									int colIndex = colIx;
									if (header) {
										g.setFont(fontBold10pt);
										String s = MeldeDex.editor().getTotalPane().getTableModel().getColumnName(colIndex);
										if (doubleLineHeader) {
											if ( s.contains("\n")) {
												doubleLineHeader = true;
												String s1 = s.split("\n")[0];
												String s2 = s.split("\n")[1];
												g.drawString(s1, (int)(x + 0), (int)y);
												// The second header line is drawn in 6pt. The next
												// column sets 10pt again.
												g.setFont(fontBold6pt);
												g.drawString(s2, (int)x, (int)(y+rowHeight));
											}
											else {
												g.drawString(s, (int)x, (int)y + rowHeight);
											}
											g.drawLine((int)x, (int)y + 3 + rowHeight, (int)(x + colWidth), (int)y + 3 + rowHeight);
										}
										else {
											g.drawString(s, (int)x, (int)y);
											g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
										}
									}
									else {
										g.setFont(fontPlain10pt);
										// Data cells are cast to String, print empty when null and
										// are not truncated. A rule is drawn under every third row
										// of a band, matching the extra spacing that is added
										// after those rows below.
										String s = (String)MeldeDex.editor().getGroupsPane().getTableModel().getValueAt(rowIx, colIndex);
										if (s == null)
											s = "";
										g.drawString(s, (int)x, (int)y);
										// horizontal line every third row
										if ((rowIx + 1 - row0) >= 3 && ((rowIx + 1  
												- row0) % 3  == 0))
											g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
									}
								    // Separators sit 4 points left of each column except the first
								    // on a page. They are one row deeper under a two-line header.
								    if (x > x0)
								    	if (header && doubleLineHeader)
								    		g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 2 + rowHeight);
								    	else
								    		g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 2);
								}
						}
						x += colWidth;
					}
					if (header) {
						header = false;
						y += 2;
						rowIx--;
						if (doubleLineHeader)
							y += rowHeight;
					}
					else if ((rowIx + 1 - row0) >= 3 && ((rowIx + 1 
							- row0) % 3  == 0)) {
						y += 2;
					}
					
					y1 = y;
					y += rowHeight;
					rowIx++;
			    }
					// The page count is (pageRow+1) bands times pagesPerRow pages across, as in
					// the pilot list.
					if (page+1 > (pageRow+1)*pagesPerRow)
				    	return NO_SUCH_PAGE;
       
			    return PAGE_EXISTS;
    	}
	    catch (Exception e) {
	    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
	    	return NO_SUCH_PAGE;
	    }
	}
	}, "Matrix", OrientationRequested.PORTRAIT);
	}
		
		
    /**
     * Print total scores from selected columns
     * @param printTotalColumns
     */
    public static void printTotalScores(final ArrayList<Integer> printTotalColumns)
    {
    	// The total pane is notified with the current competition before the Printable is built.
    	// The column names, widths and values read during layout therefore come from the pane
    	// after this call.
    	MeldeDex.editor().getTotalPane().dataStructureChanged(
    			MeldeDex.editor().getCompetition());
       printData(new Printable() {
			
          @Override
          synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
	        	Graphics2D g2d = (Graphics2D) g;  
	        	int height = (int)pf.getImageableHeight();
	        	int width = (int)pf.getImageableWidth();
	        	
	        	if (g != null)
	        		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	            float fontSize = fontPlain10pt.getSize2D();
	            float charWidth = fontSize*.5f;
	            
	            int colCount = printTotalColumns.size();
	            int rowHeight = (int)(fontSize*1.1f);
	            
	            float topMargin = 10;
	            float bottomMargin = 10;
	            float y0 = topMargin + rowHeight;
	            float leftMargin = 20;
	            float rightMargin = 20;
	            float x0 = leftMargin;
	            
			    float y = y0;
			    
			    int columnWidth[] = new int[colCount];
			    boolean doubleLineHeader = false;
			    for (int i = 0 ; i < colCount; i++) {  // find column widths
			    	int index = printTotalColumns.get(i);
			    	// Columns are 70 percent of their preferred on-screen widths, with no widening
			    	// for long headers. A line break in any selected header makes the whole header
			    	// two lines high.
			    	columnWidth[i] = (int)(.7*MeldeDex.editor().getTotalPane().getTable().
			    			getColumnModel().getColumn(index).getPreferredWidth());
			    	String s = MeldeDex.editor().getTotalPane().getTableModel().getColumnName(index);
			    	if ( s.contains("\n"))  // give extra line for printing
			    		doubleLineHeader = true;
			    }		   
			    int pageRow = 0;
			    /**
			     * Page encoding: (pageRow * pagesPerRow) + pageCol
			     */
			    int pageCount = 0;
			  	int pagesPerRow = pagesPerRow(columnWidth, x0, width - rightMargin);
			    
			    if (MeldeDex.editor().getCompetition().getCompetitionName() != null &&
			    		MeldeDex.editor().getCompetition().getCompetitionName().length() > 0)
			    {
			    	if (page == 0) {
			    		if (g != null) {
				    		g.setFont(fontBold10pt);
				    		g.drawString(MeldeDex.editor().getCompetition().getCompetitionName(), 20, (int)y);
			    		}
			    	}
			    	y += rowHeight + 5;
			    }
			    float y1 = y - rowHeight;
			    boolean header = true;
			    int rowIx = 0;
				int row0 = 0;
				while (rowIx < MeldeDex.editor().getTotalPane().getTableModel().getRowCount()) {
			    	if (y >= height - bottomMargin) {
			    		y = y0;
			    		y1=  y - rowHeight;
			    		pageRow++;
			    		row0 = rowIx;
					    header = true;
			    	}
					int pageCol = 0;
					float x = x0;
					for (int colIx=0; colIx<colCount; colIx++) {
						float colWidth = columnWidth[colIx];
			
						if (x+colWidth > width - rightMargin) { // next page col
							x = x0; 
							pageCol++;
						}
						pageCount = pageRow * pagesPerRow + pageCol;
						if  (pageCount == page) {
							if (g != null) {
								int colIndex = printTotalColumns.get(colIx);
								if (header) {
									g.setFont(fontBold10pt);
									String s = MeldeDex.editor().getTotalPane().getTableModel().getColumnName(colIndex);
									if (doubleLineHeader) {
										if ( s.contains("\n")) {
											doubleLineHeader = true;
											String s1 = s.split("\n")[0];
											String s2 = s.split("\n")[1];
											g.drawString(s1, (int)(x + 0), (int)y);
											g.drawString(s2, (int)x, (int)(y+rowHeight));
										}
										else {
											g.drawString(s, (int)x, (int)y + rowHeight);
										}
										g.drawLine((int)x, (int)y + 3 + rowHeight, (int)(x + colWidth), (int)y + 3 + rowHeight);
									}
									else {
										g.drawString(s, (int)x, (int)y);
										g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
									}
								}
								else {
									g.setFont(fontPlain10pt);
									// Cell values must be Strings; a null value prints as empty.
									String s = (String)MeldeDex.editor().getTotalPane().getTableModel().getValueAt(rowIx, colIndex);
									if (s == null)
										s = "";
									// A value wrapped in parentheses is printed without them and
									// crossed by a diagonal line. The line runs from 6 points
									// above the baseline at the left edge down to the baseline, 22
									// points short of the column's right edge. For example, (812)
									// prints as 812 struck through.
									if (s.startsWith("(") && s.endsWith(")")) {
										s = s.substring(1, s.length() - 1);
										g.drawLine((int)x, (int)y - 6, (int)(x + colWidth - 22), (int)y);  // Drop                                  
									}                                                   
									// Truncation is applied after the parentheses are removed,
									// keeping about colWidth/charWidth characters plus an
									// ellipsis.
									if (s.length() > colWidth/charWidth) 
										s = s.substring(0, (int)(colWidth/charWidth - 0.5)) + "...";
									g.drawString(s, (int)x, (int)y);
									// The rule under every third row of a band is drawn cell by
									// cell, matching the 2 points of extra spacing added after
									// those rows further down.
									if ((rowIx + 1 - row0) >= 3 && ((rowIx + 1 
											- row0) % 3  == 0))
										g.drawLine((int)x, (int)y + 3, (int)(x + colWidth), (int)y + 3);
								}
								if (x > x0)
									if (header && doubleLineHeader)
										g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 2 + rowHeight);
									else
										g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 2);
								}
						}
						x += colWidth;
					}
					if (header) {
						header = false;
						y += 2;
						rowIx--;
						if (doubleLineHeader)
							y += rowHeight;
					}
					else if ((rowIx + 1 - row0) >= 3 && ((rowIx + 1 
							- row0) % 3  == 0)) {
						y += 2;
					}
					
					y1 = y;
					y += rowHeight;
					rowIx++;
		        }
			    // The job has (pageRow+1)*pagesPerRow pages, and any page index beyond them gets
			    // NO_SUCH_PAGE.
			    if (page+1 > (pageRow+1)*pagesPerRow)
			    	return NO_SUCH_PAGE;

	         return PAGE_EXISTS;
	      }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Total-Scores", OrientationRequested.LANDSCAPE);
    }

    /**
     * Print Team Scores
     */
    public static void printTeamScores()
    {
       // Prints the teams table in five columns whose widths are given in estimated characters: 4,
       // 40, 25, 11 and 11 characters of 5 points, that is 20, 200, 125, 55 and 55 points. A row
       // with a value in column 0 starts a new team and gets a rule above it.
       printData(new Printable() {
    	   
          @Override
          synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
	        	float fontSize = fontPlain10pt.getSize2D();
	            float charWidth = fontSize*.5f;
	            
	            int colCount = 5;
	            int rowHeight = (int)(fontSize*1.1f);
	            
	            float topMargin = 10;
	            float bottomMargin = 10;
	            float y0 = topMargin + rowHeight;
	            float leftMargin = 10;
	            
	        	Graphics2D g2d = (Graphics2D) g;  
	        	int height = (int)pf.getImageableHeight();
	        	
	        	if (g != null)
	        		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	            float x0 = leftMargin;
			    
			    float y = y0;
			    
			    int[] columnWidthChars = {4, 40, 25, 11, 11};
			    
			    int rowIx = 0;
			    int pageCount = 0;
		    	// One pass of this loop lays out one page, using the same scheme as the task list.
		    	// Only the first page reserves room for the title.
		    	for (;;)
		    	{
				    if (pageCount == 0) {
					    if (MeldeDex.editor().getCompetition().getCompetitionName() != null &&
					    		MeldeDex.editor().getCompetition().getCompetitionName().length() > 0)
					    {
					    	if (page == 0) {
					    		if (g != null) {
						    		g.setFont(fontBold10pt);
						    		// The title adds a fixed suffix to the competition name and is
						    		// drawn only on page 0.
						    		String title = String.format("%s - Team Scores",
						    				MeldeDex.editor().getCompetition().getCompetitionName());
						    		g.drawString(title, (int)x0, (int)y);
					    		}
					    	}
					    	y += rowHeight + 5;
					    }
				    }
				    float y1 = y - rowHeight;
					if (g != null)
						g.setFont(fontBold10pt);  // header
					boolean header = true;
					int row0 = rowIx;
	 		    	for (; rowIx<MeldeDex.editor().getTeamsPane().getTableModel().getRowCount(); rowIx++) {
				    	if (y >= height - bottomMargin) {
				    		y = y0;
				    		break;
				    	}

				    	float x = x0;
						boolean newTeamStarted = false;
						if (pageCount == page) {
							for (int colIx=0; colIx<colCount; colIx++) {
								float colWidth = charWidth * columnWidthChars[colIx];

								String s;
								if (header) {
									s = MeldeDex.editor().getTeamsPane().
											getTableModel().getColumnName(colIx);
									if (g != null)
										g.drawString(s, (int)x, (int)y);
								}
								else {
									Object val = MeldeDex.editor().getTeamsPane().
											getTableModel().getValueAt(rowIx, colIx);
									// A null cell leaves its column blank. Other values are
									// converted with String.valueOf and cut to about
									// colWidth/charWidth characters. The 20 point first column
									// keeps 4, so a 6-character value prints as 3 characters plus
									// an ellipsis.
									if (val != null) {
										s = String.valueOf(val);
										if (s.length() > colWidth/charWidth) 
											s = s.substring(0, (int)(colWidth/charWidth - 0.5)) + "...";
										if (g != null)
										    g.drawString(s, (int)x, (int)y);
									}
									// A non-null value in column 0 marks the first row of a team.
									if (colIx == 0 && val != null)
										newTeamStarted = true;
								}
								x += colWidth;
							}
						}
						// The header pass adds 4 points and steps rowIx back. For the first row of
						// a team, the rule is drawn one row height above the baseline, between it
						// and the previous row, and 2 extra points are added below.
						if (header) {
							header = false;
							if (g != null) {
								g.setFont(fontPlain10pt);
							}
							y += 4;
							rowIx--;
						}
						else if (newTeamStarted) {
							if (pageCount == page) {
								if (g != null)
									g.drawLine((int)x0 - 2, (int)y - rowHeight, (int)x,(int)y - rowHeight);
							}
							y += 2;
							newTeamStarted = false;
						}

						if (pageCount == page) {
							if (g != null) {
								x = x0 - 4;
								// Separators follow every column, including the last, at x0 - 4
								// plus the running width: 26, 226, 351, 406 and 461 when x0 is 10.
								for (Integer i: columnWidthChars) {  // vertical lines
									x += (int)(i*charWidth);
									g.drawLine((int)x, (int)y1, (int)x, (int)y + 2);
								}
					    		g.setColor(Color.BLACK);
							}
						}
						y1 = y;
						y += rowHeight;
					}
			    	// A page is returned once it has been laid out. The job ends with NO_SUCH_PAGE
			    	// when the rows run out before the requested page.
			    	if (pageCount == page)
		 		    	return PAGE_EXISTS;
			    	if (rowIx >= MeldeDex.editor().getTeamsPane().getTableModel().getRowCount())
			    		return NO_SUCH_PAGE;
			    	pageCount++;
				}
	      }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
       }
    }, "Team-Scores", OrientationRequested.PORTRAIT);
    }
    
    /**
     * Print competition score cards
     *
     * @param cardsPerPage: 8, 6, 4 or 2
     */
    public static void printScoreCards(final int cardsPerPage)
    {
       // Prints one card per competitor per round, cardsPerPage cards to a page. Slots without a
       // competitor get a blank card with a Pilot: line to fill in.
       printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		 
	        	int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
	        	// Competitors are taken in batches of cardsPerPage, and each batch gets one page
	        	// per round. For example, 10 competitors, 4 cards and 3 rounds give ceil(2.5) = 3
	        	// batches and 9 pages. With no competitors, one page of blank cards per round is
	        	// printed.
	        	int pageCount = (int)Math.ceil(MeldeDex.editor().getCompetition().getCompetitorCount()/(double)cardsPerPage) * roundCount;
	        	if (MeldeDex.editor().getCompetition().getCompetitorCount() == 0)
					pageCount = roundCount;
	        	if (page >= pageCount)
	        		return NO_SUCH_PAGE;
	        	     			
	    		int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Graphics2D g2d = (Graphics2D) g;
	    		if (g != null)
	    			g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  

	    		int rowHeight = (int)(fontPlain12pt.getSize2D() * 1.2f);
	
	    		// Cards form two columns of cardsPerPage/2 rows. The exception is 2 cards per
	    		// page, which form one column of two rows. Each card's size is the imageable area
	    		// divided by that grid.
	    		int nCols = 2;
	    		int nRows = cardsPerPage/2;
	    		if (cardsPerPage == 2) {
	    			nCols = 1;
	    			nRows = 2;
	    		}
	    		int cardWidth = width/nCols;
	    		int cardHeight = height/nRows ;
	    		// The round changes fastest from page to page. In the example above, page 4 is
	    		// round index 1 of batch 1, whose cards show competitors 4 to 7. Indexes past the
	    		// last competitor become -1, which produces blank cards.
	    		int roundIx = page % (roundCount);
	    		for (int card = 0; card < cardsPerPage; card++) {
	    			int compIx = cardsPerPage*(page/(roundCount)) + card;
	    			if (compIx >= MeldeDex.editor().getCompetition().getCompetitorCount())
	    				compIx = -1;
	    			
	    			// xOffset is always 0, so the second column comes from this transform.
	    			// Translating to the far corner and rotating by pi maps a point (x, y) to (W -
	    			// x, H - y). Cards from cardsPerPage/2 onwards therefore reuse rows 0, 1 and
	    			// so on, but land upside down in the right-hand column, starting at the
	    			// bottom. The transform stays in effect for the rest of the page.
	    			if (card == cardsPerPage/2 && cardsPerPage > 2) {  // rotate lower cards
	    				if (g != null)
	    					g2d.translate(cardWidth * nCols, cardHeight * nRows);
	    				if (g != null)
	    				    g2d.rotate(Math.PI);
	    			}
	    			
	    			// The row index repeats for each half of the cards; with 8 cards, rows 0 to 3
	    			// are used twice.
	    			int row = card % nRows;
	    		    int xOffset = 0;
	    	    	int yOffset = row * cardHeight;
	    	    	if (g != null) {
	    	    		g.drawRect(xOffset + 1, yOffset + 4, cardWidth - 5, cardHeight - 8);
	
	    	    	}

	    	    	xOffset += 20; // margin
					// yShift moves the card content down on tall cards. With an imageable height
					// of 720, 8 cards give cardHeight 180 and yShift 1, while 4 cards give
					// cardHeight 360 and yShift 37. On short cards yShift is negative and is not
					// applied to yOffset.
					int yShift = cardHeight/5 - 35;
					yOffset += (yShift > 0) ? yShift : 0;  // allow room at top
	    	    	String compName = MeldeDex.editor().getCompetition().getCompetitionName();
	    	    	String name;
	    	    	float fontSize = fontPlain8pt.getSize2D();
					if (compName == null)
						compName = "";
					else if (compName.length()*fontSize > 2.0*(cardWidth)/1.1) {
						int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
						compName = compName.substring(0, nChars) + "...";
					}
					
					// When the competitor index is -1, this padded Pilot: line is kept and
					// underlined, leaving room to write the name by hand.
					name = String.format("Pilot:                                                    ");
	    	    	String groupString = "";
					if (compIx >= 0) {
						name = MeldeDex.editor().getCompetition().getCompetitor(compIx).getFullName();
						int group = MeldeDex.editor().getCompetition().getCompetitor(compIx).getGroupNum(roundIx);
						groupString = "" + group;
						// With letter group names, group number 1 maps to index 0 of
						// Competition.groupLetters.
						if (MeldeDex.editor().getCompetition().useLetterGroupNames()) 
							groupString = Competition.groupLetters.get(
									(group - 1));
					}
	    	    	String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
	    	    	String[] textTips = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getScoreCardTextTips();      			
	    			if (g != null) {
			    		g.setFont(fontBold8pt);
		    			g.setColor(Color.GRAY);
		    			// Subtracting the shift keeps the competition name at the top edge of the
		    			// card while the rest of the content moves down.
		    			g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));	 
	    				g.setColor(Color.BLACK);
	    		   		g.setFont(fontBoldUnderlined12pt); 
			    		g.drawString(name, xOffset + cardWidth / 10, yOffset+15 + rowHeight*1);	
			    		g.setFont(fontBold12pt); 
	    				g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20+ rowHeight*2);	    			
	    				g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20+ rowHeight*2);	    			
			    		g.setFont(fontPlain8pt);	    			
						fontSize = fontPlain8pt.getSize2D();
						if (task.length()*fontSize > 2.0*(cardWidth)/1.1) {
							int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
							task = task.substring(0, nChars) + "...";
						}
	    	    		g.drawString(task, xOffset + cardWidth / 10, yOffset + 20+ rowHeight*3);	    			
	    			}
	    			// Score cells default to two rows of four, each a fifth of the card wide and a
	    			// sixth of its height minus 3 high. The isF3Jtask test is not an else of the
	    			// isAlesTdTask test, so when both are true the card keeps the isAlesTdTask
	    			// height with the isF3Jtask width. isF5Jtask gives rows of three, each a
	    			// quarter of the card wide. Otherwise, more than 8 text tips give rows of five
	    			// at 80 percent of the width.
	    			int nCellsInRow = 4;
	    			int cellWidth = cardWidth/5;
	    			int cellHeight = cardHeight/6 - 3;
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isAlesTdTask()) {
	    				cellWidth = cardWidth/3;
	    				cellHeight = cardHeight/3 - 3;
	    				nCellsInRow = 2;
	    			}
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isF3Jtask()) {
	    				cellWidth = cardWidth/3;
	    				nCellsInRow = 2;
	    			}
	    			else if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isF5Jtask()) {
	    				cellWidth = cardWidth/4;
	    				nCellsInRow = 3;
	    			}
	    			else if (textTips != null && textTips.length > 8) {
	    				cellWidth *= .8;
	    				nCellsInRow = 5;
	    			}
					int xr = xOffset + cardWidth / 10;
				    int yr = yOffset + rowHeight*5 - cellHeight - 3;
				    // At most two rows of cells are drawn, and never more cells than there are
				    // text tips when tips exist. Each tip is printed in grey in the top left of
				    // its cell. The first row of cells starts at yOffset + 5*rowHeight - 3, which
				    // is 67 points below yOffset with the 14 point row height.
				    for (int c = 0; c < nCellsInRow * 2 && (textTips == null || c < textTips.length) ; c++) {
				    	if (c % nCellsInRow == 0) {
				    		xr = xOffset + cardWidth / 10;
				    		yr += cellHeight;
				    	}
	    				if (g != null) {
				    		g.drawRect(xr, yr,
				    			cellWidth, cellHeight);
				    		if (textTips != null) {
					    		g.setFont(fontPlain8pt);
				    			g.setColor(Color.GRAY);
				    			g.drawString(textTips[c], xr + 1, yr + 8);	 
			    				g.setColor(Color.BLACK);
				    		}
	    				}
	    				xr += cellWidth;   				
	    			}
				    
	    			// The penalty line sits one row below the last row of cells and is left out
	    			// for isAlesTdTask rounds. When yShift is positive, the signature lines land
	    			// 15 points above the card bottom, because yOffset already includes the shift.
	    			if (g != null && !MeldeDex.editor().getCompetition().getRoundTask(roundIx).isAlesTdTask()) {
		    	    	g.setFont(fontBold12pt);    		    			    	
		    	    	g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cellHeight + rowHeight + 8);
	    			}
	    	    	if (g != null) {
	    		    	g.setFont(fontBold12pt);    		    			    	
	    		    	g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	    		    	g.drawString("Timer:_______", xOffset + cardWidth /2 + 5, yOffset + cardHeight - 15 - yShift);
	    	    	}
	    		}
	    		return PAGE_EXISTS;
	         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Score-Cards", OrientationRequested.PORTRAIT);
    }
    
    /**
     * Print competition score cards for selected pilots
     *
     * @param cardsPerPage: 8, 6, 4 or 2
     */
    public static void printScoreCardsSelectedPilot(final List<Competitor> selPilots, final int cardsPerPage)
    {
       // Prints every round's card for each selected pilot, cardsPerPage rounds to a page. Each
       // pilot starts on a new page.
       printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		 
	        	int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
	        	// Example: 10 rounds and 4 cards give 3 pages per pilot. Page 5 is pilot 1's third
	        	// page; it holds rounds 8 and 9 and stops at the third card, which would be round
	        	// 10.
	        	int pageCountPerPilot = (int)Math.ceil(roundCount/(double)cardsPerPage);
	        	int pageCount = selPilots.size() * pageCountPerPilot;
	
	        	if (page >= pageCount)
	        		return NO_SUCH_PAGE;
		    	
		    	int pilotIndex = page/pageCountPerPilot;
	    		
	    		int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Graphics2D g2d = (Graphics2D) g;
	    		if (g != null)
	    			g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	    		int rowHeight = (int)(fontPlain12pt.getSize2D() * 1.2f);
	    		
	
	    		int nCols = 2;
	    		int nRows = cardsPerPage/2;
	    		if (cardsPerPage == 2) {
	    			nCols = 1;
	    			nRows = 2;
	    		}
	    		int cardWidth = width/nCols;
	    		int cardHeight = height/nRows ;
	    		for (int card = 0; card < cardsPerPage; card++) {
	    			int roundIx = (page - pilotIndex * pageCountPerPilot) * cardsPerPage + card;
	    			// Returning here ends the page after the pilot's last round, keeping the cards
	    			// already drawn.
	    			if (roundIx >= MeldeDex.editor().getCompetition().getNumberOfRounds())
	    				return PAGE_EXISTS;
	    			if (card == cardsPerPage/2 && cardsPerPage > 2) {  // rotate lower cards
	    				if (g != null)
	    					g2d.translate(cardWidth * nCols, cardHeight * nRows);
	    				if (g != null)
	    				    g2d.rotate(Math.PI);
	    			}
	    			
	    			int row = card % nRows;
	    		    int xOffset = 0;
	    	    	int yOffset = row * cardHeight;
	    	    	if (g != null) {
	    	    		g.drawRect(xOffset + 1, yOffset + 4, cardWidth - 5, cardHeight - 8);
	
	    	    	}
	    	    	xOffset += 20; // margin
					int yShift = cardHeight/5 - 35;
					yOffset += (yShift > 0) ? yShift : 0;  // allow room at top
					String compName = MeldeDex.editor().getCompetition().getCompetitionName();
	    	    	String name ;
	    	    	float fontSize = fontPlain8pt.getSize2D();
					if (compName == null)
						compName = "";
					else if (compName.length()*fontSize > 2.0*(cardWidth)/1.1) {
						int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
						compName = compName.substring(0, nChars) + "...";
					}
					
					name = selPilots.get(pilotIndex).getFullName();
	    	    	         			
	    			
	    			int group = selPilots.get(pilotIndex).getGroupNum(roundIx);
					// The group label comes from the competition's own formatting of the pilot's
					// group number in that round.
					String groupString = MeldeDex.editor().getCompetition().formatGroupNumberAsString(group);
	    	    	String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
	    	    	String[] textTips = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getScoreCardTextTips();      			
	    			if (g != null) {
			    		g.setFont(fontBold8pt);
		    			g.setColor(Color.GRAY);
		    			g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));	 
	    				g.setColor(Color.BLACK);
	    		   		g.setFont(fontBoldUnderlined12pt); 
			    		g.drawString(name, xOffset + cardWidth / 10, yOffset+15 + rowHeight*1);	
			    		g.setFont(fontBold12pt); 
	    				g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20+ rowHeight*2);	    			
	    				g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20+ rowHeight*2);	    			
			    		g.setFont(fontPlain8pt);	    			
						fontSize = fontPlain8pt.getSize2D();
						if (task.length()*fontSize > 2.0*(cardWidth)/1.1) {
							int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
							task = task.substring(0, nChars) + "...";
						}
	    	    		g.drawString(task, xOffset + cardWidth / 10, yOffset + 20+ rowHeight*3);	    			
	    			}
	    			int nCellsInRow = 4;
	    			int cellWidth = cardWidth/5;
	    			int cellHeight = cardHeight/6 - 3;
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isAlesTdTask()) {
	    				cellWidth = cardWidth/3;
	    				cellHeight = cardHeight/3 - 3;
	    				nCellsInRow = 2;
	    			}
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isF3Jtask()) {
	    				cellWidth = cardWidth/3;
	    				nCellsInRow = 2;
	    			}
	    			else if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isF5Jtask()) {
	    				cellWidth = cardWidth/4;
	    				nCellsInRow = 3;
	    			}
	    			else if (textTips != null && textTips.length > 8) {
	    				cellWidth *= .8;
	    				nCellsInRow = 5;
	    			}
	
					int xr = xOffset + cardWidth / 10;
				    int yr = yOffset + rowHeight*5 - cellHeight - 3;
				    for (int c = 0; c < nCellsInRow * 2 && (textTips == null || c < textTips.length) ; c++) {
				    	if (c % nCellsInRow == 0) {
				    		xr = xOffset + cardWidth / 10;
				    		yr += cellHeight;
				    	}
	    				if (g != null) {
				    		g.drawRect(xr, yr,
				    			cellWidth, cellHeight);
				    		if (textTips != null) {
					    		g.setFont(fontPlain8pt);
				    			g.setColor(Color.GRAY);
				    			g.drawString(textTips[c], xr + 1, yr + 8);	 
			    				g.setColor(Color.BLACK);
				    		}
	    				}
	    				xr += cellWidth;   				
	    			}
				    
	    			if (g != null && !MeldeDex.editor().getCompetition().getRoundTask(roundIx).isAlesTdTask()) {
		    	    	g.setFont(fontBold12pt);    		    			    	
		    	    	
		    	    	// The penalty line here is placed a sixth of the card height below the
		    	    	// last row of cells, plus one text row and 5 points.
		    	    	g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
	    			}
	    	    	if (g != null) {
	    		    	g.setFont(fontBold12pt);    		    			    	
	    		    	g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	    		    	g.drawString("Timer:_______", xOffset + cardWidth /2 + 5,  yOffset + cardHeight - 15 - yShift);
	    	    	}
	    		}
	    		return PAGE_EXISTS;
	         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Score-Cards", OrientationRequested.PORTRAIT);
    }
    
    /**
     * Print competition score cards for selected pilots and round task
     *
     * @param cardsPerPage: 8, 6, 4 or 2
     */
    public static void printScoreCardsSelectedPilotTaskGroup(final List<Competitor> selPilots, 
    		final int roundIndex, final List<Integer> groupList, final int cardsPerPage)
    {
       // Prints one card per selected pilot for the single round roundIndex. groupList supplies
       // each pilot's group at the same list index as selPilots.
       printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		int nCards = selPilots.size();
        		// Pages hold consecutive pilots. With 10 pilots and 4 cards there are 3 pages;
        		// page 2 starts at pilot 8 and returns after two cards.
        		int pageCount = (int)Math.ceil(nCards/(double)cardsPerPage);
        		
	        	if (page >= pageCount)
	        		return NO_SUCH_PAGE;
	        	
	        	int pilotIndex = page*cardsPerPage;
	        	     			
	    		int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Graphics2D g2d = (Graphics2D) g;
	    		if (g != null)
	    			g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
				
	    		int rowHeight = (int)(fontPlain12pt.getSize2D() * 1.2f);
	
	    		int nCols = 2;
	    		int nRows = cardsPerPage/2;
	    		if (cardsPerPage == 2) {
	    			nCols = 1;
	    			nRows = 2;
	    		}
	    		int cardWidth = width/nCols;
	    		int cardHeight = height/nRows ;
	    		for (int card = 0; card < cardsPerPage; card++) {
	    			// The check comes before any drawing for the card, so the last page ends right
	    			// after its last pilot.
	    			if (pilotIndex >= selPilots.size())
	    				return PAGE_EXISTS;
	    			
	    			if (card == cardsPerPage/2 && cardsPerPage > 2) {  // rotate lower cards
	    				if (g != null)
	    					g2d.translate(cardWidth * nCols, cardHeight * nRows);
	    				if (g != null)
	    				    g2d.rotate(Math.PI);
	    			}
	    			
	    			int row = card % nRows;
	    		    int xOffset = 0;
	    	    	int yOffset = row * cardHeight;
	    	    	if (g != null) {
	    	    		g.drawRect(xOffset + 1, yOffset + 4, cardWidth - 5, cardHeight - 8);
	
	    	    	}
	    	    	xOffset += 20; // margin
					int yShift = cardHeight/5 - 35;
					yOffset += (yShift > 0) ? yShift : 0;  // allow room at top
					String compName = MeldeDex.editor().getCompetition().getCompetitionName();
	    	    	String name ;
	    	    	float fontSize = fontPlain8pt.getSize2D();
					if (compName == null)
						compName = "";
					else if (compName.length()*fontSize > 2.0*(cardWidth)/1.1) {
						int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
						compName = compName.substring(0, nChars) + "...";
					}
					
					name = selPilots.get(pilotIndex).getFullName();
	    	    	         			
	    			
					// groupList must have an entry at every index used for selPilots.
					int group = groupList.get(pilotIndex);
					String groupString = MeldeDex.editor().getCompetition().formatGroupNumberAsString(group);
					String task = MeldeDex.editor().getCompetition().getRoundTask(roundIndex).getDescription();
					String[] textTips = MeldeDex.editor().getCompetition().getRoundTask(roundIndex).getScoreCardTextTips();      			
	    			if (g != null) {
			    		g.setFont(fontBold8pt);
		    			g.setColor(Color.GRAY);
		    			g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));	 
	    				g.setColor(Color.BLACK);
	    		   		g.setFont(fontBoldUnderlined12pt); 
			    		g.drawString(name, xOffset + cardWidth / 10, yOffset+15 + rowHeight*1);	
			    		g.setFont(fontBold12pt); 
	    				g.drawString("Round:  " + (roundIndex + 1), xOffset + cardWidth / 10, yOffset + 20+ rowHeight*2);	    			
	    				g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20+ rowHeight*2);	    			
			    		g.setFont(fontPlain8pt);	    			
						fontSize = fontPlain8pt.getSize2D();
						if (task.length()*fontSize > 2.0*(cardWidth)/1.1) {
							int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
							task = task.substring(0, nChars) + "...";
						}
	    	    		g.drawString(task, xOffset + cardWidth / 10, yOffset + 20+ rowHeight*3);	    			
	    			}
	    			int nCellsInRow = 4;
	    			int cellWidth = cardWidth/5;
	    			int cellHeight = cardHeight/6 - 3;
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIndex).isAlesTdTask()) {
	    				cellWidth = cardWidth/3;
	    				cellHeight = cardHeight/3 - 3;
	    				nCellsInRow = 2;
	    			}
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIndex).isF3Jtask()) {
	    				cellWidth = cardWidth/3;
	    				nCellsInRow = 2;
	    			}
	    			else if (MeldeDex.editor().getCompetition().getRoundTask(roundIndex).isF5Jtask()) {
	    				cellWidth = cardWidth/4;
	    				nCellsInRow = 3;
	    			}
	    			else if (textTips != null && textTips.length > 8) {
	    				cellWidth *= .8;
	    				nCellsInRow = 5;
	    			}
	
					int xr = xOffset + cardWidth / 10;
				    int yr = yOffset + rowHeight*5 - cellHeight - 3;
				    for (int c = 0; c < nCellsInRow * 2 && (textTips == null || c < textTips.length) ; c++) {
				    	if (c % nCellsInRow == 0) {
				    		xr = xOffset + cardWidth / 10;
				    		yr += cellHeight;
				    	}
	    				if (g != null) {
				    		g.drawRect(xr, yr,
				    			cellWidth, cellHeight);
				    		if (textTips != null) {
					    		g.setFont(fontPlain8pt);
				    			g.setColor(Color.GRAY);
				    			g.drawString(textTips[c], xr + 1, yr + 8);	 
			    				g.setColor(Color.BLACK);
				    		}
	    				}
	    				xr += cellWidth;   				
	    			}
				    
	    			if (g != null && !MeldeDex.editor().getCompetition().getRoundTask(roundIndex).isAlesTdTask()) {
		    	    	g.setFont(fontBold12pt);    		    			    	
		    	    	g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
	    			}
	    	    	if (g != null) {
	    		    	g.setFont(fontBold12pt);    		    			    	
	    		    	g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	    		    	g.drawString("Timer:_______", xOffset + cardWidth /2 + 5,  yOffset + cardHeight - 15 - yShift);
	    	    	}
	    		
	    			// pilotIndex advances with each card, so the next card shows the next pilot.
	    			pilotIndex++;  // after pilot
	    		}
	    		return PAGE_EXISTS;
	         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Score-Cards", OrientationRequested.PORTRAIT);
    }
    
    /**
     * Print all round score sheets for selected pilot
     *
     */
    public static void printScoreSheetsSelectedPilot(final List<Competitor> selPilots)
    {
    	final int cardsPerPage = 14;  // two columns, seven rows
       printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		 
	        	int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
	        	// Each pilot gets ceil(rounds/14) pages. For example, 20 rounds give 2 pages per
	        	// pilot, holding rounds 0 to 13 and 14 to 19.
	        	int pageCountPerPilot = (int)Math.ceil(roundCount/(double)cardsPerPage);
	        	int pageCount = selPilots.size() * pageCountPerPilot;
	
	        	if (page >= pageCount)
	        		return NO_SUCH_PAGE;
		    	
		    	int pilotIndex = page/pageCountPerPilot;
	    		
	    		int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Graphics2D g2d = (Graphics2D) g;
	    		if (g != null)
	    			g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	    		int rowHeight = (int)(fontPlain12pt.getSize2D() * 1.2f);
	    		
	    		int nCols = 2;
	    		int nRows = cardsPerPage/2;
	    		// The header band is one 14 point text row plus 15 points, 29 points in all. The
	    		// seven card rows share the height left below it.
	    		int pageHeaderHeight = rowHeight + 5 + 10;
	    		int cardWidth = width/nCols;
	    		int cardHeight = (height - pageHeaderHeight)/nRows ;
	    		int xOffset = 0;
	    		int yOffset = 0;
				String compName = MeldeDex.editor().getCompetition().getCompetitionName();
				if (compName == null)
					compName = "";

				String name = selPilots.get(pilotIndex).getFullName();
				
				// The header line with the pilot name and the event name is repeated on every page
				// of the pilot.
				if (g != null) {
				    g.setFont(fontBold12pt);
			        yOffset += rowHeight + 5; 	    		
					g.drawString("Pilot: " + name, xOffset + 20, yOffset);	    			
					g.drawString("Event: " + compName, xOffset + width/2 + 20, yOffset);	    			
				}
				
	    		for (int card = 0; card < 14; card++) {
	    			// The loop bound is the literal 14, which matches cardsPerPage. The loop
	    			// returns once the pilot's rounds run out.
	    			int roundIx = (page - pilotIndex * pageCountPerPilot) * 14 + card;
	    			if (roundIx >= MeldeDex.editor().getCompetition().getNumberOfRounds())
	    				return PAGE_EXISTS;
	    			
	    			// There is no rotation here, unlike the card prints. Even-numbered cards go in
	    			// the left half, odd-numbered cards in the right half, and card / 2 gives the
	    			// row.
	    			if (card % nCols != 0)
	    				xOffset = width/2;
	    			else
	    				xOffset = 0;
	    			
	    			int row = card / nCols;
	    			yOffset = pageHeaderHeight + row * cardHeight;
	    	    	if (g != null) {
	    	    		g.drawRect(xOffset + 0, yOffset + 0, cardWidth - 0, cardHeight - 0);	
	    	    	}
	    	    	xOffset += 0; // margin
					// The offset here is 25 instead of 35. Content moves down once cardHeight/5
					// exceeds 25, that is, on cards of at least 130 points.
					int yShift = cardHeight/5 - 25;
					yOffset += (yShift > 0) ? yShift : 0;  // allow room at top
					
					int group = selPilots.get(pilotIndex).getGroupNum(roundIx);
					String groupString = MeldeDex.editor().getCompetition().formatGroupNumberAsString(group);
		    	    String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
		    	    String[] textTips = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getScoreCardTextTips();      			
	    			if (g != null) {
			    		g.setFont(fontBold10pt);	
	    				g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 2 + rowHeight);	    			
	    				g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 2 + rowHeight);	    			
			    		g.setFont(fontPlain8pt);	    			
						float fontSize = fontPlain8pt.getSize2D();
						// The task text is cut at about (2*cardWidth + 10)/fontSize characters,
						// plus an ellipsis.
						if (task.length()*fontSize > 2.0*cardWidth + 10) {
							int nChars = (int)((2.0*cardWidth + 10)/fontSize);
							task = task.substring(0, nChars) + "...";
						}
		    	    	g.drawString(task, xOffset + cardWidth / 10, yOffset + 0 + rowHeight*2);	    			
	    			}
	    			// maxCards is the number of cells, drawn in two rows of maxCards/2. It is 8 by
	    			// default, 4 for isF3Jtask, 6 for isF5Jtask, or 10 in rows of five at a sixth
	    			// of the card width when there are exactly 10 text tips. isAlesTdTask changes
	    			// only the cell size.
	    			int cellWidth = cardWidth/5;
	    			int cellHeight = cardHeight/6 - 0;
	    			int leftMargin = cardWidth / 10;
	    			int maxCards = 8;
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isAlesTdTask()) {
	    				cellWidth = cardWidth/3;
	    				cellHeight = cardHeight/3 - 3;
	    			}
	    			if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isF3Jtask()) {
	    				cellWidth = cardWidth/3;
	    				maxCards = 4;
	    			}
	    			else if (MeldeDex.editor().getCompetition().getRoundTask(roundIx).isF5Jtask()) {
	    				cellWidth = cardWidth/4;
	    				maxCards = 6;
	    			}
	    			else if (textTips != null && textTips.length == 10) {
		    			cellWidth = cardWidth/6;
		    			cellHeight = cardHeight/6 - 0;
		    			leftMargin = cardWidth / 12;
		    			maxCards = 10;
	    			}
	
					int xr = xOffset + leftMargin;
				    int yr = yOffset + rowHeight*3 - cellHeight - 8; // cells Y position
				    for (int c = 0; c < maxCards && (textTips == null || c < textTips.length) ; c++) {
				    	if (c % (maxCards/2) == 0) {
				    		xr = xOffset + leftMargin;
				    		yr += cellHeight;
				    	}
	    				if (g != null) {
				    		g.drawRect(xr, yr,
				    			cellWidth, cellHeight);
				    		if (textTips != null) {
					    		g.setFont(fontPlain8pt);
				    			g.setColor(Color.GRAY);
				    			g.drawString(textTips[c], xr + 1, yr + 8);	 
			    				g.setColor(Color.BLACK);
				    		}
	    				}
	    				xr += cellWidth;   				
	    			}
				    
	    			if (g != null && !MeldeDex.editor().getCompetition().getRoundTask(roundIx).isAlesTdTask()) {
		    	    	g.setFont(fontBold10pt);    		    			    	
		    	    	// The penalty and signature lines are placed relative to the card bottom,
		    	    	// with the penalty line one row above the signatures.
		    	    	g.drawString("Penalty:_________", xOffset + cardWidth / 10, yOffset + cardHeight - 13 - yShift-rowHeight);
	    			}
	    	    	if (g != null) {
	    		    	g.setFont(fontBold10pt);    		    			    	
	    		    	g.drawString("Sign Pilot:___________", xOffset + cardWidth / 10, yOffset + cardHeight - 10 - yShift);
	    		    	g.drawString("Timer:__________", xOffset + cardWidth /2 + 5,  yOffset + cardHeight - 10 - yShift);
	    	    	}
	    		}
	    		return PAGE_EXISTS;
	      }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
      }
     }, "Score-Sheet", OrientationRequested.PORTRAIT);
    }    	
    
    
    /**
     * Print competition score checker cards, sheets and cards on same paper to be signed by pilots
     *
     * @param cardsPerPage: 8, 6, 4 or 2
     */
    public static void printOfficialScoreCards(final int cardsPerPage)
    {
       // Prints one page per round, filled with cardsPerPage identical cards for that round. Each
       // card has ten numbered cells and a line for the official time checker's signature.
       printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		 
	        	int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
	        	// The page count equals the number of rounds, and the page index is used directly
	        	// as the round index.
	        	int pageCount = roundCount;
	        	if (page >= pageCount)
	        		return NO_SUCH_PAGE;
	        	     			
	    		int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Graphics2D g2d = (Graphics2D) g;
	    		if (g != null)
	    			g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
	            
	    		int rowHeight = (int)(fontPlain12pt.getSize2D() * 1.2f);
	
	    		int nCols = 2;
	    		int nRows = cardsPerPage/2;
	    		if (cardsPerPage == 2) {
	    			nCols = 1;
	    			nRows = 2;
	    		}
	    		int cardWidth = width/nCols;
	    		int cardHeight = height/nRows ;
	    		int roundIx = page;
	    		for (int card = 0; card < cardsPerPage; card++) {
	    			
	    			// The second half of the cards is placed in the right-hand column by the same
	    			// 180 degree turn as on the competition score cards.
	    			if (card == cardsPerPage/2 && cardsPerPage > 2) {  // rotate lower cards
	    				if (g != null)
	    					g2d.translate(cardWidth * nCols, cardHeight * nRows);
	    				if (g != null)
	    				    g2d.rotate(Math.PI);
	    			}
	    			
	    			int row = card % nRows;
	    		    int xOffset = 0;
	    	    	int yOffset = row * cardHeight;
	    	    	if (g != null) {
	    	    		g.drawRect(xOffset + 1, yOffset + 4, cardWidth - 5, cardHeight - 8);
	
	    	    	}
	    	    	xOffset += 20; // margin
					int yShift = cardHeight/5 - 35;
					yOffset += (yShift > 0) ? yShift : 0;  // allow room at top
	    	    	String name;
	    	    	
					// The padded Pilot: line and the empty group text leave space for handwriting.
					name = "Pilot:                                                    ";
	    	    	String groupString = "";
	    	    	String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
	    			if (g != null) {
			    		g.setFont(fontBoldUnderlined12pt); 
		    			g.drawString(name, xOffset + cardWidth / 10, yOffset+20 + rowHeight*0);	
			    		g.setFont(fontBold12pt); 
	    				g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 25+ rowHeight*1);	    			
	    				g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 25+ rowHeight*1);	    			
			    		g.setFont(fontPlain8pt);	    			
						float fontSize = fontPlain8pt.getSize2D();
						if (task.length()*fontSize > 2.0*(cardWidth)/1.1) {
							int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
							task = task.substring(0, nChars) + "...";
						}
	    	    		g.drawString(task, xOffset + cardWidth / 10, yOffset + 25+ rowHeight*2);	    			
	    			}
	    			// Ten cells are drawn in two rows of five. Each is a sixth of the card wide
	    			// and a sixth of its height minus 3 high, starting a twelfth of the card width
	    			// in from the margin. The numbers 1 to 10 are printed in grey in each cell's
	    			// corner.
	    			int xr = xOffset + cardWidth/12;
				    int yr = yOffset + rowHeight*4 - cardHeight / 6 + 3;
				    for (int c = 0; c < 10; c++) {
				    	if (c % 5 == 0) {
				    		xr = xOffset + cardWidth/12;
				    		yr += cardHeight / 6 - 3;
				    	}
	    				if (g != null) {
				    		g.drawRect(xr, yr,
				    			cardWidth/6, cardHeight / 6 - 3);
				    		g.setFont(fontPlain8pt);
			    			g.setColor(Color.GRAY);
				    		g.drawString("" + (c+1), xr + 1, yr + 8);	 
	    				g.setColor(Color.BLACK);
	    				}
	    				xr += cardWidth / 6;   				
	    			}
				    
	    			if (g != null) {
		    	    	g.setFont(fontBold12pt);    		    			    	
		    	    	g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
	    			}
	    	    	if (g != null) {
	    		    	g.setFont(fontBold12pt);    		    			    	
	    		    	g.drawString("Official Timechecker:__________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	    	    	}
	    		}
	    		return PAGE_EXISTS;
	         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Score-Checker-Cards", OrientationRequested.PORTRAIT);
    }    
    
    /**
     * Print checker sheets for all pilots, round by round for all groups
     *
     * @param cardsPerPage: 8, 6, 4 or 2
     */
    public static void printOfficialScoreCardsAllPilots(final int cardsPerPage)
    {
    	// Here the page count depends on group sizes, so the page plan is built once in the
    	// constructor. print then maps a page index back to a batch of groups and a position
    	// within each group.
    	class MyPrintable implements Printable {
     		/**
     		 * Every group of every round, in round order and then by group number from 1 up.
     		 */
     		private ArrayList<CompetitorGroup> groupsList = new ArrayList<CompetitorGroup>();  // printable groups
     		/**
     		 * Pages needed by each batch of cardsPerPage consecutive groups, which equals the size
     		 * of the batch's largest group.
     		 */
     		private ArrayList<Integer> pagesPerBatch = new ArrayList<Integer>();  // pages per card batch
     		private int totalPageCount = 0;
     		
    		MyPrintable(int cardsPerPage) {
        		 int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
        		 for (int roundIndex = 0; roundIndex < roundCount; roundIndex++) {
        			 int nGroupsInRound = MeldeDex.editor().getCompetition().getGroupCount(roundIndex);
        			 for (int groupN = 1; groupN <= nGroupsInRound; groupN++) {
        				 groupsList.add(new CompetitorGroup(MeldeDex.editor().getCompetition(),
        						 groupN, roundIndex, true));
        			 }
        		 }
        		 // collect pages per card-batch - the last one may have uneven count
        		 int groupIndex = 0;
        		 // Example with 4 cards per page: group sizes 5, 6, 4, 6, 3 and 2 form two batches
        		 // needing 6 and 3 pages, 9 in all. A batch can contain groups from different
        		 // rounds.
        		 while (groupIndex < groupsList.size()) {
        			 int maxPilotCount = 0;
        			 for (int cardIndex = 0; cardIndex < cardsPerPage && groupIndex < groupsList.size(); cardIndex++, groupIndex++) {
            			 int groupSize = groupsList.get(groupIndex).getCompetitorCount(); 
        				 if (groupSize > maxPilotCount)
        					 maxPilotCount = groupSize; 
        			 }
        			 pagesPerBatch.add(maxPilotCount);
        			 totalPageCount += maxPilotCount;
        		 }
    		}
    		 
     		 @Override
    		 synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
    			 try {

     				if (page >= totalPageCount)
     					return NO_SUCH_PAGE;

     				int width = (int)pf.getImageableWidth();
     				int height = (int)pf.getImageableHeight();

     				Graphics2D g2d = (Graphics2D) g;
     				if (g != null)
     					g2d.translate(pf.getImageableX(),
     							pf.getImageableY());  

     				int rowHeight = (int)(fontPlain12pt.getSize2D() * 1.2f);

     				int nCols = 2;
     				int nRows = cardsPerPage/2;
     				if (cardsPerPage == 2) {
     					nCols = 1;
     					nRows = 2;
     				}
     				int cardWidth = width/nCols;
     				int cardHeight = height/nRows ;
     				int nPages = 0;
     				int batchIndex;
     				// Pages are summed batch by batch until the running total passes page, and the
     				// last batch is then taken back off. For page 7 in the example, 6 is not past
     				// 7 but 9 is, so nPages returns to 6, batch 1 is chosen and pilotIndex is 1.
     				// Because page is below totalPageCount, the loop always breaks.
     				for (batchIndex = 0; batchIndex < pagesPerBatch.size(); batchIndex++) {
     					nPages += pagesPerBatch.get(batchIndex);
     					if (nPages > page) {
     						nPages -= pagesPerBatch.get(batchIndex);
     						break;  // page is nPages + pilot index
     					}
     				}
     				int pilotIndex = page - nPages;
     				int groupIndex = batchIndex*cardsPerPage;
    				// Each card on the page shows pilot pilotIndex of one group in the batch. A
    				// group with fewer pilots leaves its slot empty, without a frame.
    				for (int card = 0; card < cardsPerPage && groupIndex < groupsList.size(); card++,groupIndex++) {
     					// This is the same 180 degree transform as in the other card prints,
     					// applied only when g is not null.
     					if (card == cardsPerPage/2 && cardsPerPage > 2 && g != null) {  // rotate lower cards
     						g2d.translate(cardWidth * nCols, cardHeight * nRows);
                            g2d.rotate(Math.PI);
     					}

     					int row = card % nRows;
     					int xOffset = 0;
     					int yOffset = row * cardHeight;
     					if (pilotIndex < groupsList.get(groupIndex).getCompetitorCount()) {
     					if (g != null) {
     						g.drawRect(xOffset + 1, yOffset + 4, cardWidth - 5, cardHeight - 8);

     					}
    					xOffset += 20; // margin
     					int yShift = cardHeight/5 - 35;
     					yOffset += (yShift > 0) ? yShift : 0;  // allow room at top
     					String compName = MeldeDex.editor().getCompetition().getCompetitionName();
     					float fontSize = fontPlain8pt.getSize2D();
     					if (compName == null)
     						compName = "";
     					else if (compName.length()*fontSize > 2.0*(cardWidth)/1.1) {
     						int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
     						compName = compName.substring(0, nChars) + "...";
     					}

     					String groupString = groupsList.get(groupIndex).getGroupName();
     					// The pilot is taken in the order of the CompetitorGroup built in the
     					// constructor.
     					Competitor pilot = groupsList.get(groupIndex).getCompetitor(pilotIndex);
     					String name = pilot.getFullName();
    					int roundIx = groupsList.get(groupIndex).getRoundIndex();
     					String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
     					MeldeDex.editor().getCompetition().getRoundTask(roundIx).getScoreCardTextTips();      			
     					if (g != null) {
     						g.setFont(fontBold8pt);
     						g.setColor(Color.GRAY);
     						g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));	 
     						g.setColor(Color.BLACK);
     						g.setFont(fontBoldUnderlined12pt); 
     						g.drawString(name, xOffset + cardWidth / 10, yOffset+15 + rowHeight*1);	
     						g.setFont(fontBold12pt); 
    						g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20+ rowHeight*2);	    			
     						g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20+ rowHeight*2);	    			
     						g.setFont(fontPlain8pt);	    			
     						fontSize = fontPlain8pt.getSize2D();
     						if (task.length()*fontSize > 2.0*(cardWidth)/1.1) {
     							int nChars = (int)(2.0*(cardWidth)/1.1/fontSize);
     							task = task.substring(0, nChars) + "...";
     						}
     						g.drawString(task, xOffset + cardWidth / 10, yOffset + 20+ rowHeight*3);	    			
     					}
     	    			int xr = xOffset + cardWidth/12;
     				    int yr = yOffset + rowHeight*5 - cardHeight / 6 + 0;
     				    for (int c = 0; c < 10; c++) {
     				    	if (c % 5 == 0) {
     				    		xr = xOffset + cardWidth/12;
     				    		yr += cardHeight / 6 - 3;
     				    	}
     	    				if (g != null) {
     				    		g.drawRect(xr, yr, cardWidth/6, cardHeight / 6 - 3);
     				    		g.setFont(fontPlain8pt);
     			    			g.setColor(Color.GRAY);
     				    		g.drawString("" + (c+1), xr + 1, yr + 8);	
     	    					g.setColor(Color.BLACK);
     				    	}
     	    				xr += cardWidth / 6;   				
     	    			}

    	    			
     	    			if (g != null) {
     		    	    	g.setFont(fontBold12pt);    		    			    	
     		    	    	g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
     	    			}
     	    			if (g != null) {
     	    		    	g.setFont(fontBold12pt);    		    			    	
     	    		    	g.drawString("Official Timechecker:__________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);

     	    	    	}
     					}
     				}

     				return PAGE_EXISTS;
     			}
     			catch (Exception e) {
     				JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
     				return NO_SUCH_PAGE;
     			}
     		}

     	}

    	printData(new MyPrintable(cardsPerPage), "Score-Checker-Cards", OrientationRequested.PORTRAIT);
    }
    
    /**
     * Print bib numbers, one per page
     */
    public static void printBibNumbersFullPage()
    {
       // Prints one landscape page per competitor: the name at the top, a large number equal to
       // the competitor index plus one, and the competition name below it.
       printData(new Printable() {
			
          @Override
          synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		 
		        	int pageCount = MeldeDex.editor().getCompetition().getCompetitorCount();
		        	if (page >= pageCount)
		        		return NO_SUCH_PAGE;
		        	
		        	// With g null the page is reported as existing without measuring any text.
		        	if (g == null)
		        		return PAGE_EXISTS;
		        	
		        	     			
		    		Graphics2D g2d = (Graphics2D) g;
		    		
		    		
		    	
		    		int pageHeight = (int)pf.getImageableHeight();
		    		int pageWidth = (int)pf.getImageableWidth();
		    		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
		    	// Font sizes scale with the imageable height: a tenth of it for the name, five
		    	// sixths for the number and a twenty-fifth for the competition name. TextLayout
		    	// bounds give the inked width and height used to centre each text and stack the
		    	// lines.
		    	Font nameFont = new Font("Arial Black", Font.BOLD, pageHeight/10);
		    	FontRenderContext frc = g2d.getFontRenderContext();
		    		
				String nameString = MeldeDex.editor().getCompetition().getCompetitor(page).getFullName();   	
				TextLayout layout = new TextLayout(nameString, nameFont, frc);
				int nameWidth = (int)layout.getBounds().getWidth();
				int nameHeight = (int)layout.getBounds().getHeight();
				int nameX = pageWidth/2 - nameWidth/2;
				// Baselines stack downwards. The name's baseline is its height plus a 25th of the
				// page below the top, and the number's baseline is the number's height plus
				// another 25th below that.
				int nameY = nameHeight + pageHeight/25;
				g.setFont(nameFont);
		    	g.drawString(nameString, nameX, nameY);
		    	
	 		    int fontSize = 5*pageHeight/6;
		    	Font numberFont = new Font("Arial Black", Font.BOLD, fontSize);
				String numberString = "" + (page + 1);
				layout = new TextLayout(numberString, numberFont, frc);
				int numberWidth = (int)layout.getBounds().getWidth();
				int numberHeight = (int)layout.getBounds().getHeight();
				int numberX = pageWidth/2 - numberWidth/2;
				// Numbers starting with 1 are shifted left by an eighth of the font size; with a
				// 600 point number font the shift is 75 points.
				if (numberString.startsWith("1"))  // narrow!
					numberX -= fontSize/8;
				
				int numberY = nameY + numberHeight + pageHeight/25;
				g.setFont(numberFont);
				g.drawString(numberString, numberX, numberY);

				nameFont = new Font("Arial Black", Font.BOLD, pageHeight/25);
				nameString = MeldeDex.editor().getCompetition().getCompetitionName();
	    		if (nameString != null) {  // add name at end
	    			layout = new TextLayout(nameString,nameFont, frc);
	    			nameWidth = (int)layout.getBounds().getWidth();
	    			nameHeight = (int)layout.getBounds().getHeight();
	    			nameX = pageWidth/2 - nameWidth/2;
	    			nameY = numberY + nameHeight + pageHeight/20;
	    			g.setFont(nameFont);
	    			g.drawString(nameString, nameX, nameY);
	    		}
	    		return PAGE_EXISTS;
	        }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
			
          }
        }, "Bib-Numbers", OrientationRequested.LANDSCAPE);
    }
    
    /**
     * Print bib numbers, two copies per page
     */
    public static void printBibNumbersHalfPage()
    {
       // Prints the same layout twice on each portrait page, with each copy scaled to half the
       // imageable height and a line across the middle.
       printData(new Printable() {
			
          @Override
          synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
        		 
		        	int pageCount = MeldeDex.editor().getCompetition().getCompetitorCount();
		        	if (page >= pageCount)
		        		return NO_SUCH_PAGE;
		        	
		        	if (g == null)
		        		return PAGE_EXISTS;
		        	
		        	     			
		    		Graphics2D g2d = (Graphics2D) g;
		    		
		    		
		    		// pageHeight is half the imageable height. With an imageable height of 720 it
		    		// is 360, so offsetY is -18 for the first copy and -18 + 432 = 414 for the
		    		// second.
		    		int pageHeight = (int)pf.getImageableHeight()/2;
		    		int pageWidth = (int)pf.getImageableWidth();
		    		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());  
				    
		    		final int nPrintings = 2;
					int offsetY = -pageHeight/20;
		    		for (int i = 0; i < nPrintings; i++, offsetY += 12*pageHeight/10)
		    		{
		    		int fontSize = pageHeight/10;
			    		
			    	Font nameFont = new Font("Arial Black", Font.BOLD, fontSize);
			    	FontRenderContext frc = g2d.getFontRenderContext();
			    		
					String nameString = MeldeDex.editor().getCompetition().getCompetitor(page).getFullName();   	
					TextLayout layout = new TextLayout(nameString, nameFont, frc);
					int nameWidth = (int)layout.getBounds().getWidth();
					int nameHeight = (int)layout.getBounds().getHeight();
					int nameX = pageWidth/2 - nameWidth/2;
					int nameY = offsetY + nameHeight + pageHeight/25;
					g.setFont(nameFont);
			    	g.drawString(nameString, nameX, nameY);
			    	
		 		    fontSize = 5*pageHeight/6;
			    	Font numberFont = new Font("Arial Black", Font.BOLD, fontSize);
					String numberString = "" + (page + 1);
					layout = new TextLayout(numberString, numberFont, frc);
					int numberWidth = (int)layout.getBounds().getWidth();
					int numberHeight = (int)layout.getBounds().getHeight();
					int numberX = pageWidth/2 - numberWidth/2;
					if (numberString.startsWith("1"))  // narrow!
						numberX -= fontSize/8;
					
					int numberY = nameY + numberHeight + pageHeight/25;
					g.setFont(numberFont);
					g.drawString(numberString, numberX, numberY);
	
					nameFont = new Font("Arial Black", Font.BOLD, pageHeight/25);
					nameString = MeldeDex.editor().getCompetition().getCompetitionName();
		    		if (nameString != null) {  // add competition name at end
		    			layout = new TextLayout(nameString,nameFont, frc);
		    			nameWidth = (int)layout.getBounds().getWidth();
		    			nameHeight = (int)layout.getBounds().getHeight();
		    			nameX = pageWidth/2 - nameWidth/2;
		    			nameY = numberY + nameHeight + pageHeight/25;
		    			g.setFont(nameFont);
		    			g.drawString(nameString, nameX, nameY);
		    		}
		    		}
		    		// The dividing line is drawn at pageHeight, the middle of the imageable area.
		    		g.drawLine(0, pageHeight, pageWidth, pageHeight);
		    		return PAGE_EXISTS;
	        }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
			
          }
        }, "Bib-Numbers", OrientationRequested.PORTRAIT);
    }
    
    /**
     * Print competition start list
     *
     * @param printThisRoundNumber: print this task round, number [1..], 0=all
     */
    public static void printStartList(final int printThisRoundNumber)
    {
    	// Before printing, the start list is sorted with CompetitorGroup.SORT_BY_NAME when
    	// printing all rounds, or with sort key 3 for a single round. After printData returns, it
    	// is sorted with SORT_BY_NAME again.
    	if (printThisRoundNumber <= 0)
    		((StartListPane)MeldeDex.editor().getStartListPane()).sortGroups(CompetitorGroup.SORT_BY_NAME);
    	else
    		((StartListPane)MeldeDex.editor().getStartListPane()).sortGroups(3);
       printData(new Printable() {
			
         @Override
         synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {

	        	Graphics2D g2d = (Graphics2D) g;  
	        	if (g != null)
	        		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());
	        	int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Font font = fontPlain10pt;
	        	float fontSize = font.getSize2D();
	    		int rowHeight = (int)(fontSize * 1.1f);

	            float topMargin = 10;
	            float bottomMargin = 10;
	            float y0 = topMargin + rowHeight;
	            float x0 = 20;
			    
			    float y = y0;
	    		// The columns share the width between the 20 point margins equally. For example, 4
	    		// columns on a 576 point wide area are (576 - 40)/4 = 134 points each.
	    		int colCount = MeldeDex.editor().getStartListPane().getTableModel().getColumnCount();
	    		int colWidth = (int)((width - x0*2)/colCount);
	    		
	    		int roundIndex = -1;
	    		int groupNumber = 0;
	    		int nGroups = 0;
	    		Competition competition = MeldeDex.editor().getCompetition();
	    		
			    int rowIx = 0;
			    int pageCount = 0;
		    	for (;;)
		    	{
					if (pageCount == 0) {
					    if (competition.getCompetitionName() != null &&
					    		competition.getCompetitionName().length() > 0)
					    {
					    	if (page == 0) {
					    		if (g != null) {
						    		g.setFont(fontBold10pt);
						    		g.drawString(competition.getCompetitionName(), 20, (int)y);
					    		}
					    	}
					    	y += rowHeight + 5;
					    }
					}
					int row0 = rowIx;
					
	 		    	// Rows are recognised by their text. A cell starting with an underscore and a
	 		    	// space opens a round, a cell starting with five underscores names a group,
	 		    	// and any other cell is a pilot entry. roundIndex and groupNumber track the
	 		    	// position as the rows are walked from the start on every call.
	 		    	for (; rowIx<MeldeDex.editor().getStartListPane().getTableModel().getRowCount(); rowIx++) {
				    	if (y >= height - bottomMargin) {
				    		y = y0;
				    		break;
				    	}
				    	float x = x0;
						for (int colIx=0; colIx<colCount; colIx++) {
							String val = (String)MeldeDex.editor().getStartListPane().getTableModel().
									getValueAt(rowIx, colIx);
							String s = val == null ? "" : val;
							if (s.startsWith("_ ")) {
								s = s.substring(2);
								font = fontBold10pt;
								groupNumber = 0;  // group is a new round
								roundIndex++;
								// When a single round is requested, rows of other rounds break out
								// of the column loop. The row advance below applies only to rows
								// of the requested round or rows before the first round header, so
								// skipped rounds take no space.
								if (roundIndex >= 0 && printThisRoundNumber > 0) {
									if (roundIndex + 1 != printThisRoundNumber)
										break;  // by-pass this round
								}
								y += 5;  // group gap
								// test for next page
								int groupSize = 0;
								nGroups = competition.getGroupCount(roundIndex);
								for (int groupN = 1; groupN <= colCount && groupN <= nGroups; groupN++) {
									CompetitorGroup aGroup = new CompetitorGroup(competition,
											groupN, roundIndex,false);
									if (aGroup.getCompetitorCount() > groupSize)
										groupSize = aGroup.getCompetitorCount();
								}
								int n = groupSize + 1 + 2;  // one extra for group name
								
								
								if ((y + n*rowHeight + 5) >= height - bottomMargin) {  // must break at this point
									y = height;
									rowIx--;
									roundIndex--;
									break;  // do printing next page
								}
							}
							else {
								if (roundIndex >= 0 && printThisRoundNumber > 0) {
									if (roundIndex + 1 != printThisRoundNumber)
										break;  // by-pass this round
								}
								if (s.startsWith("_____")) {
									s = s.substring(4);
									font = fontBold10pt;
									groupNumber++;
									// Only the first column checks whether the groups starting
									// here fit, counting one row for the group name. If they
									// don't, the group row is retried on the next page and
									// groupNumber is stepped back.
									if (colIx == 0) {
										y += 5;  // group gap
										// test for next page
										int groupSize = 0;
										// only for first column...
										for (int groupN = groupNumber; groupN <= groupNumber + colCount &&
										groupN <= nGroups; groupN++) {
											CompetitorGroup aGroup = new CompetitorGroup(competition,
													groupN, roundIndex,false);
											if (aGroup.getCompetitorCount() > groupSize)
												groupSize = aGroup.getCompetitorCount();
										}
										int n = groupSize + 1;
										if (y + n*rowHeight >= height - bottomMargin) {  // must break at this point
											y = height;
											rowIx--;
											groupNumber--;
											break;  // do printing next page
										}
									}
								}
								else {
									font = fontPlain10pt;
									// Pilot entries are cut at about 2*colWidth/fontSize
									// characters. With a 134 point column and a 10 point font,
									// entries longer than 26.8 characters keep 26 characters plus
									// an ellipsis.
									if (s.length() > 2.0*( colWidth)/fontSize)
										s = s.substring(0, (int)(2.0*( colWidth)/fontSize - 0.5)) + "...";
								}
							}
							if (pageCount == page) {
								if (g != null) {
									g.setFont(font);
									g.drawString(s, (int)x, (int)y);
								}
							}
							x += colWidth;
						}
						if (roundIndex < 0 || printThisRoundNumber <= 0 || roundIndex + 1 == printThisRoundNumber) {
							y += rowHeight;
						}
			        }
			    	// The page just laid out is returned if it is the requested one. If the rows
			    	// ran out first, the page does not exist; otherwise the next page is laid out.
			    	if (pageCount == page)
			    		return PAGE_EXISTS;
			    	if (rowIx >= MeldeDex.editor().getStartListPane().getTableModel().getRowCount())
			    		return NO_SUCH_PAGE;
			    	pageCount++;
				}

	         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Start-List", OrientationRequested.PORTRAIT);
    	((StartListPane)MeldeDex.editor().getStartListPane()).sortGroups(CompetitorGroup.SORT_BY_NAME);
    }

    /**
     * Print round scores
     */
    public static void printSelectedRoundScores() {
    	// Prints only the selected round.
    	printSelectedRoundScores(false);
    }

    /**
     * Print round scores
     */
    public static void printSelectedRoundScores(final boolean allRounds)
    {
    	// With allRounds the range runs from round 0 to the last done round; otherwise it is the
    	// selected round only.
    	int startRoundIndex = 0;
    	int endRoundIndex = MeldeDex.editor().getCompetition().getDoneRoundCount() - 1;
		int selIndex = MeldeDex.editor().getCompetition().getSelectedRoundIndex();
		if (!allRounds) {
			endRoundIndex = selIndex;
			startRoundIndex = selIndex;
		}
    	
    	final int startRoundInd = startRoundIndex;
    	final int endRoundInd = endRoundIndex;
    	
       printData(new Printable() {
			
          @Override
          synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        	 try {
	        	Graphics2D g2d = (Graphics2D) g;  
	        	if (g != null)
	        		g2d.translate(pf.getImageableX(),
	                    pf.getImageableY());
	        	int width = (int)pf.getImageableWidth();
	    		int height = (int)pf.getImageableHeight();
	    		
	    		Font font = fontPlain10pt;
	        	float fontSize = font.getSize2D();
	    		int rowHeight = (int)(fontSize * 1.1f);

	            float topMargin = 10;
	            float bottomMargin = 10;
	            float y0 = topMargin + rowHeight;
	            float x0 = 20;
			    
			    float y = y0;
	    		Competition competition = MeldeDex.editor().getCompetition();
				if (competition.getCompetitionName() != null &&
				    		competition.getCompetitionName().length() > 0)
				{
				    if (page == 0) {
					    if (g != null) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), 20, (int)y);
					    }
				    }
		    		y += rowHeight + 10;
				}
	    		// The last table column is left out. The name column is 120 points wide, and every
	    		// other column is 40 points.
	    		int colCount = MeldeDex.editor().getTimesPane().getTableModel().getColumnCount() - 1;  // reduce for placement
	    		int colWidth = 40;
	    		
	    		int rowIx = 0;
    			int roundIndex = startRoundInd;
    			int groupNumber = 0;
	    	    // Pages 0 up to page are laid out in turn, and drawing happens only when pageCount
	    	    // equals page. rowIx, roundIndex, groupNumber and y carry over from one page to
	    	    // the next.
	    	    for (int pageCount = 0; pageCount <= page; pageCount++) {
	    			// A round block starts on the first page and whenever roundIndex differs from
	    			// the pane's selected round. It needs room for the title plus group 1 and its
	    			// header row. If that does not fit, y returns to y0 and continue moves on to
	    			// the next page.
	    			if (pageCount == 0 ||
	    					roundIndex != competition.getSelectedRoundIndex()) {// add task identifier
	    				int nPilots = new CompetitorGroup(
	    						competition, 1, roundIndex, false)
	    							.getCompetitorCount();
	    				nPilots += 1;  // header size
	    				if (y + nPilots*rowHeight + rowHeight + 10 + 5 >= height - bottomMargin) {
	    					y = y0;
	    					continue;  // increment page if no room
	    				}

	    				if (pageCount == page) {
	    					if (g != null) {
	    						g.setFont(fontBold10pt);
	    						g.drawString(String.format("Round %s - %s", 
	    								roundIndex + 1, competition.getRoundTask(roundIndex).getDescription()), 20, (int)y);
	    					}
	    				}
		    			y += rowHeight + 10;
		    			
	    				// Selecting another round in the pane changes the table being read, so the
	    				// column count, row index and group counter are reset.
	    				if (roundIndex != competition.getSelectedRoundIndex()) {
	    				    ((RoundScoresPane)MeldeDex.editor().getTimesPane()).selectRound(roundIndex);
	    				    colCount = MeldeDex.editor().getTimesPane().getTableModel().getColumnCount() - 1;
	    				    rowIx = 0;
	    				    groupNumber = 0;
	    				}
	    				// sortGroups with SORT_BY_SCORE runs only on the drawing pass for the
	    				// target page.
	    				if (pageCount == page) {
	    					if (g != null)
	    						((RoundScoresPane)MeldeDex.editor().getTimesPane()).sortGroups(CompetitorGroup.SORT_BY_SCORE);
	    				}
	    			}
				    int nameRow = 0;  // first row of the current group
		 		    for (; rowIx<MeldeDex.editor().getTimesPane().getTableModel().getRowCount(); rowIx++) {
				    	if (y >= height - bottomMargin) {
				    		y = y0;
				    		break;
				    	}
				    	float x = x0;
						for (int colIx=0; colIx<colCount; colIx++) {
							String s = (String)MeldeDex.editor().getTimesPane().getTableModel().getValueAt(rowIx, colIx);
							// Group header rows start with five hashes. In the first column, a
							// group header adds a 5 point gap and checks that the group's pilots
							// plus one header row fit; if not, y is set to the page height and the
							// row is retried on the next page. The first three characters are
							// dropped and the remaining hashes become spaces, while the other
							// columns show the first word of their column name.
							if (s.startsWith("#####")) {
								if (colIx == 0) {  // new group
									y += 5;  // group spacer
									groupNumber++;
									int nPilots = new CompetitorGroup(
											competition, groupNumber, roundIndex, false)
									.getCompetitorCount();
									nPilots += 1;  // header size
									if (y + nPilots*rowHeight >= height - bottomMargin) {
										y = height;  // test for next page
										rowIx--;
										break;  // do printing next page
									}
									
								}
								s = s.substring(3);
								s = s.replaceAll("#", " ");
								font = fontBold10pt;
								if (colIx > 0)
									s = MeldeDex.editor().getTimesPane().getTableModel().
									getColumnName(colIx).split("\\s+")[0];  //scores
								nameRow = rowIx;
							}
							else {
								font = fontPlain10pt;
								if (colIx == 0) {
									// Names are cut at 2*(40+80)/10 = 24 estimated characters, so
									// longer names keep 23 characters plus an ellipsis.
									double maxNameLength = 2.0*( colWidth + 80)/fontSize;
									if (s.length() > maxNameLength)
										s = s.substring(0, (int)(maxNameLength - 0.5)) + "...";
								}
							}
							if (pageCount == page) {
								if (g != null) {
									g.setFont(font);
									g.drawString(s, (int)x, (int)y);
								}
							}
							x += colWidth;
							if (colIx == 0)  // name column wider
								x += 80;
						}
						// Counting from the group header row, every second row gets a one point
						// rule 2 points below its baseline and 2 extra points of space.
						if ((rowIx-nameRow) % 2 == 0) {
							if (pageCount == page) {
								if (g != null) g.fillRect((int)x0, (int)y + 2, (int)(x - x0), 1);
							}
							y += 2;
						}
						y += rowHeight;
			        }
			    	// When a round's rows run out, the next round continues on the same page.
			    	// pageCount is decremented so that the for loop's increment leaves it
			    	// unchanged, and a gap is added. After the last round, a page index beyond the
			    	// pages laid out gets NO_SUCH_PAGE.
			    	if (rowIx >= MeldeDex.editor().getTimesPane().getTableModel().getRowCount()) {
		    			roundIndex++;
		    			if (roundIndex > endRoundInd) {
		    			   return (pageCount < page) ? NO_SUCH_PAGE : PAGE_EXISTS;
		    			}
		    			pageCount--;  // no page count break
			    		y += rowHeight + 10;
				    }
	    		}
	    	    return PAGE_EXISTS;
         }
		    catch (Exception e) {
		    	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
		    	return NO_SUCH_PAGE;
		    }
         }
        }, "Round-Scores", OrientationRequested.PORTRAIT);
        ((RoundScoresPane)MeldeDex.editor().getTimesPane()).sortGroups(0);  // back to start
        // Restores the round that was selected before printing, if the layout switched the pane to
        // another round. Sort key 0 is reapplied on the line above.
        if (selIndex != MeldeDex.editor().getCompetition().getSelectedRoundIndex())
        	((RoundScoresPane)MeldeDex.editor().getTimesPane()).selectRound(selIndex);
    }

    /**
     * Print round entry score sheet
     */
    public static void printScoreKeeperEntrySheet() {
    	printScoreKeeperEntrySheet(false);
    }

    /**
     * Print Score Keeper entry score sheet
     */
    public static void printScoreKeeperEntrySheet(final boolean allRounds) {
    	
    	int startRoundIndex = 0;
    	// With allRounds every round from 0 to the last is printed, not only the done rounds.
    	int endRoundIndex = MeldeDex.editor().getCompetition().getNumberOfRounds() - 1;
		int selIndex = MeldeDex.editor().getCompetition().getSelectedRoundIndex();
		if (!allRounds) {
			endRoundIndex = selIndex;
			startRoundIndex = selIndex;
		}
    	
    	final int startRoundInd = startRoundIndex;
    	final int endRoundInd = endRoundIndex;
    	
    	printData(new Printable() {

    		@Override
    		synchronized public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
    			try {
    				Graphics2D g2d = (Graphics2D) g;  
    				if (g != null)
    					g2d.translate(pf.getImageableX(),
    							pf.getImageableY());
    				int width = (int)pf.getImageableWidth();
    				int height = (int)pf.getImageableHeight();

    				Font font = fontPlain10pt;
    				float fontSize = font.getSize2D();
    				// Rows are 14 points high, 3 more than in the round score print, and columns
    				// are 45 points wide, with 125 points for the name column.
    				int rowHeight = (int)(fontSize * 1.1f) + 3;

    				float topMargin = 10;
    				float bottomMargin = 10;
    				float y0 = topMargin + rowHeight;
    				float x0 = 20;
    				float y = y0;

    				Competition competition = MeldeDex.editor().getCompetition();
    				
    				int colCount = MeldeDex.editor().getTimesPane().getTableModel().getColumnCount() - 1;  // reduce for placement
    				int colWidth = 45;

    				int rowIx = 0;
    				int pageCount = 0;
    				int roundIndex = startRoundInd;
    				
    				// Each round starts on a fresh page with the competition name and the round
    				// title. When its rows run out, roundIndex advances and y returns to y0.
    				// pageCount grows on every pass, so each iteration is one page.
    				while(pageCount <= page) {
    					if (pageCount == 0 ||
    							roundIndex != competition.getSelectedRoundIndex()) {// add task identifier
    						if (competition.getCompetitionName() != null &&
    								competition.getCompetitionName().length() > 0)
    						{
    						    if (pageCount == page) {
    							    if (g != null) {
	    								g.setFont(fontBold10pt);
	    								g.drawString(competition.getCompetitionName(), 20, (int)y);
	    							}
    						    }
	    						y += rowHeight + 10;
    						}

    						if (pageCount == page) {
    							if (g != null) {
    								g.setFont(fontBold10pt);
    								g.drawString(String.format("Round %s - %s", 
    										roundIndex + 1, competition.getRoundTask(roundIndex).getDescription()), 20, (int)y);
    							}
    						}
    						y += rowHeight + 10;

    						// A new round is selected in the pane, and its rows restart from 0.
    						// For the round that is already selected, the pane is notified with
    						// the competition instead.
    						if (roundIndex != competition.getSelectedRoundIndex()) {
    							((RoundScoresPane)MeldeDex.editor().getTimesPane()).selectRound(roundIndex);
    							colCount = MeldeDex.editor().getTimesPane().getTableModel().getColumnCount() - 1;
    							rowIx = 0;
    						} else {
    							MeldeDex.editor().getTimesPane().dataStructureChanged(MeldeDex.editor().getCompetition());
    						}
    					}
    					for (; rowIx<MeldeDex.editor().getTimesPane().getTableModel().getRowCount(); rowIx++) {
    						if (y >= height - bottomMargin) {
    							y = y0;
    							break;
    						}
    						float x = x0;
    						float y1 = y - rowHeight + 3;
    						for (int colIx=0; colIx<colCount; colIx++) {
    							String s = (String)MeldeDex.editor().getTimesPane().getTableModel().getValueAt(rowIx, colIx);
    							String colTitle = MeldeDex.editor().getTimesPane().getTableModel().
    									getColumnName(colIx).split("\\s+")[0];  //scores
    							// Columns whose title starts with the word Score, Total or Launch
    							// are skipped and take no width.
    							if (colTitle.equals("Score") || colTitle.equals("Total") || colTitle.equals("Launch"))
    								continue;  // skip Score columns
    							if (s.startsWith("#####")) {
    								if (colIx == 0) {  // new group
    									y += 7;
    									y1 += 10;
    								}
    								s = s.substring(3);
    								s = s.replaceAll("#", " ");
    								font = fontBold10pt;
    								if (colIx > 0)
    									s = MeldeDex.editor().getTimesPane().getTableModel().
    									getColumnName(colIx).split("\\s+")[0];  //scores

    							}
    							else {
    								font = fontPlain10pt;
    								if (colIx == 0) {
    									double maxNameLength = 2.0*( colWidth + 80)/fontSize;
    									if (s.length() > maxNameLength)
    										s = s.substring(0, (int)(maxNameLength - 0.5)) + "...";
    								}
    								else  // don't show scores
    									s = "";
    							}
    							if (pageCount == page) {
    								if (g != null) {
    									g.setFont(font);
    									g.drawString(s, (int)x, (int)y);
    									// Every column after the first gets a separator from 3
    									// points below the previous row's top to 4 points below
    									// the baseline. Each row also gets a rule underneath.
    									if (x > x0) {
    										g.drawLine((int)(x - 4), (int)y1, (int)(x - 4), (int)y + 4);
    									}
    								}
    							}
    							x += colWidth;
    							if (colIx == 0)  // name column wider
    								x += 80;
    						}

    						if (pageCount == page) {
    							if (g != null) {
    								g.fillRect((int)x0, (int)y + 4, (int)(x - x0), 1);
    							}
    						}
    						y += 2;
    						y += rowHeight;
    					}
    					if (rowIx >= MeldeDex.editor().getTimesPane().getTableModel().getRowCount()) {
    						roundIndex++;
    						// After the last round, a requested page beyond the one just finished
    						// gets NO_SUCH_PAGE. While roundIndex is still in range, the loop
    						// continues with the next round on a new page.
    						if (roundIndex > endRoundInd && pageCount < page)
    							return NO_SUCH_PAGE;
    						y = y0;
    					}
    					pageCount++;
    				}
    				return PAGE_EXISTS;
    			}
    			catch (Exception e) {
    				// The stack trace is also written to standard error before the dialog is
    				// shown.
    				e.printStackTrace();
    				JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage() + "\n\n" + MeldeDex.stackTraceToString(e), "Printing error", JOptionPane.ERROR_MESSAGE);
    				return NO_SUCH_PAGE;
    			}
    		}
    	}, "Score-Entry-Sheet", OrientationRequested.PORTRAIT);
    	// back to start
        if (selIndex != MeldeDex.editor().getCompetition().getSelectedRoundIndex())
        	((RoundScoresPane)MeldeDex.editor().getTimesPane()).selectRound(selIndex);
    }
}
