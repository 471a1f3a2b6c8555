/*
 * Shows a modal preview of a Printable, one rendered image per page, with a page spinner, a page
 * setup button and a print button. displayPrintPreview is the entry point: it sets up the shared
 * printer job, attributes and page format, then builds the dialog, whose constructor blocks in
 * setVisible until the dialog is disposed. Status, job, attributes and page format are static, so
 * they outlive each dialog: the caller reads the outcome after the dialog closes, and page
 * settings carry over to the next preview. configurePages counts pages by calling the printable
 * with null graphics and builds one card per page; the spinner picks the card to show, and doPrint
 * gives the job the same printable and format for every page.
 */
package meldedex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as its own button and spinner listener; the inner Page class draws through
 * printableContent, so each dialog previews exactly one printable.
 */
class PrintPreview extends JDialog implements ActionListener, ChangeListener {
    // static fields that stay valid after this dialog is disposed
    public static final int PRINT_JOB_SENT = 0;
    public static final int PRINT_JOB_CANCELED = 1;
    public static final int PAGE_SETUP_REQUESTED = 2;
    public static final int PRINT_JOB_FAILED = 3;
    public static final int STATUS_UNKNOWN = 4;
    /**
     * Reset at the start of displayPrintPreview, then set by the buttons, the window close and the
     * print result, and returned to the caller.
     */
    private static int status = STATUS_UNKNOWN;
    /**
     * Adding an attribute replaces any earlier one of the same category, so the most recent
     * orientation wins.
     */
    private static HashPrintRequestAttributeSet  attrs = new HashPrintRequestAttributeSet();
    private static PrinterJob pJob = PrinterJob.getPrinterJob();
    /**
     * Stays null until the first preview; its sizes are in points (1/72 inch).
     */
    private static PageFormat pFormat = null;
    
    private JButton btnPrint = new JButton ("Print");
    private JButton btnPageSetup = new JButton("Page Setup");
    private JButton btnCancel = new JButton ("Close");
    private Printable printableContent = null;
    private Page [] pageArray = null;
    private JSpinner pageSelector = new JSpinner();
    private CardLayout cardLayout = new CardLayout();
    private JPanel panel = new JPanel(cardLayout);
    private int nPages = 0;
    private JLabel lblTotalPages = new JLabel();
    
  public static int displayPrintPreview(Printable printableContent, String jobName, OrientationRequested orientation) {
	  status = STATUS_UNKNOWN;
	  pJob.setJobName(jobName);
	  // This replaces the orientation left by any earlier call.
	  attrs.add(orientation);
		
	  if (pFormat == null) {
		  pFormat = pJob.defaultPage(new PageFormat());
		  float h = (float) pFormat.getHeight(); // portrait height
		  float w = (float) pFormat.getWidth();  // portrait width
		    // Points are turned into inches on first use only: a 612 x 792 point page gives 8.5 x
		    // 11 inches from the corner, so the whole sheet counts as printable.
		    attrs.add(new MediaPrintableArea( 0, 0, w/72 , h/72 , MediaPrintableArea.INCH));
	  }
	  
	  // Rebuilt on every call from the attributes, so the orientation and any earlier page setup
	  // choice take effect.
	  pFormat = pJob.getPageFormat(attrs);
	  new PrintPreview(printableContent);  // modal dialog returns when dismissed
	  while (status == PAGE_SETUP_REQUESTED) new PrintPreview(printableContent);
	  return status;
  }
  
  public PrintPreview(Printable printable) {
	// APPLICATION_MODAL is what makes setVisible in createPrintPreview block until dispose.
	super(MeldeDex.editor(), "Print Preview", Dialog.ModalityType.APPLICATION_MODAL);
    super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    printableContent = printable;
    super.addWindowListener(new WindowAdapter() {
    	public void windowClosing(WindowEvent e) {
    		// A job already sent, or a failure, keeps its status.
    		if (status != PRINT_JOB_SENT && status != PRINT_JOB_FAILED) status = PRINT_JOB_CANCELED;
    	}
    });	
    createPrintPreview();
	}

  private void createPrintPreview() {
    // The cards must exist before the panel goes into the content pane and the dialog is shown.
    configurePages();
    setTopPanel();
    getContentPane().add(panel, BorderLayout.CENTER);
    Dimension ssize = getToolkit().getScreenSize();
    // Both sides are taken from the screen height: a screen 1080 pixels tall gives a 1080 x 1030
    // dialog.
    setSize(ssize.height, ssize.height-50);
    setLocationRelativeTo(MeldeDex.editor());
    setVisible(true);
  }

  private void setTopPanel() {
    FlowLayout fl = new FlowLayout();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    JPanel topPanel = new JPanel(gbl);
    JPanel temp = new JPanel(fl);
    JLabel lblPage = new JLabel("Page");
    JLabel lblSpace = new JLabel("            ");
    temp.add(lblPage);
    temp.add(pageSelector);
    temp.add(lblTotalPages);
    temp.add(lblSpace);
    temp.add(btnPageSetup);    
    temp.add(btnPrint);
    temp.add(btnCancel);
    gbc.gridx = 1;
    gbc.gridwidth = 2;
    gbl.setConstraints(temp, gbc);
    topPanel.add(temp);

    btnPrint.addActionListener(this);
    btnPageSetup.addActionListener(this);
    btnCancel.addActionListener(this);
    pageSelector.addChangeListener(this);
    btnPrint.setMnemonic('P');
    btnCancel.setMnemonic('C');
    btnPageSetup.setMnemonic('S');
    getContentPane().add(topPanel, BorderLayout.NORTH);
  }

  public void stateChanged(ChangeEvent e) {
    // The spinner's Integer value prints as the card name given in configurePages, so value 2
    // shows card "2".
    String pageNumString = pageSelector.getValue().toString();
    cardLayout.show(panel, pageNumString);
    validate();
  }
  
  private void doPrint() {
	  try {
		  // No reachable print service gives null or an exception.
		  if (pJob.getPrintService() == null) throw new PrinterException("No print service");
	  } catch (Exception e) {
		  JOptionPane.showMessageDialog(MeldeDex.editor(),
				  "Unable to get Print Service. Verify that Print Service is running on your computer.",
				  "Printing Error", JOptionPane.ERROR_MESSAGE);
		  status = PRINT_JOB_FAILED;
		  return;
	  }
	  
	    // Every page index gets the same format and printable; the printable picks its content
	    // from the page index passed to print.
	    Pageable pages = new Pageable() {

			@Override
			public int getNumberOfPages() {
				return nPages;
			}

			@Override
			public PageFormat getPageFormat(int x) {
				return pFormat;
			}

			@Override
			public Printable getPrintable(int x) {
				return printableContent;
			}    	
	    };

        try {

            pJob.defaultPage(pFormat);
            pJob.setPageable(pages);
            // Returns false when the user cancels the system print dialog.
            boolean doPrint = pJob.printDialog();

            if (doPrint) {
                // attrs carries the orientation and the printable area set in displayPrintPreview.
                pJob.print(attrs);
                status = PRINT_JOB_SENT;
            } else {  // user canceled via Print Dialog
            	status = PRINT_JOB_CANCELED;
            }
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(null, ex.toString(), "Error in Printing",
                                      JOptionPane.INFORMATION_MESSAGE);
          status = PRINT_JOB_FAILED;
        }  
  }

  @Override
public void actionPerformed(ActionEvent ae) {
	Object o = ae.getSource();
	if (o == btnPrint) {
		doPrint();
	} else if (o == btnPageSetup) {
		// The dialog records the choice in the attributes, from which the next preview takes its
		// page format.
		PageFormat format = pJob.pageDialog(attrs);
		if (format == null) return;  // cancel pushed
		PrintPreview.pFormat = format;
		status = PAGE_SETUP_REQUESTED;
		// Rebuilds the cards in this dialog with the new format, so the preview shows the change
		// at once.
		configurePages();
		validate();
	} else if (o == btnCancel) {
		// Closing after a page setup reports a cancel; a job already sent or failed keeps its
		// status.
		if (status == PAGE_SETUP_REQUESTED) status = PRINT_JOB_CANCELED;
		dispose();
	}
  }

  private void configurePages() {
    nPages = 0;
    PageFormat pg = pFormat;
    try {
      while (true) {
        // The loop counts pages: if the printable answers PAGE_EXISTS for pages 0, 1 and 2 and
        // something else for 3, nPages ends at 3.
        int retCode = printableContent.print(null, pg, nPages); // null =
                                                                // dry-run
        if (retCode != Printable.PAGE_EXISTS) {
          break;
        }
        nPages++;
      }
    } catch (Exception ex) {
    	// The earlier cards, spinner and page count label are left unchanged when this happens.
    	ex.printStackTrace();
    	status = PRINT_JOB_FAILED;
    	return;
    }

    pageArray = new Page[nPages];
    Dimension size = new Dimension((int) pFormat
            .getPaper().getWidth(), (int) pFormat
            .getPaper().getHeight());
    // For landscape the sides are swapped so the image matches the turned page: 612 x 792 becomes
    // 792 x 612.
    if (pFormat.getOrientation() != PageFormat.PORTRAIT) {
    	size = new Dimension(size.height, size.width);
    }
    // Clears the cards from a previous build so a page setup leaves no old pages behind.
    panel.removeAll();
    for (int i = 0; i < nPages; i++) {
      pageArray[i] = new Page(i, size);
      // Card names are one-based strings, matching the spinner values.
      panel.add("" + (i + 1), new JScrollPane(pageArray[i]));
    }
    // With zero pages the spinner stays at 0, since SpinnerNumberModel rejects a maximum below its
    // minimum.
    pageSelector.setModel(new SpinnerNumberModel(Math.min(1, nPages), Math.min(1, nPages), nPages, 1));
    lblTotalPages.setText(new StringBuilder("of ").append(nPages).toString());
  }

  class Page extends JLabel {
    /**
     * The image is sized one pixel per point of paper.
     */
    private BufferedImage bi = null;
    private Dimension size = null;

    public Page(int n, Dimension size) {
      this.size = size;
      bi = new BufferedImage(size.width, size.height,
              BufferedImage.TYPE_INT_RGB);
      Graphics g = bi.getGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, size.width, size.height);
      g.setColor(Color.black);
      g.drawRect(0, 0, size.width - 1, size.height - 1);
      // If print throws, the page shows only its white fill and black border.
      try {
        printableContent.print(g, pFormat, n);
      } catch (Exception e) {
      }
      super.setIcon(new ImageIcon(bi));
      super.setVerticalAlignment(JLabel.CENTER);
      super.setHorizontalAlignment(JLabel.CENTER);
    }
  }

}
