package meldedex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXDatePicker;

/**
 *  Main program class for F3K Score program.
 */
public class MeldeDex extends JFrame implements MeldeDexConstants {

    public static Color veryLightGrey   = new Color(230, 230, 230);
    public static Color veryLightBlue  = new Color(218, 244, 255);

    public static MeldeDex editor; // global reference to editor object

    private final JMenuBar mainMenuBar = new JMenuBar();
    private JMenu printRoundScoresMenu, printRoundStartListMenu;
    private JMenu exportRoundScoresSubMenu, printRoundScoreKeeperEntrySheetsMenu;

    private Competition  competition;      // competition object
    private final ArrayList<AbstractMeldeDexEditorPanel> editorPanels;  // panels of the data editor
    private final AbstractMeldeDexEditorPanel registrationPane;
    private final AbstractMeldeDexEditorPanel tasksPane, startListPane, matrixPane;
    private final AbstractMeldeDexEditorPanel roundsPane, totalsPane, teamsPane;
    private final int REGISTRATION_PANE = 0;
    private final int TASKS_PANE = 1;
    private final int STARTLIST_PANE = 2;
    private final int MATRIX_PANE = 3;
    private final int ROUNDS_PANE = 4;
    private final int TOTALS_PANE = 5;
    private final int TEAMS_PANE = 6;

    private final JTabbedPane tabbedPane;

    private File         loadedFile;       // data file the competition was loaded from or saved to
    private Image        f3kIcon;
    private Image        f3kLogo;

    private JLabel        lblCompName;
    private JTextField    txtCompName;     // name of the competition
    private JComboBox<String>     typeSelector;    // selection of competition type
    private JXDatePicker  compStartDatePicker, compEndDatePicker;
    private F3kFileFilter f3kFilter, csvFilter, txtFilter, xlsxFilter;
    private File          currentDir;      // reference to the current directory for the file dialog
    private PlaylistDialog playlistDialog; // for constructing voice file playlists in various formats

    private AbstractMeldeDexEditorPanel  previousPanel;   // previously selected tab

    private ArrayList<Integer> printTotalColumns;

    protected int nDropRounds = -1;

    private ArrayList<Integer> printRegistrationColumns;

    // packages of the classes that may appear in a competition data file
    private static final List<String> DATA_FILE_PACKAGES = Arrays.asList(
            "meldedex", "java.lang", "java.util", "java.math", "java.text", "java.awt");

    /**
     * Opens an object stream for reading competition data that resolves only
     * classes from the packages listed in DATA_FILE_PACKAGES.
     */
    private static ObjectInputStream openCompetitionStream(InputStream in) throws IOException {
        // Every competition data file read, whether opened from the menu, named on the command
        // line or merged from a second contest, goes through this stream.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The check runs on the element type of arrays, so an array of a class is accepted
                // exactly when the class itself would be.
                String name = desc.getName();
                String elem = name;
                // Strip one '[' per array dimension, e.g. "[[Lf3kscore.Competitor;" becomes
                // "Lf3kscore.Competitor;".
                while (elem.startsWith("["))
                    elem = elem.substring(1);
                // Object element types are encoded as "L<name>;"; removing the wrapper leaves
                // "meldedex.Competitor", whose package is "meldedex".
                if (elem.startsWith("L") && elem.endsWith(";"))
                    elem = elem.substring(1, elem.length() - 1);
                else if (elem.length() == 1 && name.startsWith("["))
                    return super.resolveClass(desc); // array of primitives
                // lastIndexOf keeps nested package names whole, so "meldedex.util.X" yields
                // "meldedex.util", matched by the prefix test below.
                int dot = elem.lastIndexOf('.');
                String pkg = dot < 0 ? "" : elem.substring(0, dot);
                // Only the listed packages and sub-packages of meldedex pass; a class in the
                // default package has pkg "" and is rejected.
                if (!DATA_FILE_PACKAGES.contains(pkg) && !pkg.startsWith("meldedex."))
                    throw new InvalidClassException(name, "Unsupported class in data file");
                return super.resolveClass(desc);
            }
        };
    }
    
    /**
     * Main method for the MeldeDex application.
     * The program optionally accepts file name or directory name as a single parameter.
     */
    public static void main(String[] args) throws IOException {
        // check for input file name
        String fName = null;
        if (args.length > 0)
            fName = args[0];
        // The frame makes itself visible inside the constructor, so the static reference is
        // assigned only after the window is already showing.
        editor = new MeldeDex(fName);
    }
    
    /**
     *  Returns the current instance of MeldeDex
     */
    public static MeldeDex editor() {
        // Returns null until the constructor has returned; code run during construction cannot
        // reach the frame through this method.
        return editor;
    }
    
    /**
     * Constructor.
     * @param fName Optional input file name or directory to load the competition data from.
     *              If the input file name is {@code null} the editor initializes
     *              new empty competition data.
     */
    public MeldeDex (String fName) throws IOException {

        super();
        setTitle("MeldeDex");
        // load F3K icon image
        URL imgURL = MeldeDex.class.getResource("f3k_logo.png");
        f3kIcon = new ImageIcon(imgURL).getImage();
        setIconImage(f3kIcon);
        // load MeldeDex logo image
        imgURL = MeldeDex.class.getResource("meldedex.png");
        f3kLogo = new ImageIcon(imgURL).getImage();

        lblCompName = new JLabel("Event Name:");
        txtCompName = new JTextField();
        txtCompName.addKeyListener(new KeyListener(){
            public void keyReleased(KeyEvent e) {
                // Called on every key release, so the name, the unsaved-changes flag and the title
                // follow each keystroke.
                competition.setCompetitionName(txtCompName.getText().trim());
                competition.setChangesMade(true);
                if (loadedFile == null)
                    setTitle(String.format("MeldeDex: %s", competition.getCompetitionName()));
                else
                    setTitle(String.format("MeldeDex: %s (%s)", competition.getCompetitionName(),
                            loadedFile.getAbsolutePath()));
            }
            public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}});
        
        JLabel lblCompType = new JLabel("Event Type:");
        typeSelector = new JComboBox<>(COMP_TYPE_NAMES);
        // keep the selected item from showing a highlighted background in the popup list
        Object child = typeSelector.getAccessibleContext().getAccessibleChild(0);
        BasicComboPopup popup = (BasicComboPopup)child;
        JList list = popup.getList();
        list.setSelectionBackground(list.getBackground());
        
        typeSelector.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Index 0 is never kept: the selector is put back to the current event type,
                // unless that type is itself 0.
                int selectedType = typeSelector.getSelectedIndex();
                if (selectedType == COMP_TYPE_UNKNOWN) {
                    if (competition.getEventType() != COMP_TYPE_UNKNOWN)
                        typeSelector.setSelectedIndex(competition.getEventType());
                } else
                    if (competition.getEventType() != selectedType) {
                        // try to morph the existing competition
                        if (!changeCompetitionType(selectedType))
                            typeSelector.setSelectedIndex(competition.getEventType());
                    }
            }
        });

        JLabel lblCompDate = new JLabel("Start Date:");
        compStartDatePicker = new JXDatePicker();
        compStartDatePicker.getEditor().setColumns(9);
        compStartDatePicker.getEditor().setEditable(false);

        JLabel lblEndDate = new JLabel("End Date:");
        compEndDatePicker = new JXDatePicker();
        compEndDatePicker.getEditor().setColumns(9);
        compEndDatePicker.getEditor().setEditable(false);
        
        compStartDatePicker.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                Date date = compStartDatePicker.getDate();
                // Dates are kept in the competition as "MM-dd-yyyy" strings, e.g. 6 March 2018 is
                // stored as "03-06-2018".
                DateFormat frmt = new SimpleDateFormat("MM-dd-yyyy");
                String dateStr = frmt.format(date);
                competition.setDate(dateStr);
                competition.setChangesMade(true);
                try {
                    // If the stored end date is missing or earlier than the new start, the end
                    // picker is moved to start + 1 day, e.g. start 03-06-2018 gives end
                    // 03-07-2018.
                    if (competition.getEndDate() == null || frmt.parse(competition.getEndDate()).before(date)) {
                        // make EndDate <- StartDate + 1 day
                        Calendar c = Calendar.getInstance(); 
                        c.setTime(date); 
                        c.add(Calendar.DATE, 1);
                        date = c.getTime();
                        // Setting the picker fires no action event, so the end date is stored here.
                        compEndDatePicker.setDate(date);
                        competition.setEndDate(frmt.format(date));
                    }
                } catch (ParseException ex) {}
            }
        });
        
        compEndDatePicker.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                Date date = compEndDatePicker.getDate();
                DateFormat frmt = new SimpleDateFormat("MM-dd-yyyy");
                String dateStr = frmt.format(date);
                competition.setEndDate(dateStr);
                competition.setChangesMade(true);
                try {
                    // If the stored start date is missing or later than the new end, the start
                    // picker is moved to end − 1 day, e.g. end 03-07-2018 gives start 03-06-2018.
                    if (competition.getDate() == null || frmt.parse(competition.getDate()).after(date)) {
                        // make StartDate <- EndDate - 1 day
                        Calendar c = Calendar.getInstance(); 
                        c.setTime(date); 
                        c.add(Calendar.DATE, -1);
                        date = c.getTime();
                        // Setting the picker fires no action event, so the start date is stored here.
                        compStartDatePicker.setDate(date);
                        competition.setDate(frmt.format(date));
                    }
                } catch (ParseException ex) {}
            }
        });
        
        // Create the menu bar
        createMenuBar();

        // initialize data elements
        competition = new Competition(this, COMP_TYPE_F3K);
        setTitle(String.format("MeldeDex: %s", competition.getCompetitionName()));

        // create file filters
        f3kFilter = new F3kFileFilter("f3k", "MeldeDex files (.f3k)");
        csvFilter = new F3kFileFilter("csv", "Comma separated value files (.csv)");
        txtFilter = new F3kFileFilter("txt", "Text files (.txt)");
        xlsxFilter = new F3kFileFilter("xlsx", "Excel files (.xlsx)");

        // create editor panels with data
        editorPanels = new ArrayList<>();

        registrationPane = new RegistrationPane(competition);
        editorPanels.add(registrationPane);
        tasksPane = new TasksPane(competition);
        editorPanels.add(tasksPane);
        // The flight matrix panel is added third and the start list fourth, matching the tab
        // order, even though the *_PANE constants list them the other way round.
        matrixPane = new GroupsPane(competition);
        editorPanels.add(matrixPane);
        startListPane = new StartListPane(competition);
        editorPanels.add(startListPane);
        roundsPane = new RoundScoresPane(competition);
        editorPanels.add(roundsPane);
        totalsPane = new TotalScoresPane(competition);
        editorPanels.add(totalsPane);
        teamsPane = new TeamScoresPane(competition);
        editorPanels.add(teamsPane);

        // create tabbed pane
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Pilot List", registrationPane);
        tabbedPane.addTab("Task List", tasksPane);
        tabbedPane.addTab("Flight Matrix", matrixPane);
        tabbedPane.addTab("Start List", startListPane);
        tabbedPane.addTab("Round Scores", roundsPane);
        tabbedPane.addTab("Total Scores", totalsPane);
        tabbedPane.addTab("Team Scores", teamsPane);

        // No change event fires for the first tab, so the initially shown panel is set by hand.
        previousPanel = registrationPane;

        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent arg0) {
                // cancel editing in the previously selected tab
                if (previousPanel != null)
                	previousPanel.stopEditing();
                // get selected index -> switch to that panel
                previousPanel = editorPanels.get(tabbedPane.getSelectedIndex());
                // The new panel is refreshed each time it becomes visible, so changes made on
                // other tabs show up.
                previousPanel.updatePanel();
            }});

        // create content pane
        JPanel contentPane = new JPanel(new GridBagLayout());

        contentPane.add(lblCompType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3, 10, 3, 3), 0, 0));
        contentPane.add(typeSelector, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));
        contentPane.add(lblCompName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3, 10, 3, 3), 0, 0));
        contentPane.add(txtCompName, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
        contentPane.add(lblCompDate, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3, 10, 3, 3), 0, 0));
        contentPane.add(compStartDatePicker, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
        contentPane.add(lblEndDate, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3, 10, 3, 3), 0, 0));
        contentPane.add(compEndDatePicker, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 10), 0, 0));
        // The tab area spans all eight header columns and takes all spare space in both
        // directions.
        contentPane.add(tabbedPane, new GridBagConstraints(0, 1, 8, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3, 3, 3, 3), 0, 0));

        contentPane.setOpaque(true);
        super.setContentPane(contentPane); // update content pane

        // set size and display the frame
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension mySize = new Dimension(1100, 600);
        // The 1100 x 600 default is capped at 90% of each screen dimension, e.g. a 1024-pixel-wide
        // screen gives a width of 921.
        if (mySize.width > (screen.width * 9 / 10))
        	mySize.width = screen.width * 9 / 10;
        if (mySize.height > (screen.height * 9 / 10))
        	mySize.height = screen.height * 9 / 10;
        super.setSize(mySize);
        super.setLocationRelativeTo(null);
        super.setVisible(true);

        // make sure we stop if window closes
        super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
                exitApplication();
            }
        });

        // read initial input
        if (fName != null) {
            File file = new File ( fName );
            // The canonical file is checked so that a path such as "." or a symbolic link to a
            // directory is recognised as a directory.
            if (file.getCanonicalFile().isDirectory()) {
                currentDir = file;
                // A directory argument only sets where file dialogs start; an empty competition is
                // shown.
                fireChangeEvent();
            }
            else if (file.exists() && file.canRead()) {
                currentDir = file.getParentFile();
                // Loading is deferred to the event thread so it runs after the frame is fully
                // built and any error dialog has a visible parent.
                SwingUtilities.invokeLater(
                        new Runnable () {
                            public void run () {
                                try {
                                    loadFromFile ( file );
                                } catch ( Exception ex ) {
                                    // The panels are initialized for whatever competition is
                                    // left after the failed read.
                                    fireChangeEvent();
                                    JOptionPane.showMessageDialog ( MeldeDex.this,
                                            "Failed when trying to read file \"" + file.getName() + "\"" +
                                            "\nError message:\n\n\"" + ex.getLocalizedMessage() + "\"",
                                            "Error reading data file", JOptionPane.ERROR_MESSAGE );
                                }
                            }
                        }
                );
            }
            else
                // A file that does not exist or cannot be read is ignored; the empty competition
                // is shown.
                fireChangeEvent();
        }
        else
            // no external input file name -> fire change event to initialize editor panels.
            fireChangeEvent();

    }

    private void exitApplication () {
        if(competition.changesMade()) {
        	int reply = JOptionPane.showConfirmDialog(this,
        			"You are about to close your data.\nSave changes before closing?",
        			"Save data?", JOptionPane.YES_NO_CANCEL_OPTION);
            // With no loaded file, save goes through Save As.
            if (reply == JOptionPane.YES_OPTION)
                save(loadedFile);
            // CANCEL, closing the dialog, or a save that failed or was cancelled leaves the
            // application running.
            if ((reply == JOptionPane.YES_OPTION && !competition.changesMade()) || reply == JOptionPane.NO_OPTION)
                System.exit(0);
        }
        else
            System.exit(0);
        return;
    }

    /**
     * Returns the Competition object for the current competition.
     */
    public Competition getCompetition() {
        return competition;
    }
    
    /**
     * Returns the RegistrationPane ("Pilot List") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getRegistrationPane() {
        return registrationPane;
    }

    /**
     * Returns the TasksPane ("Task List") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getTasksPane() {
        return tasksPane;
    }

    /**
     * Returns the StartListPane ("Start List") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getStartListPane() {
        return startListPane;
    }

    /**
     * Returns the GroupsPane ("Flight matrix") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getGroupsPane() {
        return matrixPane;
    }

    /**
     * Returns the TimesPane ("Round Scores") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getTimesPane() {
        return roundsPane;
    }

    /**
     * Returns the TotalPane ("Total Scores") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getTotalPane() {
        return totalsPane;
    }

    /**
     * Returns the TeamsPane ("Team Scores") for the current competition.
     */
    public AbstractMeldeDexEditorPanel getTeamsPane() {
        return teamsPane;
    }

    /**
     * Returns a File object of the data file loaded or created for the contest.
     */
    public File getLoadedFile() {
        return loadedFile;
    }

    /**
     * Returns a File object of the current directory for this MeldeDex instance.
     */
    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Sets a File object of the current directory for this MeldeDex instance.
     */
    public void setCurrentDir(File currentDir) {
        this.currentDir = currentDir;
    }

    /**
     * Prompts the user to choose a file to write.
     * @param dlgTitle
     * @param sheetName
     * @return The chosen file.
     */
    File chooseFileExport(String dlgTitle, String sheetName) {

        // Open a file chooser
        final JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setDialogTitle(dlgTitle);


        fileChooser.addChoosableFileFilter(txtFilter);
        fileChooser.addChoosableFileFilter(csvFilter);
        fileChooser.addChoosableFileFilter(xlsxFilter);
       
        fileChooser.setCurrentDirectory(currentDir);
        // sheetName only suggests the file name; the extension is added after the dialog closes.
        fileChooser.setSelectedFile(new File(sheetName));

        int returnVal = fileChooser.showDialog(this, "Export");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDir = fileChooser.getCurrentDirectory();
            File file = fileChooser.getSelectedFile();
            String ext = F3kFileFilter.getExtension(file);
            // An extension other than csv, txt or xlsx gets the one of the chosen filter appended,
            // e.g. "Totals" with the CSV filter becomes "Totals.csv"; the "All Files" filter falls
            // back to .xlsx.
            if (!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("txt") &&
            		!ext.equalsIgnoreCase("xlsx")) {
            	if (fileChooser.getFileFilter() == txtFilter)
            		file = new File(file.getAbsolutePath() + ".txt");
            	else if (fileChooser.getFileFilter() == csvFilter)
            		file = new File(file.getAbsolutePath() + ".csv");
            	else if (fileChooser.getFileFilter() == xlsxFilter)
            		file = new File(file.getAbsolutePath() + ".xlsx");
            	else
            		file = new File(file.getAbsolutePath() + ".xlsx");
            }

        	if (file.exists()) {
        		int reply = JOptionPane.showConfirmDialog(this,
        				"File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?", "File exists",
        				JOptionPane.YES_NO_OPTION);
        		// Returns null when the user declines to overwrite; exportTable treats null as
        		// nothing to do.
        		if (reply != JOptionPane.YES_OPTION) { // if not exporting then return.
        			return null;
        		}
        	}
            return file;
        }
        // Null also means the dialog was cancelled or closed.
        return null;
    }
    
    /**
     * Collects the header and row values of the specified tableModel for the specified range of rows and columns.
     * @param tableModel  The input table model object.
     * @param maxRows  Number of rows to collect. Pass -1 for full number of rows.
     * @param nCols  Number of columns to collect.
     * @return Returns the list of rows as string arrays, the header row first.
     */
    public List<String[]> exportTableData(TableModel tableModel, int maxRows, int nCols) {

        List<String[]> data = new ArrayList<>();
        String[] header = new String[nCols];
        // Columns are always taken from index 0 up to nCols − 1; callers pass getColumnCount()-1
        // to leave off the model's last column.
        for (int i=0; i<nCols; i++)
            header[i] = tableModel.getColumnName(i);
        data.add(header);

        // A negative maxRows means every row of the model; a non-negative value is used as is and
        // must not exceed the model's row count.
        maxRows = maxRows < 0 ? tableModel.getRowCount() : maxRows;
        for (int row=0; row<maxRows; row++) {

            String[] line = new String[nCols];
            for (int col=0; col<nCols; col++) {
                // Null cells become empty strings so every exported row has exactly nCols entries.
                line[col] = tableModel.getValueAt(row, col) == null ? "" : tableModel.getValueAt(row, col).toString();
            }
            data.add(line);
        }

        return data;
    }

    /**
     * Exports data values from the specified {@code tableModel} into file.
     * @param tableModel  The model to collect data from.
     * @param file        The output file. Must be an Excel workbook, CSV or tab-separated text file.
     * @param sheetName   Name of the worksheet for the case of file being Excel workbook.
     * @param maxRows     Maximum number of rows to write. Pass -1 if write all the rows.
     * @param nCols       Number of columns to write.
     */
    private void exportTable(TableModel tableModel, File file, String sheetName, int maxRows, int nCols) {

        // A null file means the user cancelled in chooseFileExport.
        if (file == null)
            return;

        List<String[]> data = exportTableData(tableModel, maxRows, nCols);

        // The writer is picked by extension: "csv" gives comma-separated text, "txt" tab-separated
        // text, anything else an Excel workbook.
        String ext = F3kFileFilter.getExtension(file);

        // Change the cursor
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        CSVWriter writer = null;
        try {

        	if (ext.equalsIgnoreCase("csv")) {
	        	writer = new CSVWriter(new FileWriter(file));
	        	writer.writeAll(data);
        	}
        	else if (ext.equalsIgnoreCase("txt")) {
	        	writer = new CSVWriter(new FileWriter(file), '\t');
	        	writer.writeAll(data);
        	}
        	else {
        		// The Excel writer is given the file directly and owns it, so there is no writer
        		// to close in the finally block.
        		ExcelSpreadsheetWriter.writeAll(file, sheetName, data, true);
        	}

        }
        catch (Exception e) {
            JOptionPane.showMessageDialog (editor,
                    String.format ( "Failed when writing data to file \"%s\": %n%n%s", file.getName(), e.getLocalizedMessage() ),
                    "File write error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Closing errors are swallowed; the write itself has already succeeded or been
            // reported.
            try {
            	if (writer != null)
            		writer.close();
            } catch (Exception ex) {}
            // Change back the cursor
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Exports data values from the specified {@code tableModel} into an Excel workbook file.
     * This method is called when all data tables are exported into the same workbook.
     * @param tableModel  The model to collect data from.
     * @param file        The output file.
     * @param sheetName   Name of the worksheet for the case of file being Excel workbook.
     * @param maxRows     Maximum number of rows to write. Pass -1 if write all the rows.
     * @param nCols       Number of columns to write.
     * @param xlWriter    The instance of ExcelSpreadsheetWriter that manages the workbook.
     *                    Pass null to use default Excel writer (file will be reopened for every sheet update).
     */
    public void exportTableToExcelFile(TableModel tableModel, File file, String sheetName, int maxRows, int nCols,
            ExcelSpreadsheetWriter xlWriter) {

        List<String[]> data = exportTableData(tableModel, maxRows, nCols);

        try {

            // Change the cursor
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // A shared writer collects sheets in memory and the caller saves the workbook once at
            // the end.
            if (xlWriter != null)
                xlWriter.writeAll(sheetName, data);
            else // use default Excel writer class. Excel file will be reopened every time for writing the sheet.
                ExcelSpreadsheetWriter.writeAll(file, sheetName, data, true);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Failed when writing to file \"" + file.getName() + "\":" +
                    "\n\n" + e.getLocalizedMessage());
            return;
        } finally {
            // Change back the cursor
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
        
    /**
     * Exports a flat pilot list to a file.
     */
    public void exportPilotList() {

        if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        File file = chooseFileExport("Select file name for exporting pilot list", "Pilots");
        // Only as many rows as there are pilots are exported, so blank rows the table model may
        // show past the last pilot are left out.
        exportTable(registrationPane.getTableModel(), file, "Pilots",
                competition.getCompetitorCount(), registrationPane.getTableModel().getColumnCount()-1);

    }
    
    /**
     * Exports task list to a file.
     */
    public void exportTaskList() {
        File file = chooseFileExport("Select file name for exporting task list", "Tasks");
        exportTable(tasksPane.getTableModel(), file, "Tasks",
                -1, tasksPane.getTableModel().getColumnCount());
    }
    
    /**
     * Exports flight matrix to a file.
     */
    public void exportFlightMatrix() {
    	
    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
        File file = chooseFileExport("Select file name for exporting flight matrix", "Matrix");
        exportTable(matrixPane.getTableModel(), file, "Matrix",
                -1, matrixPane.getTableModel().getColumnCount()-1);
    }
    
    /**
     * Exports starting lists for all rounds to a file.
     */
    public void exportStartList() {

    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	File file = chooseFileExport("Select file name for exporting start list", "StartList");
        exportTable(startListPane.getTableModel(), file, "Start List",
                -1, startListPane.getTableModel().getColumnCount());
    }

    /**
     * Exports scores of the selected round to a file.
     */
    public void exportRoundScores() {

    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	// Rounds are numbered from 1 in sheet and file names, so selected round index 0 gives
    	// "Round-1".
    	String sheetName = String.format("Round-%d", competition.getSelectedRoundIndex()+1);
        File file = chooseFileExport("Select file name for exporting round scores", sheetName);
        exportTable(roundsPane.getTableModel(), file, sheetName,
                -1, roundsPane.getTableModel().getColumnCount()-1);
    }
    
    /**
     * Exports total scores to a file.
     */
    public void exportTotalScores() {

    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	File file = chooseFileExport("Select file name for exporting total scores", "Totals");
        exportTable(totalsPane.getTableModel(), file, "Totals",
                -1, totalsPane.getTableModel().getColumnCount()-1);
    }
    
    /**
     * Exports total team scores to a file.
     */
    public void exportTeamScores() {

    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	// Team scores are only exported when haveTeams() is true; the message says a team needs 2
    	// or more pilots.
    	if (!competition.haveTeams()) {
            JOptionPane.showMessageDialog(this,
            		"You must define teams of 2 or more pilots to export team scores", "No valid teams",
            		JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	File file = chooseFileExport("Select file name for exporting team scores", "Teams");
        exportTable(teamsPane.getTableModel(), file, "Teams",
                -1, teamsPane.getTableModel().getColumnCount()-1);
    }

    /**
     * Exports full contest data into one Excel workbook.
     */
    public void exportAllDataToExcelWorkbook() {

    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	// Checked before the file dialog so the user is not asked for a name that can never be
    	// written.
    	if (!ExcelSpreadsheetReader.excelLibsAvailable()) {
    		JOptionPane.showMessageDialog (editor,
    				String.format("Excel utilities are not available. Verify your install or MeldeDex version."),
                    "Excel file write error", JOptionPane.ERROR_MESSAGE);
    		return;
    	}

        // Open a file chooser
        final JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setDialogTitle("Select file name for exporting all data");
        // Only the .xlsx filter is offered; any other extension typed by the user gets ".xlsx"
        // appended.
        fileChooser.setAcceptAllFileFilterUsed (false);

        fileChooser.addChoosableFileFilter(xlsxFilter);
       
        fileChooser.setCurrentDirectory(currentDir);
        String name = competition.getCompetitionName();
        // A null competition name falls back to "Contest-data" as the suggested file name.
        fileChooser.setSelectedFile(new File(name == null ? "Contest-data" : name));

        int returnVal = fileChooser.showDialog(this, "Export");
        File file = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDir = fileChooser.getCurrentDirectory();
            file = fileChooser.getSelectedFile();
            String ext = F3kFileFilter.getExtension(file);
            if (!ext.equalsIgnoreCase("xlsx"))
                file = new File(file.getAbsolutePath() + ".xlsx");

            if (file.exists()) {
            	int reply = JOptionPane.showConfirmDialog(this,
            			"File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?", "File exists",
            			JOptionPane.YES_NO_OPTION);
            	if (reply != JOptionPane.YES_OPTION) { // if not exporting then return.
            		return;
            	}
            }

        } else // closed the file dialog
            return;

        // Create Excel spreadsheet writer instance
        ExcelSpreadsheetWriter xlWriter = new ExcelSpreadsheetWriter();

        // Add pilot list sheet
        exportTableToExcelFile(registrationPane.getTableModel(), file, "Pilot List",
                competition.getCompetitorCount(), registrationPane.getTableModel().getColumnCount()-1, xlWriter);

        // Add tasks list sheet
        exportTableToExcelFile(tasksPane.getTableModel(), file, "Task List",
                -1, tasksPane.getTableModel().getColumnCount(), xlWriter);

        // Add flight matrix sheet
        exportTableToExcelFile(matrixPane.getTableModel(), file, "Flight Matrix",
                -1, matrixPane.getTableModel().getColumnCount()-1, xlWriter);

        // add flight scores sheets, round by round
        for (int roundIndex=0; roundIndex<competition.getNumberOfRounds(); roundIndex++) {

            ((RoundScoresPane) roundsPane).selectRound(roundIndex);
            String sheetName = String.format("Round-%d", roundIndex+1);

            exportTableToExcelFile(roundsPane.getTableModel(), file, sheetName,
                    -1, roundsPane.getTableModel().getColumnCount()-1, xlWriter);
        }

        // Add total scores sheet
        exportTableToExcelFile(totalsPane.getTableModel(), file, "Total Scores",
                -1, totalsPane.getTableModel().getColumnCount()-1, xlWriter);

        // Add team scores sheet
        exportTableToExcelFile(teamsPane.getTableModel(), file, "Team Scores",
                -1, teamsPane.getTableModel().getColumnCount()-1, xlWriter);

        // write work book data to the file
        try {
            xlWriter.saveAs(file);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Failed when writing to file \"" + file.getName() + "\":" +
                    "\n\n" + ex.getLocalizedMessage());
        }
        // Change the cursor
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // open Excel file
        try {
        	// "cmd /c start" opens the file with its associated program; the empty quoted string
        	// is the window title that start takes before a quoted path.
        	String[] commands = {"cmd", "/c", "start", "\"\"", file.getCanonicalPath()};
            Runtime.getRuntime().exec(commands);
        } catch (Exception ex) {}

        // Change back the cursor
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Exports data in F3XVault format for the specified {@code division}.
     * @param division  Integer specifying the division to export data for.
     * {@code division} must be 0 for the case of no division matrix in the contest,
     * or in the range [1, d], where d is the number of divisions in the contest.
     * Pass -1 to export the contest in all divisions one by one, creating a separate
     * F3X file for each division.
     */
    public boolean exportF3XVaultDataFile(int division) {

        if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition pilots.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Divisions handling
        if (division == -1) {
            // get total number of divisions (assuming that a pilot is assigned to some division when needed)
            int nDiv = 0;
            // The highest division number among the pilots is taken as the division count, e.g.
            // pilots in divisions 1, 3 and 3 give nDiv = 3.
            for (Competitor pilot : competition.getCompetitorList()) {
                if (pilot.getDivision() > nDiv)
                    nDiv = pilot.getDivision();
            }
            // With no pilot in a division above 0, execution falls through and writes one file for
            // the whole contest.
            if (nDiv > 0) {
                int reply = JOptionPane.showConfirmDialog(this,
                        String.format("The competition has the flight matrix with the pilots separated " +
                        		"by class into %d divisions.\nEach division will be exported into a separate file (%d files).\nContinue?",
                                nDiv, nDiv),
                        "Export data into multiple contest files?", JOptionPane.YES_NO_OPTION);

                if (reply != JOptionPane.YES_OPTION) // if not exporting for all divisions then return.
                    return false;

                // export divisions one by one creating separate F3X file for each
                for (int div=1; div<=nDiv; div++)
                    if(!exportF3XVaultDataFile(div))
                        return false;
                return true;
            }    
        }

        // Open a file chooser
        final JFileChooser fileChooser = new JFileChooser(new File("."));
        String title = "Select F3XVault file name";
        // Division numbers from 1 appear in the dialog title and as a "-div-N" suffix on the
        // suggested name, e.g. "Open-div-2".
        if (division > 0)
        	title = String.format("Select F3XVault file name for Division %d", division);
        fileChooser.setDialogTitle(title);
        fileChooser.setAcceptAllFileFilterUsed (false);

        fileChooser.addChoosableFileFilter(csvFilter);
       
        fileChooser.setCurrentDirectory(currentDir);
        String name = competition.getCompetitionName();
        if (name == null)
        	name = "Contest-data";
        if (division > 0)
        	name = name + String.format("-div-%d", division);
        fileChooser.setSelectedFile(new File(name));

        int returnVal = fileChooser.showDialog(this, "Export");
        File file = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDir = fileChooser.getCurrentDirectory();
            file = fileChooser.getSelectedFile();
            String ext = F3kFileFilter.getExtension(file);
            if (!ext.equalsIgnoreCase("csv"))
                file = new File(file.getAbsolutePath() + ".csv");

            if (file.exists()) {
            	int reply = JOptionPane.showConfirmDialog(this,
            			"File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?", "File exists",
            			JOptionPane.YES_NO_OPTION);
            	if (reply != JOptionPane.YES_OPTION) { // if not exporting then return.
            		return false;
            	}
            }

        } else // closed the file dialog
            return false;

        // Change the cursor
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        CSVWriter writer = null;
        try {
        	writer = new CSVWriter(new FileWriter(file));

        	List<Object> data = new ArrayList<>();
        	// First line: event ID, name, start date, end date, the fixed type "F3K Multi Task"
        	// and an empty last field; missing name or dates are written as empty strings.
        	String[] eventLine = {String.valueOf(competition.getF3xvaultID()),
        			competition.getCompetitionName() != null ? competition.getCompetitionName() : "",
        			competition.getDate() != null ? competition.getDate() : "",
        			competition.getEndDate() != null ? competition.getEndDate() : "",
        			"F3K Multi Task", ""};
        	data.add(eventLine);
        	
        	// Second line: one task code per round, in round order.
        	String[] taskList = new String[competition.getNumberOfRounds()];
        	for (int i=0; i<competition.getNumberOfRounds(); i++) {
        		// The coded name is preferred; the short name is used only when the coded name is
        		// null.
        		taskList[i] = competition.getTaskList().get(i).getCodedName();
        		if (taskList[i] == null) // fall back to short names
        			taskList[i] = competition.getTaskList().get(i).getShortName();
        	}
        	data.add(taskList);

        	// Rows of the CSV are mixed arrays and lists, so writeLines receives a List of Object.
        	for (Competitor pilot : competition.getCompetitorList()) {
        		// exporting only specified division if that is not -1
        		if (division > 0 && pilot.getDivision() != division)
        			continue;
        		List<String> pilotData = new ArrayList<>();
        		// The list is added before it is filled; the same object is filled below and
        		// written later.
        		data.add(pilotData);
        		pilotData.add(String.valueOf(pilot.getF3xvaultID()));
        		pilotData.add(pilot.getFullName());
        		pilotData.add(pilot.getCompetitorClass());
        		pilotData.add(pilot.getFrequency());
        		pilotData.add(pilot.getTeamName());
            	// Per round each pilot row holds the group letter, one value per flight of that
            	// round's task, then the round penalty.
            	for (int roundIndex=0; roundIndex<competition.getNumberOfRounds(); roundIndex++) {
            		pilotData.add(Competition.groupNumberToLetter(pilot.getGroupNum(roundIndex)));
            		for (int flightIndex=0; flightIndex<competition.getTaskList().get(roundIndex).getNumFlights();
            				flightIndex++) {
            			double taskTime = pilot.getTaskTime(roundIndex, flightIndex);
            			// Negative times mark flights without a time and are written as empty
            			// fields.
            			if (taskTime >= 0.0)
            				pilotData.add(String.valueOf(taskTime));
            			else
            				pilotData.add("");
            		}            			
            		pilotData.add(String.valueOf(pilot.getPenalty(roundIndex)));
            	}
        	}
        	
        	writer.writeLines(data);

        }
        catch (Exception e) {
            JOptionPane.showMessageDialog (editor,
                    String.format ( "Failed when writing data to file \"%s\": %n%n%s", file.getName(), e.getLocalizedMessage() ),
                    "File write error", JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            try {
            	if (writer != null)
            		writer.close();
            } catch (Exception ex) {}
            // Change back the cursor
            this.setCursor(Cursor.getDefaultCursor());
        }

        return true;
    }
    /**
     * Creates the main menu bar.
     */
    private void createMenuBar() {

        // FILE MENU
        JMenu fileMenu = new JMenu("File");
        mainMenuBar.add(fileMenu);

        // new menu
        JMenu newMenu = new JMenu ("New");
        fileMenu.add(newMenu);
        // Create F3K competition menu item
        newMenu.add(new JMenuItem(new AbstractAction("F3K Competition") {
            public void actionPerformed(ActionEvent e) {
                createNewCompetition(COMP_TYPE_F3K);
            }
        }));
        // Create ALES competition menu item
        newMenu.add(new JMenuItem(new AbstractAction("ALES Competition") {
            public void actionPerformed(ActionEvent e) {
                createNewCompetition(COMP_TYPE_ALES);
            }
        }));
        // Create TD competition menu item
        newMenu.add(new JMenuItem(new AbstractAction("TD Competition") {
            public void actionPerformed(ActionEvent e) {
                createNewCompetition(COMP_TYPE_TD);
            }
        }));
        // Create F5J competition menu item
        newMenu.add(new JMenuItem(new AbstractAction("F5J Competition") {
            public void actionPerformed(ActionEvent e) {
                createNewCompetition(COMP_TYPE_F5J);
            }
        }));
        // Create F3J competition menu item
        newMenu.add(new JMenuItem(new AbstractAction("F3J Competition") {
            public void actionPerformed(ActionEvent e) {
                createNewCompetition(COMP_TYPE_F3J);
            }
        }));
        
        fileMenu.add(new JMenuItem(new AbstractAction("Open") {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
                        KeyEvent.CTRL_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                chooseFileOpen();
            }
        }));
        
        // import sub-menu
        JMenu importMenu = new JMenu ("Import");
        fileMenu.add(importMenu);
        // Create import pilots menu item
        importMenu.add(new JMenuItem(new AbstractAction("Pilots from a database file") {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
                        KeyEvent.CTRL_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                PilotsDatabaseUtils.importPilotList();
            }
        }));
        // Create import F3XVault contest file menu item
        importMenu.add(new JMenuItem(new AbstractAction("Contest data from F3XVault file") {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                        KeyEvent.CTRL_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                PilotsDatabaseUtils.importF3XVaultFile();
            }
        }));

        fileMenu.add(new JMenuItem(new AbstractAction("Save") {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                        KeyEvent.CTRL_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                save(loadedFile);
            }
        }));
        fileMenu.add(new JMenuItem(new AbstractAction("Save as") {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        }));
        fileMenu.add(new JMenuItem(new AbstractAction("Exit") {
            public void actionPerformed(ActionEvent e) {
                exitApplication();
            }
        }));

        // EDIT MENU
        JMenu editMenu = new JMenu("Edit");
        mainMenuBar.add(editMenu);
        // options sub-menu
        editMenu.add(new JMenuItem(new AbstractAction("Options") {
            public void actionPerformed(ActionEvent e) {
                showOptionsDialog();
            }
        }));

        // DATA MENU
        JMenu dataMenu = new JMenu("Data");
        mainMenuBar.add(dataMenu);
        // import sub-menu
        JMenu dataImportMenu = new JMenu ("Import");
        dataMenu.add(dataImportMenu);
        // Create import pilots menu item
        dataImportMenu.add(new JMenuItem(new AbstractAction("Pilots from a database file") {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
                        KeyEvent.CTRL_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                PilotsDatabaseUtils.importPilotList();
            }
        }));
        // Create import F3XVault contest file menu item
        dataImportMenu.add(new JMenuItem(new AbstractAction("Contest data from F3XVault file") {
            {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                        KeyEvent.CTRL_MASK));
            }

            public void actionPerformed(ActionEvent e) {
                PilotsDatabaseUtils.importF3XVaultFile();
            }
        }));

        // "Clear all flight time" menu item
        dataMenu.add(new JMenuItem(new AbstractAction("Clear all flight times") {
            public void actionPerformed(ActionEvent arg0) {
                // Clearing flight times needs a YES; NO or closing the dialog keeps the data.
                int reply = JOptionPane.showConfirmDialog(MeldeDex.this,
                        "Clear all flight times?", "Confirm data deletion", JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION)
                    competition.clearAllFlightTimes();
            }
        }));

        // Pilot list sorting sub-menu
        JMenu sortMenu = new JMenu("Sort pilot list");
        dataMenu.add(sortMenu);
        // Increasing alphabetical order
        JMenu sortIncreasing = new JMenu("increasing order (A...Z, 0...9)");
        sortMenu.add(sortIncreasing);
        sortIncreasing.add(new JMenuItem(new AbstractAction("Full Name") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Name");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("First Name") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("First Name");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Last Name") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Last Name");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Class") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Class");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Freq 1") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Freq 1");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Freq 2") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Freq 2");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Team") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Team");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("FAI/AMA Num") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("FAI/AMA Num");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("State") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("State");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Club") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Club");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("E-mail") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("E-mail");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Glider Models") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Glider Models");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Info") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Info");
            }
        }));
        sortIncreasing.add(new JMenuItem(new AbstractAction("Total Score") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotList("Total Score");
            }
        }));
        // Reverse alphabetical order
        JMenu sortDecreasing = new JMenu("reverse order (Z...A, 9...0)");
        sortMenu.add(sortDecreasing);
        sortDecreasing.add(new JMenuItem(new AbstractAction("Full Name") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Name");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("First Name") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("First Name");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Last Name") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Last Name");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Class") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Class");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Freq 1") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Freq 1");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Freq 2") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Freq 2");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Team") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Team");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("FAI/AMA Num") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("FAI/AMA Num");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("State") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("State");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Club") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Club");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("E-mail") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("E-mail");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Glider Models") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Glider Models");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Info") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Info");
            }
        }));
        sortDecreasing.add(new JMenuItem(new AbstractAction("Total Score") {
            public void actionPerformed(ActionEvent arg0) {
                sortPilotListReverse("Total Score");
            }
        }));

        // PRINT MENU ---------------------------------------------
        JMenu printMenu = new JMenu("Print");
        mainMenuBar.add(printMenu);
        printMenu.add(new JMenuItem(new AbstractAction("Pilot list") {
            public void actionPerformed(ActionEvent e) {
                showConfigureRegistrationColumnsDlg();
            }
        }));
        printMenu.add(new JMenuItem(new AbstractAction("Task list") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printTaskList();
            }
        }));
        printMenu.add(new JMenuItem(new AbstractAction("Flight matrix") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printFlightMatrix();
            }
        }));

        JMenu startListMenu = new JMenu("Start list");
        printMenu.add(startListMenu);
        startListMenu.add(new JMenuItem(new AbstractAction("All rounds") {
            public void actionPerformed(ActionEvent e) {
                // -1 asks for all rounds; values from 1 up name a single round.
                PrintUtils.printStartList(-1);
            }
        }));
        startListMenu.add(new JMenuItem(new AbstractAction("Currently selected round") {
            public void actionPerformed(ActionEvent e) {
                // The printed round number is 1-based, so selected index 0 prints round 1.
                if (competition != null) {
                    int ind = competition.getSelectedRoundIndex();
                    PrintUtils.printStartList(ind+1);
                }
            }
        }));
        // The "Select a round" sub-menus are empty here and are rebuilt by
        // updatePrintRoundScoresMenu on every structural change.
        printRoundStartListMenu = new JMenu("Select a round");
        startListMenu.add(printRoundStartListMenu);

        // score cards sub-menu
        JMenu scoreCardsMenu = new JMenu("Pilot score books");
        printMenu.add(scoreCardsMenu);
        // all pilots sub-sub menu
        JMenu allCardsMenu = new JMenu("All pilots, collated");
        scoreCardsMenu.add(allCardsMenu);
        allCardsMenu.add(new JMenuItem(new AbstractAction("8 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printScoreCards(8);
            }
        }));
        allCardsMenu.add(new JMenuItem(new AbstractAction("6 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printScoreCards(6);
            }
        }));
        allCardsMenu.add(new JMenuItem(new AbstractAction("4 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printScoreCards(4);
            }
        }));
        allCardsMenu.add(new JMenuItem(new AbstractAction("2 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printScoreCards(2);
            }
        }));
        // selected pilots only sub-sub menu
        JMenu selectedCardsMenu = new JMenu("Selected pilots only");
        scoreCardsMenu.add(selectedCardsMenu);
        selectedCardsMenu.add(new JMenuItem(new AbstractAction("8 cards per page") {
            public void actionPerformed(ActionEvent e) {
                printSelectedPilotsScoreCards(8);
            }
        }));
        selectedCardsMenu.add(new JMenuItem(new AbstractAction("6 cards per page") {
            public void actionPerformed(ActionEvent e) {
                printSelectedPilotsScoreCards(6);
            }
        }));
        selectedCardsMenu.add(new JMenuItem(new AbstractAction("4 cards per page") {
            public void actionPerformed(ActionEvent e) {
                printSelectedPilotsScoreCards(4);
            }
        }));
        selectedCardsMenu.add(new JMenuItem(new AbstractAction("2 cards per page") {
            public void actionPerformed(ActionEvent e) {
                printSelectedPilotsScoreCards(2);
            }
        }));

        // pilot score sheets sub-menu
        JMenu scoreSheetsMenu = new JMenu("Pilot score sheets");
        printMenu.add(scoreSheetsMenu);
        scoreSheetsMenu.add(new JMenuItem(new AbstractAction("All pilots") {
            public void actionPerformed(ActionEvent e) {
                printScoreSheets();
            }
        }));
        scoreSheetsMenu.add(new JMenuItem(new AbstractAction("Selected pilots only") {
            public void actionPerformed(ActionEvent e) {
                printSelectedPilotsScoreSheets();
            }
        }));

        // collated official score cards sub-menu
        JMenu officialCardsMenu = new JMenu("Official timechecker cards");
        printMenu.add(officialCardsMenu);
        // all pilots sub-sub menu
        JMenu allOfficialCardsMenu = new JMenu("All pilots, collated");
        officialCardsMenu.add(allOfficialCardsMenu);
        allOfficialCardsMenu.add(new JMenuItem(new AbstractAction("8 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCardsAllPilots(8);
            }
        }));
        allOfficialCardsMenu.add(new JMenuItem(new AbstractAction("6 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCardsAllPilots(6);
            }
        }));
        allOfficialCardsMenu.add(new JMenuItem(new AbstractAction("4 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCardsAllPilots(4);
            }
        }));
        allOfficialCardsMenu.add(new JMenuItem(new AbstractAction("2 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCardsAllPilots(2);
            }
        }));
        // blank cards without pilot names sub-sub menu
        JMenu blankOfficialCardsMenu = new JMenu("Blank cards without pilot names");
        officialCardsMenu.add(blankOfficialCardsMenu);
        blankOfficialCardsMenu.add(new JMenuItem(new AbstractAction("8 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCards(8);
            }
        }));
        blankOfficialCardsMenu.add(new JMenuItem(new AbstractAction("6 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCards(6);
            }
        }));
        blankOfficialCardsMenu.add(new JMenuItem(new AbstractAction("4 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCards(4);
            }
        }));
        blankOfficialCardsMenu.add(new JMenuItem(new AbstractAction("2 cards per page") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printOfficialScoreCards(2);
            }
        }));

        // bib numbers sub-menu
        JMenu bibNumbersMenu = new JMenu("Pilot bib numbers");
        printMenu.add(bibNumbersMenu);
        bibNumbersMenu.add(new JMenuItem(new AbstractAction("Full page size") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printBibNumbersFullPage();
            }
        }));
        bibNumbersMenu.add(new JMenuItem(new AbstractAction("Half page size") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printBibNumbersHalfPage();
            }
        }));

        // score keeper entry sheet sub-menus
        JMenu entrySheetsMenu = new JMenu("Score keeper entry sheet");
        printMenu.add(entrySheetsMenu);
        // Scorekeeper sheet for current round
        entrySheetsMenu.add(new JMenuItem(new AbstractAction("Currently selected round") {
        	public void actionPerformed(ActionEvent e) {
        		PrintUtils.printScoreKeeperEntrySheet();
        	}
        }));
        // ...for other rounds
        printRoundScoreKeeperEntrySheetsMenu = new JMenu("Select a round");
        entrySheetsMenu.add(printRoundScoreKeeperEntrySheetsMenu);
        // All rounds
        entrySheetsMenu.add(new JMenuItem(new AbstractAction("All rounds") {
        	public void actionPerformed(ActionEvent e) {
        		PrintUtils.printScoreKeeperEntrySheet(true);
        	}
        }));

        
        // Scores for selected round sub-menu
        JMenu roundScoresMenu = new JMenu("Round scores");
        printMenu.add(roundScoresMenu);
        // current round
        roundScoresMenu.add(new JMenuItem(new AbstractAction("Currently selected round") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printSelectedRoundScores();
            }
        }));
        // ...for other rounds
        printRoundScoresMenu = new JMenu("Select a round");
        roundScoresMenu.add(printRoundScoresMenu);
        // All rounds
        roundScoresMenu.add(new JMenuItem(new AbstractAction("All rounds") {
            public void actionPerformed(ActionEvent e) {
                PrintUtils.printSelectedRoundScores(true);
            }
        }));
        
        // Total scores sub-menu
        JMenu totalScoresMenu = new JMenu("Total scores");
        printMenu.add(totalScoresMenu);
        totalScoresMenu.add(new JMenuItem(new AbstractAction("Select columns") {
            public void actionPerformed(ActionEvent e) {
                showConfigureTotalColumnsDlg();
            }
        }));
        totalScoresMenu.add(new JMenuItem(new AbstractAction("All columns") {
            public void actionPerformed(ActionEvent e) {
            	// This local list shadows the field, so printing all columns does not change the
            	// saved column selection of "Select columns".
            	ArrayList<Integer> printTotalColumns = new ArrayList<>();
            	// All columns except the last are printed, from column 0.
            	for (int i=0; i<totalsPane.getTable().getModel().getColumnCount()-1; i++)
            		printTotalColumns.add(i);
                PrintUtils.printTotalScores(printTotalColumns);
            }
        }));
        
        // Team scores menu item
        printMenu.add(new JMenuItem(new AbstractAction("Team scores") {
            public void actionPerformed(ActionEvent arg0) {
                if (!competition.haveTeams()) {
                    JOptionPane.showMessageDialog(MeldeDex.this,
                    		"You must define teams of 2 or more pilots to print team scores", "No valid teams",
                    		JOptionPane.ERROR_MESSAGE);
                    return;
                }
                PrintUtils.printTeamScores();
            }
        }));
        
        // EXPORT MENU ---------------------------------------------
        JMenu exportMenu = new JMenu("Export");
        mainMenuBar.add(exportMenu);
        // menu/item for exporting pilot list
        JMenu exportPilotListMenu = new JMenu("Pilot list");
        exportMenu.add(exportPilotListMenu);
        exportPilotListMenu.add(new JMenuItem(new AbstractAction("Create new database file") {
            public void actionPerformed(ActionEvent e) {
                exportPilotList();
            }
        }));
        exportPilotListMenu.add(new JMenuItem(new AbstractAction("Merge into existing database file") {
            public void actionPerformed(ActionEvent e) {
            	PilotsDatabaseUtils.mergePilotListToDatabaseFile();
            }
        }));
        // item for exporting task list
        exportMenu.add(new JMenuItem(new AbstractAction("Task list") {
            public void actionPerformed(ActionEvent e) {
                exportTaskList();
            }
        }));
        // item for exporting flight matrix
        exportMenu.add(new JMenuItem(new AbstractAction("Flight matrix") {
            public void actionPerformed(ActionEvent e) {
            	exportFlightMatrix();
            }
        }));
        // item for exporting start list
        exportMenu.add(new JMenuItem(new AbstractAction("Start list") {
            public void actionPerformed(ActionEvent e) {
            	exportStartList();
            }
        }));
        // create a sub menu for individual rounds
        JMenu exportRoundScoresMenu = new JMenu("Round scores");
        exportMenu.add(exportRoundScoresMenu);
        // export score of the selected round
        exportRoundScoresMenu.add(new JMenuItem(new AbstractAction("Currently selected round") {
            public void actionPerformed(ActionEvent e) {
                exportRoundScores();
            }
        }));
        // ...for other rounds
        exportRoundScoresSubMenu = new JMenu("Select a round");
        exportRoundScoresMenu.add(exportRoundScoresSubMenu);

        exportMenu.add(new JMenuItem(new AbstractAction("Total scores") {
            public void actionPerformed(ActionEvent e) {
            	exportTotalScores();
            }
        }));
        // export team scores
        exportMenu.add(new JMenuItem(new AbstractAction("Team scores") {
            public void actionPerformed(ActionEvent e) {
            	exportTeamScores();
            }
        }));

        // item for exporting all data
        exportMenu.add(new JMenuItem(new AbstractAction("All data as Excel workbook") {
            public void actionPerformed(ActionEvent e) {
                exportAllDataToExcelWorkbook();
            }
        }));

        // item for creating F3XVault data files
        exportMenu.add(new JMenuItem(new AbstractAction("Create F3XVault data file") {
            public void actionPerformed(ActionEvent e) {
                exportF3XVaultDataFile(-1);
            }
        }));
        
        // TOOLS MENU ---------------------------------------------
        JMenu toolsMenu = new JMenu("Tools");
        mainMenuBar.add(toolsMenu);
        // audio playlist menu item
        toolsMenu.add(new JMenuItem(new AbstractAction("Generate audio playlist") {
            public void actionPerformed(ActionEvent e) {
            	// The first use only creates the dialog; later uses show it again and regenerate
            	// the playlist.
            	if (playlistDialog == null)
            		playlistDialog = new PlaylistDialog(MeldeDex.this);
            	else {
            		playlistDialog.setVisible(true);
            		playlistDialog.generatePlaylist();
            	}
            }
        }));

        // merge results into tour/series table
        JMenu mergeMenu = new JMenu("Merge results into tour/series table");
        toolsMenu.add(mergeMenu);
        // open existing tour/series table
        mergeMenu.add(new JMenuItem(new AbstractAction("Open existing tour/series results file") {
            public void actionPerformed(ActionEvent e) {
            	MergeResultsUtils.mergeResults(MeldeDex.this, true);
            }
        }));
        // create new tour/series table
        mergeMenu.add(new JMenuItem(new AbstractAction("Create new tour/series results file") {
            public void actionPerformed(ActionEvent e) {
            	MergeResultsUtils.mergeResults(MeldeDex.this, false);
            }
        }));
        // merge results into team qualifications table
        JMenu teamQualificationsMenu = new JMenu("Merge results into team qualifications table");
        toolsMenu.add(teamQualificationsMenu);
        // open existing team qualifications table
        teamQualificationsMenu.add(new JMenuItem(new AbstractAction("Open existing team qualifications file") {
            public void actionPerformed(ActionEvent e) {
            	MergeResultsUtils.mergeResults(MeldeDex.this, true, true);
            }
        }));
        // create new team qualifications table
        teamQualificationsMenu.add(new JMenuItem(new AbstractAction("Create new team qualifications file") {
            public void actionPerformed(ActionEvent e) {
            	MergeResultsUtils.mergeResults(MeldeDex.this, false, true);
            }
        }));

        // add results from another contest for multi-day contests with reflight groups
        toolsMenu.add(new JMenuItem(new AbstractAction("Add results from another contest") {
            public void actionPerformed(ActionEvent e) {
                addResultsFromAnotherContest();
            }
        }));

        // upload contest results to F3K web-server
        toolsMenu.add(new JMenuItem(new AbstractAction("Upload contest results to F3K web-server") {
        	public void actionPerformed(ActionEvent e) {
        		UploadClient.uploadResults();
        	}
        }));

        // HELP MENU ---------------------------------------------
        JMenu helpMenu = new JMenu("Help");
        mainMenuBar.add(helpMenu);
        helpMenu.add(new JMenuItem(new AbstractAction("Help") {
            public void actionPerformed(ActionEvent e) {
                showHelpDialog();
            }
        }));
        helpMenu.add(new JMenuItem(new AbstractAction("About MeldeDex") {
            public void actionPerformed(ActionEvent e) {
                showAboutDialog();
            }
        }));

        // Set menu bar
        setJMenuBar(mainMenuBar);
    }
    
    /**
     * Prints score cards for pilots selected on the Registration panel.
     * If no pilots are selected calls JOptionPane.showMessageDialog asking to select
     * pilots before printing.
     * @param nCardsPerPage Number of score cards to print on one page.
     */
    public void printSelectedPilotsScoreCards(int nCardsPerPage) {

        int[] selRows = registrationPane.getTable().getSelectedRows();
        if (selRows.length == 0) { // no pilots selected
            JOptionPane.showMessageDialog(this, "Please, select pilot names on the \"Pilot List\" page first.",
                    "No pilots selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ArrayList<Competitor> selPilotList = new ArrayList<>(); 
        // Selected table row indices are used directly as pilot list indices, which holds only
        // while the table shows pilots unsorted and unfiltered in list order.
        for (int i=0; i<selRows.length; i++)
            selPilotList.add(competition.getCompetitor(selRows[i]));

        PrintUtils.printScoreCardsSelectedPilot(selPilotList, nCardsPerPage);
    }
    
    /**
     * Prints score sheets for all pilots.
     */
    public void printScoreSheets() {
        // print score sheets for all pilots
        PrintUtils.printScoreSheetsSelectedPilot(competition.getCompetitorList());
    }
    
    /**
     * Prints score sheets for pilots selected on the Registration panel.
     * If no pilots are selected calls JOptionPane.showMessageDialog asking to select
     * pilots before printing.
     */
    public void printSelectedPilotsScoreSheets() {

        int[] selRows = registrationPane.getTable().getSelectedRows();
        if (selRows.length == 0) { // no pilots selected
            JOptionPane.showMessageDialog(this, "Please, select pilot names on the \"Pilot List\" page first.",
                    "No pilots selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ArrayList<Competitor> selPilotList = new ArrayList<>(); 
        for (int i=0; i<selRows.length; i++)
            selPilotList.add(competition.getCompetitor(selRows[i]));

        PrintUtils.printScoreSheetsSelectedPilot(selPilotList);
    }

    protected void showConfigureRegistrationColumnsDlg() {
        JPanel panel = new JPanel(new GridBagLayout());
        int nCol = registrationPane.getTable().getModel().getColumnCount();

		// if this is the first time create the list of columns to print with default selection = all columns
		if (printRegistrationColumns == null) {
			printRegistrationColumns = new ArrayList<>();
			for (int i=0; i<nCol-1; i++)
				printRegistrationColumns.add(i);

		}
		
        int row = 0, col = 0;
        // Checkboxes fill a first column and then wrap to a second; e.g. with 12 columns maxRows
        // is 6 and the wrap happens after 5 boxes.
        int maxRows = nCol/2;
        ArrayList<JCheckBox> chkBoxList = new ArrayList<>();
        // Column 0 gets no checkbox; it is always printed and re-added first when the dialog is
        // confirmed.
        for (int i=1; i < nCol-1; i++) {
        	String title = registrationPane.getTable().getModel().getColumnName(i).replace("\n", " ");
        	// Checkbox i-1 stands for table column i; the confirm loop relies on this offset.
        	JCheckBox chkBox = new JCheckBox(title, printRegistrationColumns.contains(i));
        	chkBoxList.add(chkBox);
        	panel.add(chkBox, new GridBagConstraints(col, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        			GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 0), 0, 0));
            if (row >= maxRows-1){
                col = 1;
                row = 0;
            }
        }
        int reply = JOptionPane.showOptionDialog(
        		this,
        		panel, 
        		"Select \"Pilot List\" table columns",
        		JOptionPane.OK_CANCEL_OPTION, 
        		JOptionPane.PLAIN_MESSAGE, 
        		null, 
        		new String[]{"Print", "Cancel"},
        		null); 
        // The "Print" button has index 0, which equals OK_OPTION; "Cancel" or closing keeps the
        // previous selection.
        if (reply == JOptionPane.OK_OPTION) {
        	printRegistrationColumns.clear();
        	printRegistrationColumns.add(0);
        	for (int i=1; i < nCol-1; i++)
        		if (chkBoxList.get(i-1).isSelected())
        			printRegistrationColumns.add(i);

        	// Only as many rows as there are pilots are printed.
        	PrintUtils.printPilotList(printRegistrationColumns, competition.getCompetitorCount());
        }

    }

    protected void showConfigureTotalColumnsDlg() {
        JPanel panel = new JPanel(new GridBagLayout());
        int nCol = totalsPane.getTable().getModel().getColumnCount();

		// if this is the first time create the list of columns to print with default selection = all columns
		if (printTotalColumns == null) {
			// Unlike the pilot list, the first default for totals starts at column 1, though
			// column 0 is added on confirm.
			printTotalColumns = new ArrayList<>();
			for (int i=1; i<nCol-1; i++)
				printTotalColumns.add(i);

		}
		
        int row = 0, col = 0;
        // A fractional maxRows places the wrap point; e.g. 10 columns give 5.0 and the wrap comes
        // after 4 boxes.
        double maxRows = nCol/2.0;
        ArrayList<JCheckBox> chkBoxList = new ArrayList<>();
        for (int i=1; i < nCol-1; i++) {
        	String title = totalsPane.getTable().getModel().getColumnName(i).replace("\n", " ");
        	JCheckBox chkBox = new JCheckBox(title, printTotalColumns.contains(i));
        	chkBoxList.add(chkBox);
        	panel.add(chkBox, new GridBagConstraints(col, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        			GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 0), 0, 0));
            if (row+1 >= maxRows){
                col = 1;
                row = 0;
            }
        }
        int reply = JOptionPane.showOptionDialog(
        		this,
        		panel, 
        		"Select \"Total Scores\" table columns",
        		JOptionPane.OK_CANCEL_OPTION, 
        		JOptionPane.PLAIN_MESSAGE, 
        		null, 
        		new String[]{"Print", "Cancel"},
        		null); 
        if (reply == JOptionPane.OK_OPTION) {
        	printTotalColumns.clear();
        	printTotalColumns.add(0);
        	for (int i=1; i < nCol-1; i++)
        		if (chkBoxList.get(i-1).isSelected())
        			printTotalColumns.add(i);

        	PrintUtils.printTotalScores(printTotalColumns);
        }

    }

    /**
     * Replaces the current competition with a new one of the specified type 
     * and returns reference to the new instance of Competition object,
     * or null if the user declines to discard unsaved changes.
     * @param compType One of the type-defining constants from the MeldeDexConstants class.
     */
    public Competition createNewCompetition(int compType) {

        // Unsaved changes are only discarded after an explicit YES; otherwise null is returned and
        // the current competition stays.
        if(competition.changesMade()) {
        	int reply = JOptionPane.showConfirmDialog(this,
        			"You are about to close your data.\nAll unsaved changes will be lost.\nContinue?",
        			"Discard unsaved changes?", JOptionPane.YES_NO_OPTION);
        	if (reply != JOptionPane.YES_OPTION)
        		return null;
        }

        competition = new Competition(this, compType);

        // The new competition has no file, so the next Save asks for a name.
        loadedFile = null;
        setTitle ( new StringBuilder("MeldeDex: ").append(competition.getCompetitionName()).toString() );
        // Tab 0 is selected before the refresh so the pilot list is what the user sees.
        tabbedPane.setSelectedIndex(0);
        fireChangeEvent();

        return competition;
    }


    /**
     * Morphs the current competition to the one of the specified type 
     * and returns true. If the competition object has rounds done and the user
     * declines to discard the flight data, does nothing and returns false.
     * @param compType One of the competition type constants (COMP_TYPE_XXX) from MeldeDexConstants. 
     */
    private boolean changeCompetitionType(int compType) {

        // Confirmation is asked only when at least one round is done; with no flown rounds the
        // type changes silently.
        if (competition.getDoneRoundCount() > 0) {
        	int reply = JOptionPane.showConfirmDialog(this,
        			"You are about to lose your flight data.\nContinue?",
        			"Discard flight time data?", JOptionPane.YES_NO_OPTION);
        	if (reply != JOptionPane.YES_OPTION)
        		return false;
        }
        
        // The pilots are moved, not copied, from the old competition into the new one.
        Competition oldComp = competition;
        competition = new Competition(this, compType);
        int roundCount = competition.getNumberOfRounds();

        loadedFile = null;
        setTitle ( new StringBuilder("MeldeDex: ").append(competition.getCompetitionName()).toString() );

        // re-create competitor list for the new competition
        for (Competitor pilot : oldComp.getCompetitorList()) {
            pilot.setCompetition(competition);
            // Resetting rounds to 0 first drops all old per-round data before the new round count
            // is applied.
            pilot.setNumberOfRounds(0);
            pilot.setNumberOfRounds(roundCount);
            // Every pilot starts in group 1 for every round of the new type.
            for(int r=0; r<roundCount; r++)
                pilot.setGroupNum(r, 1);
            // The team name is set again so the new competition registers the pilot's team.
            pilot.setTeamName(pilot.getTeamName());
            competition.getCompetitorList().add(pilot);
        }
        competition.setResultsDirty();
        competition.setChangesMade(true);
        // The old list is emptied so the old competition no longer references the moved pilots.
        oldComp.getCompetitorList().clear();

        tabbedPane.setSelectedIndex(0);
        // The round count is applied after the pilots are added so the competition sizes their
        // round data too.
        competition.setNumberOfRounds(roundCount);
        fireChangeEvent();

        return true;
    }

    private void chooseFileOpen () {
        // allow user to save current data if any
        if(competition.changesMade()) {
        	int reply = JOptionPane.showConfirmDialog(this,
        			"You are about to close your data.\nAll unsaved changes will be lost.\nContinue?",
        			"Discard unsaved changes?", JOptionPane.YES_NO_OPTION);
        	if (reply != JOptionPane.YES_OPTION)
        		return;
        }

        // The "." start directory is replaced right away by currentDir.
        final JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setDialogTitle("Select MeldeDex file to open");
        fileChooser.setFileFilter(f3kFilter);
        fileChooser.setCurrentDirectory(currentDir);
        // show the dialog and read the file
        int returnVal = fileChooser.showDialog(this, "Open");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDir = fileChooser.getCurrentDirectory();
            File file = fileChooser.getSelectedFile();
            try {
                // If reading fails the current competition is unchanged, since the field is
                // assigned only after readObject succeeds.
                loadFromFile(file);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog (this,
                        String.format ( "Failed when trying to read file \"%s\"\nError message:\n\n%s",
                                file.getName(), ex.getLocalizedMessage() ),
                        "Error reading data file", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    private void loadFromFile(File file) throws Exception {
        // reads contest data from the specified file

        FileInputStream fs = null;
        ObjectInputStream ois = null;
        try {

            fs = new FileInputStream(file);
            ois = openCompetitionStream(fs);
            // Only classes allowed by openCompetitionStream can be rebuilt; anything else raises
            // InvalidClassException, which the caller reports.
            competition = (Competition) ois.readObject();
            // The editor reference is set again after reading, as the deserialized object does not
            // carry this frame.
            competition.setEditor(this);
            // mark flight results for re-calculation
            competition.setResultsDirty();
            txtCompName.setText(competition.getCompetitionName());
            if (competition.getDate() != null) {
                // A stored date not in "MM-dd-yyyy" form throws ParseException and aborts the load
                // after the competition has already been replaced.
                Date date = new SimpleDateFormat("MM-dd-yyyy").parse(competition.getDate());
                compStartDatePicker.setDate(date);
            }else
                compStartDatePicker.setDate(null);
            if (competition.getEndDate() != null) {
                Date date = new SimpleDateFormat("MM-dd-yyyy").parse(competition.getEndDate());
                compEndDatePicker.setDate(date);
            }else
                compEndDatePicker.setDate(null);
            fireChangeEvent();

        } finally {
            // Only the file stream is closed; closing it also ends the object stream reading from
            // it.
            if (fs != null)
                try { fs.close(); } catch (Exception ex) {}
        }

        // The loaded file and title are set only after a successful read.
        loadedFile = file;
        setTitle ( String.format ( "MeldeDex: %s (%s)", competition.getCompetitionName(), loadedFile.getAbsolutePath() ) );
        tabbedPane.setSelectedIndex(0);
    }

    private void saveAs() {

        final JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setDialogTitle("Select file name for saving MeldeDex data");
        fileChooser.setFileFilter(f3kFilter);
        fileChooser.setCurrentDirectory(currentDir);
        int returnVal = fileChooser.showDialog(this, "Save");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDir = fileChooser.getCurrentDirectory();
            File file = fileChooser.getSelectedFile();
            if (file == null)
                return;

            // Any name without the .f3k extension gets it appended, e.g. "Open" becomes
            // "Open.f3k".
            if ( ! F3kFileFilter.getExtension(file).equalsIgnoreCase("f3k") )
                file = new File(file.getAbsolutePath() + ".f3k");

            if (file.exists()) {
            	int reply = JOptionPane.showConfirmDialog(this,
            			String.format ( "File \"%s\" exists.\nDo you want to overwrite it?", file.getName() ),
            			"File exists", JOptionPane.YES_NO_CANCEL_OPTION);

            	// NO reopens the chooser so the user can pick another name; CANCEL or closing
            	// stops without saving.
            	if (reply == JOptionPane.NO_OPTION) {// re-do this option
            		saveAs();
            		return;
            	}

            	if (reply != JOptionPane.YES_OPTION) { // if not saving then return.
            		return;
            	}
            }
            save(file);
        }
    }

    /**
     * Save the current competition data to file, giving default name to
     * the competition at the previous step if necessary.
     */
    private void save(File file) {

        // A null file, e.g. a competition never saved, is routed to Save As.
        if (file == null) {
            saveAs();
            return;
        }
        // if there is no competition name provide filename as the default
        if (competition.getCompetitionName() == null) {
            String name = file.getName();
            // Drops the last four characters, which for a name from saveAs is ".f3k", e.g.
            // "Open.f3k" gives "Open"; a name shorter than four characters throws.
            name = name.substring(0, name.length()-4);
            competition.setCompetitionName ( name );
            txtCompName.setText(name);
        }
        //If there is no date assign one
        if (competition.getDate() == null){
            // A missing start or end date is set to today's date before writing, so saved files
            // always carry both dates.
            String date = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
            competition.setDate(date);
            compStartDatePicker.setDate(new Date());
        }
        if (competition.getEndDate() == null){
            String date = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
            competition.setEndDate(date);
            compEndDatePicker.setDate(new Date());
        }
        try (FileOutputStream fs = new FileOutputStream(file)) {
            ObjectOutputStream oos = new ObjectOutputStream(fs);
            // The whole competition object graph is written with Java serialization; loading reads
            // it back through openCompetitionStream.
            oos.writeObject(competition);
            oos.close();
            // The unsaved flag is cleared and loadedFile updated only after a successful write.
            competition.setChangesMade(false);
            loadedFile = file;
            setTitle ( String.format ( "MeldeDex: %s (%s)", competition.getCompetitionName(), loadedFile.getAbsolutePath() ) );
        } catch (Exception ex) {
            JOptionPane.showMessageDialog (this,
                    String.format ( "Failed when writing to file \"%s\":\n\n%s",
                            file.getName(), ex.getLocalizedMessage() ) );
        }
    }

    /**
     * Recalculates round dimensions and updates the editor
     * panels according to the information in the Competition object.
     * Should be called every time change is made to the contest data model.
     */
    public void fireChangeEvent() {
        // Every panel rebuilds its structure from the current competition, which is needed after
        // any change to rounds, groups or pilots count.
        for(AbstractMeldeDexEditorPanel aPanel : editorPanels) {
            aPanel.dataStructureChanged(competition);
        }

        txtCompName.setText(competition.getCompetitionName());
        txtCompName.transferFocus(); // to set text on the top panel, otherwise the text might have to be edited
                                     // twice for the title bar to change

        try {
            if (competition.getDate() != null){
                Date date = new SimpleDateFormat("MM-dd-yyyy").parse(competition.getDate());
                compStartDatePicker.setDate(date);
            }
            if (competition.getEndDate() != null){
                Date date = new SimpleDateFormat("MM-dd-yyyy").parse(competition.getEndDate());
                compEndDatePicker.setDate(date);
            }
        } catch (ParseException ex) {}

        // set competition type index
        int eventType = competition.getEventType();
        // Selecting the type index fires the selector's listener; as the index already equals the
        // competition's type, no type change is triggered.
        typeSelector.setSelectedIndex(eventType);

        // update the menu containing rounds inviting to print scores for that round only
        updatePrintRoundScoresMenu();
        
    }

    /**
     * Updates the editor panels according to the information in the Competition object.
     * Should be called every time change is made to the contest data that requires round dimensions
     * to stay intact. For example, change in a pilot name, club, glider type, round time, etc.
     * doesn't affect the round dimensions.
     */
    public void fireDataChangeEvent() {
        // Panels only refresh their data here, so round and column layout are assumed unchanged.
        for(AbstractMeldeDexEditorPanel aPanel : editorPanels) {
            aPanel.dataChanged();
        }
        txtCompName.setText(competition.getCompetitionName());
        txtCompName.transferFocus(); // to set text on the top panel, otherwise the text might have to be edited
                                     // twice for the title bar to change
        try {
            if (competition.getDate() != null){
                Date date = new SimpleDateFormat("MM-dd-yyyy").parse(competition.getDate());
                compStartDatePicker.setDate(date);
            }
            if (competition.getEndDate() != null){
                Date date = new SimpleDateFormat("MM-dd-yyyy").parse(competition.getEndDate());
                compEndDatePicker.setDate(date);
            }
        } catch (ParseException ex) {}
    }
    
    private void showOptionsDialog() {
        JPanel panel = new JPanel(new GridBagLayout());

        // name format options
        int row = 0;
        JLabel lblLastNameFormat = new JLabel("Pilot name format in Round Scores and Total Scores tables:");

        JRadioButton radioLastCommaFirst   = new JRadioButton("\"Last, First\" (\"Shmoe, Joe\")");
        JRadioButton radioFirstLast = new JRadioButton("\"First Last\" (\"Joe Shmoe\")");
        JPanel lastNameFormatPanel  = new JPanel();
        lastNameFormatPanel.add(radioFirstLast);
        lastNameFormatPanel.add(radioLastCommaFirst);

        ButtonGroup lastNameFormatGroup = new ButtonGroup();
        lastNameFormatGroup.add(radioFirstLast);
        lastNameFormatGroup.add(radioLastCommaFirst);
        radioLastCommaFirst.setSelected(competition.isUseLastCommaFirstNameFormat());
        radioFirstLast.setSelected(!competition.isUseLastCommaFirstNameFormat());

        panel.add(lblLastNameFormat, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(lastNameFormatPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
        
        // group name format options
        JLabel lblGroupNameUseLetters = new JLabel("Group name format in Flight Matrix and Round Scores tables:");

        JRadioButton radioGroupNameLetters   = new JRadioButton("Letters (A,B,C,...)");
        JRadioButton radioGroupNameNumbers = new JRadioButton("Numbers (1,2,3,...)");
        JPanel groupNamePanel  = new JPanel();
        groupNamePanel.add(radioGroupNameLetters);
        groupNamePanel.add(radioGroupNameNumbers);

        ButtonGroup groupNameGroup = new ButtonGroup();
        groupNameGroup.add(radioGroupNameLetters);
        groupNameGroup.add(radioGroupNameNumbers);
        radioGroupNameLetters.setSelected(competition.useLetterGroupNames());
        radioGroupNameNumbers.setSelected(!competition.useLetterGroupNames());
        panel.add(lblGroupNameUseLetters, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
        panel.add(groupNamePanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
        
        // flight time format options
        JLabel lblTimeFormat = new JLabel("Flight times format in Round Scores tables:");

        JRadioButton radioTimeUseMinSecs   = new JRadioButton("Mins:Secs (\"1:23\")");
        JRadioButton radioTimeUseSeconds = new JRadioButton("Seconds only (\"83\")");
        JPanel timeFormatPanel  = new JPanel();
        timeFormatPanel.add(radioTimeUseMinSecs);
        timeFormatPanel.add(radioTimeUseSeconds);

        ButtonGroup timeFormatGroup = new ButtonGroup();
        timeFormatGroup.add(radioTimeUseMinSecs);
        timeFormatGroup.add(radioTimeUseSeconds);
        radioTimeUseMinSecs.setSelected(!competition.isUseSecondsForFlightTimes());
        radioTimeUseSeconds.setSelected(competition.isUseSecondsForFlightTimes());

        panel.add(lblTimeFormat, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
        panel.add(timeFormatPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));

        // Max drops option
        JLabel lblDroppedRounds = new JLabel("Number of dropped scores:");
        // drop no scores
        JRadioButton radioDroppedScoresNone = new JRadioButton("None");
        // use f3k/f5j rules
        JRadioButton radioDroppedScoresUseF3K = new JRadioButton("Use F3K / F5J rules (1 dropped score after 5 rounds)");
        JPanel customDroppedScores = new JPanel();
        JRadioButton radioDroppedScoresMax = new JRadioButton("Number of dropped scores:");
        JTextField txtMaxDrops = new JTextField(3);
        customDroppedScores.add(radioDroppedScoresMax);
        customDroppedScores.add(txtMaxDrops);

        JPanel droppedScoresPanel = new JPanel(new GridBagLayout());
        droppedScoresPanel.add(radioDroppedScoresNone, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        droppedScoresPanel.add(radioDroppedScoresUseF3K, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
        droppedScoresPanel.add(customDroppedScores, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        ButtonGroup droppedScoresGroup = new ButtonGroup();
        droppedScoresGroup.add(radioDroppedScoresNone);
        droppedScoresGroup.add(radioDroppedScoresMax);
        droppedScoresGroup.add(radioDroppedScoresUseF3K);
        // The stored value encodes the choice: 0 is no drops, a negative value the F3K/F5J rule, a
        // positive value a fixed count.
        int maxDrops = competition.getMaxDroppedScores();
        radioDroppedScoresNone.setSelected(maxDrops == 0);
        radioDroppedScoresUseF3K.setSelected(maxDrops < 0);
        radioDroppedScoresMax.setSelected(maxDrops > 0);
        txtMaxDrops.setEnabled(maxDrops > 0);
        txtMaxDrops.setEditable(maxDrops > 0);
        if (maxDrops > 0)
            txtMaxDrops.setText(new Integer(maxDrops).toString());
        
        panel.add(lblDroppedRounds, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
        panel.add(droppedScoresPanel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 10, 5), 0, 0));
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                if (radioDroppedScoresNone.isSelected()) {
                    txtMaxDrops.setText(null);
                    txtMaxDrops.setEnabled(false);
                    txtMaxDrops.setEditable(false);
                } else if (radioDroppedScoresUseF3K.isSelected()) {
                    txtMaxDrops.setText(null);
                    txtMaxDrops.setEnabled(false);
                    txtMaxDrops.setEditable(false);
                } else {
                    txtMaxDrops.setEnabled(true);
                    txtMaxDrops.setEditable(true);
                    // The custom count shown comes from the last accepted custom value, then the
                    // competition's setting, then 1.
                    if (nDropRounds <= 0)
                        nDropRounds = competition.getMaxDroppedScores();
                    if (nDropRounds <= 0)
                        nDropRounds = 1;
                    txtMaxDrops.setText(new Integer(nDropRounds).toString());
                }
            }};
        radioDroppedScoresNone.addActionListener(listener);
        radioDroppedScoresUseF3K.addActionListener(listener);
        radioDroppedScoresMax.addActionListener(listener);

        // display options dialog
        int reply = JOptionPane.showConfirmDialog(this, panel, "Competition Options", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);

        if (reply == JOptionPane.OK_OPTION) {
            // "Last, First name" format option
            boolean useLastCommaFirst = radioLastCommaFirst.isSelected();
            // A setting is written and changes flagged only when the value actually differs, so an
            // unchanged dialog does not mark the data as modified.
            if (competition.isUseLastCommaFirstNameFormat() != useLastCommaFirst) { // required to refresh tables
                competition.setUseLastCommaFirstNameFormat(useLastCommaFirst);
                competition.setChangesMade(true);             
            }
            // "letters/number of group names" option
            boolean useLetters = radioGroupNameLetters.isSelected();
            if (competition.useLetterGroupNames() != useLetters) { // required to refresh tables
            	competition.setUseLetterGroupNames(useLetters);
                competition.setChangesMade(true);             
            }
            // flight time format
            boolean useSeconds = radioTimeUseSeconds.isSelected();
            if (competition.isUseSecondsForFlightTimes() != useSeconds) { // required to refresh tables
                competition.setUseSecondsForFlightTimes(useSeconds);
                competition.setChangesMade(true);             
            }
            // Max dropped scores number
            try {
                // None stores 0 and the F3K/F5J rule stores -1, matching the encoding read above.
                if (radioDroppedScoresNone.isSelected())
                    maxDrops = 0;
                else
                if (radioDroppedScoresUseF3K.isSelected())
                    maxDrops = -1;
                else {
                    maxDrops = Integer.parseInt(txtMaxDrops.getText());
                    // A custom count outside 1..5, or text that is not an integer, is rejected
                    // with a message and the old value is kept.
                    if (maxDrops < 1 || maxDrops > 5)
                        throw new NumberFormatException();
                    nDropRounds = maxDrops;
                }
                if (competition.getMaxDroppedScores() != maxDrops) {
                    competition.setMaxDroppedScores(maxDrops);
                    competition.setChangesMade(true);
                    // mark flight results for re-calculation
                    competition.setResultsDirty();
                }
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Invalid value for \"Maximum number of dropped scores\". " +
                        "\nMust be an integer between 1 and 5.",
                        "Invalid value", JOptionPane.ERROR_MESSAGE);
            }

            // Tables refresh only if something is flagged as changed, which includes changes made
            // before the dialog.
            if(competition.changesMade()) fireDataChangeEvent();

        }

    }

    private void showAboutDialog () {

        // The text and logo are drawn over the dialog's own painting on every repaint.
        JDialog aboutDialog = new JDialog(this) {
            @Override
			public void paint(Graphics g) {
            	super.paint(g);
            	g.setColor(Color.black);
            	g.setFont(new Font("Serif", Font.BOLD, 32));
            	int x = 30;
            	int y = 60;
            	g.drawImage(f3kLogo, x, y, null);
            	x += 20;
            	g.drawString("MeldeDex", x + 120, y + 10);
            	g.setFont(new Font("Serif", Font.BOLD, 16));
            	g.drawString("Version 8.21,   June-2018", x + 120, y + 30);
            	g.drawString("F3K/ALES/TD/F5J Contest Software", x + 120, y + 50);
            	g.drawString("2010-2018,  Alex Rowan", x + 120, y + 70);
            	g.drawString("2007-2009,  Sam Ketter", x + 120, y + 90);
            }
        };

        aboutDialog.setTitle("About MeldeDex");
        aboutDialog.setSize(430, 200);
        aboutDialog.setResizable(false);

        aboutDialog.setLocationRelativeTo(this);
        aboutDialog.setModal(true);
        aboutDialog.setVisible(true);
    }
    
    private void showHelpDialog() {

        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setContentType("text/html");

        URL helpURL = MeldeDex.class.getResource ( "HelpInfo.html" );

        // A missing or unreadable help page leaves an empty pane; the problem is only printed to
        // standard error.
        if ( helpURL != null ) {
            try {
                editorPane.setPage(helpURL);
            } catch ( IOException e ) {
                System.err.println ( "Attempted to read a bad URL: " + helpURL );
            }
        } else {
            System.err.println ( "Couldn't find file: " + "HelpInfo.html" );
        }

        editorPane.setBorder ( BorderFactory.createEmptyBorder ( 20, 20, 20, 20 ) );

        JScrollPane editorScrollPane = new JScrollPane ( editorPane );
        editorScrollPane.setVerticalScrollBarPolicy (
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        editorScrollPane.setPreferredSize ( new Dimension ( 250, 145 ) );
        editorScrollPane.setMinimumSize ( new Dimension ( 10, 10 ) );

        JDialog helpDlg = new JDialog(this, "MeldeDex: Help");
        helpDlg.setSize(860, 650);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // On screens smaller than 950 x 700 the help window takes 90% of each screen dimension.
        if (screen.height < 700 || screen.width < 950)
        	helpDlg.setSize(screen.width * 9 / 10, screen.height * 9 / 10);
        helpDlg.setLocationRelativeTo(this);
        helpDlg.add(editorScrollPane);
        helpDlg.setVisible(true);
    }

    private void addResultsFromAnotherContest() {
    	
    	if (competition.getCompetitorCount() == 0) {
            JOptionPane.showMessageDialog(this, "You have no competition data loaded.", "No competition data",
                    JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	Competition secondComp = null;
        // The second contest is read with the same restricted stream as a normal open.
        final JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setDialogTitle("Select MeldeDex file to open");
        fileChooser.setFileFilter(f3kFilter);
        fileChooser.setCurrentDirectory(currentDir);
        // show the dialog and read the file
        int returnVal = fileChooser.showDialog(this, "Open");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDir = fileChooser.getCurrentDirectory();
            File file = fileChooser.getSelectedFile();
            try (FileInputStream fs = new FileInputStream(file)) {
                ObjectInputStream ois = openCompetitionStream(fs);
                secondComp = (Competition) ois.readObject();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog (this,
                        String.format ( "Failed when trying to read file \"%s\" \nError message:\n\n\"%s",
                                file.getName(), ex.getLocalizedMessage() ),
                        "Error reading data file", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else
        	return;

        // combine the names of both contests
       String name1 = competition.getCompetitionName();
       String name2 = secondComp.getCompetitionName();
       // The names are combined only when both contests have one, e.g. "Day 1" and "Day 2" give
       // "Day 1 + Day 2".
       if (name1 != null && name2 != null) {
    	   txtCompName.setText(name1 + " + " + name2);
    	   competition.setCompetitionName(name1 + " + " + name2);
       }
        
        // add pilots from secondComp to the currently loaded competition
		ArrayList<Competitor> secondDayOnly = new ArrayList<>();
		// Pilots flying only the second contest are placed in a new group after the last group of
		// the first contest for the first-contest rounds.
		int nGroupsFirstDay = competition.getMaxGroupCount();
		List<String> propNames = Arrays.asList(new String[]{"Class", "Club", "State",
				"E-mail", "FAI/AMA Num", "Freq 1", "Freq 2", "Info", "Glider Models", "Team"});
		for (Competitor secondDayPilot : secondComp.getCompetitorList()) {
			// Whether a pilot is already present is decided by Competitor.equals, not by name
			// text.
			if (!competition.getCompetitorList().contains(secondDayPilot)) {
				secondDayOnly.add(secondDayPilot);
				Competitor newPilot =
						new Competitor(competition, secondDayPilot.getProperty("First Name"),
								secondDayPilot.getProperty("Last Name"));
				competition.addCompetitor(newPilot);
				// add the pilot to the last group and set all the properties
				for (int roundIndex=0; roundIndex<competition.getNumberOfRounds(); roundIndex++)
					newPilot.setGroupNum(roundIndex, nGroupsFirstDay + 1);
				// Only the listed properties are carried over; the name comes from the
				// constructor.
				for (String propName : propNames)
					newPilot.setProperty(propName, secondDayPilot.getProperty(propName));
			}
		}
		
		int nRoundsFirstDay = competition.getNumberOfRounds();
		int nNewRounds = secondComp.getNumberOfRounds();
		// The second contest's rounds are appended after the first contest's, e.g. 6 rounds plus 4
		// give rounds 7..10 at indices 6..9.
		competition.setNumberOfRounds(nRoundsFirstDay + nNewRounds);
		// set tasks for new rounds
		for (int i=0; i<nNewRounds; i++) {
			int roundIndex = nRoundsFirstDay + i;
			competition.setRoundTask(roundIndex, secondComp.getRoundTask(i));
		}

		// copy groups, flight times and reflight groups for the added rounds
		int nGroupsSecondDay = secondComp.getMaxGroupCount();
		for (Competitor pilot : competition.getCompetitorList()) {
			// Pilots missing from the second contest are put in a new group after the last
			// second-contest group for the appended rounds.
			if (!secondComp.getCompetitorList().contains(pilot)) {
				for (int roundIndex=nRoundsFirstDay; roundIndex<nRoundsFirstDay+nNewRounds; roundIndex++)
					pilot.setGroupNum(roundIndex, nGroupsSecondDay + 1);
				continue;
			}
			// put the pilot into the same group as for the second day
			for (Competitor secondDayPilot : secondComp.getCompetitorList()) {
				if (secondDayPilot.equals(pilot)) {
					for (int roundIndex=nRoundsFirstDay; roundIndex<nRoundsFirstDay+nNewRounds; roundIndex++) {
						// Second-contest round r maps to combined round nRoundsFirstDay + r, so
						// indices into secondDayPilot subtract nRoundsFirstDay.
						int group = secondDayPilot.getGroupNum(roundIndex-nRoundsFirstDay);
						pilot.setGroupNum(roundIndex, group);
						// copy flight times
						int nFlights = competition.getRoundTask(roundIndex).getNumFlights();
						for (int i=0; i<nFlights; i++) {
							double aTime = secondDayPilot.getTaskTime(roundIndex-nRoundsFirstDay, i);
							pilot.setTaskTime(roundIndex, i, aTime);
						}
						// copy round penalty
						pilot.setPenalty(roundIndex, secondDayPilot.getPenalty(roundIndex-nRoundsFirstDay));
						// copy reflight group if any
						if (secondDayPilot.isIncludedInReflightGroup(roundIndex-nRoundsFirstDay)) {
							pilot.includeInReflightGroup(roundIndex, true);
							// copy flight times
							for (int i=0; i<nFlights; i++) {
								double aTime = secondDayPilot.getReflightTime(roundIndex-nRoundsFirstDay, i);
								pilot.setReflightTime(roundIndex, i, aTime);
							}
							// copy round penalty
							pilot.setReflightPenalty(roundIndex,
									secondDayPilot.getReflightPenalty(roundIndex-nRoundsFirstDay));
						}
					}
					for (String propName : propNames) {
						String val = pilot.getProperty(propName);
						// Properties already set from the first contest win; only null or empty
						// ones are filled from the second.
						if (val == null || val.equals(""))
							pilot.setProperty(propName, secondDayPilot.getProperty(propName));
					}
				}
			}
		}

        // Round counts and groups changed, so results are recalculated and all panels are rebuilt.
        competition.setResultsDirty();
        tabbedPane.setSelectedIndex(0);
        fireChangeEvent();
    }    

    /**
     * Sorts the pilots list in increasing order 
     * according to the value of the provided data field.
     * Modifies the order of pilots in the competition data structure
     * and displays sorted list on the registration panel.
     * @param keyName Name of the data field to use for sorting, e.g. "First Name", "Class", "Name" (full name), etc.
     */
    public void sortPilotList(final String keyName) {

        Comparator<Competitor> sorter = new Comparator<Competitor>() {
            @Override
            public int compare(Competitor o1, Competitor o2) {
            	
            	// "Total Score" is compared numerically, lowest first; every other key is a
            	// case-insensitive text compare.
            	if (keyName.equals("Total Score")) {
            		double score1 = o1.calculateTotalScore();
            		double score2 = o2.calculateTotalScore();
            		if (score1 > score2)
            			return 1;
            		else if (score1 < score2)
            			return -1;
            		else
            			return 0;
            	}
            	String val1 = o1.getProperty(keyName);
                String val2 = o2.getProperty(keyName);
                // push empty values to the end of the list
                if (val1.length() == 0 && val2.length() > 0)
                    return 1;
                else if (val1.length() > 0 && val2.length() == 0)
                    return -1;
                return val1.compareToIgnoreCase(val2);
            }};

        // The pilot list itself is reordered, so the new order is saved with the competition.
        Collections.sort(competition.getCompetitorList(), sorter);
        // Results are marked stale after reordering the pilots.
        competition.setResultsDirty();
        fireDataChangeEvent();
    }

    /**
     * Sorts the pilots list in the REVERSE (decreasing order) 
     * according to the value of the provided data field.
     * Modifies the order of pilots in the competition data structure
     * and displays sorted list on the registration panel.
     * @param keyName Name of the data field to use for sorting, e.g. "First Name", "Class", "Name" (full name), etc.
     */
    public void sortPilotListReverse(final String keyName) {

        Comparator<Competitor> sorter = new Comparator<Competitor>() {
            @Override
            public int compare(Competitor o1, Competitor o2) {
            	
            	// Same as sortPilotList but with the order reversed, highest total first.
            	if (keyName.equals("Total Score")) {
            		double score1 = o1.calculateTotalScore();
            		double score2 = o2.calculateTotalScore();
            		if (score1 > score2)
            			return -1;
            		else if (score1 < score2)
            			return 1;
            		else
            			return 0;
            	}
            	String val1 = o1.getProperty(keyName);
                String val2 = o2.getProperty(keyName);
                // push empty values to the end of the list
                if (val1.length() == 0 && val2.length() > 0)
                    return 1;
                else if (val1.length() > 0 && val2.length() == 0)
                    return -1;
                // Negating the text comparison reverses it while empty values still go last.
                return -1*val1.compareToIgnoreCase(val2);
            }};

        Collections.sort(competition.getCompetitorList(), sorter);
        competition.setResultsDirty();
        fireDataChangeEvent();
    }


    /**
     * Rebuilds the per-round sub-menus for printing and exporting round data.
     */
    private void updatePrintRoundScoresMenu() {
    	
    	// All four per-round sub-menus are cleared and refilled so their items match the current
    	// number of rounds.
    	printRoundScoresMenu.removeAll();
    	exportRoundScoresSubMenu.removeAll();
    	printRoundStartListMenu.removeAll();
    	printRoundScoreKeeperEntrySheetsMenu.removeAll();

    	if(competition != null) {
    		for (int i=0; i<competition.getNumberOfRounds(); i++) {
    			// A final copy of the loop index is captured by each menu action.
    			final int ind = i;
    			String title = String.format("Round %d", ind+1);
    			printRoundScoresMenu.add(new JMenuItem(new AbstractAction(title) {
    				public void actionPerformed(ActionEvent e) {
    					// The panel's round is switched only for the duration of the print or
    					// export and then restored to the round selected before.
    					int selIndex = competition.getSelectedRoundIndex();
    					((RoundScoresPane)roundsPane).selectRound(ind);
    					PrintUtils.printSelectedRoundScores();
    					((RoundScoresPane)roundsPane).selectRound(selIndex);
    				}
    			}));

    			exportRoundScoresSubMenu.add(new JMenuItem(new AbstractAction(title) {
    				public void actionPerformed(ActionEvent e) {
    					int selIndex = competition.getSelectedRoundIndex();
    					((RoundScoresPane)roundsPane).selectRound(ind);
    					exportRoundScores();
    					((RoundScoresPane)roundsPane).selectRound(selIndex);
    				}
    			}));

    			printRoundStartListMenu.add(new JMenuItem(new AbstractAction(title) {
    				public void actionPerformed(ActionEvent e) {
    					// Start lists are printed by 1-based round number without touching the
    					// selected round.
    					PrintUtils.printStartList(ind+1);
    				}
    			}));

	    		printRoundScoreKeeperEntrySheetsMenu.add(new JMenuItem(new AbstractAction(title) {
	    			public void actionPerformed(ActionEvent e) {
	    				int selIndex = competition.getSelectedRoundIndex();
	    				((RoundScoresPane)roundsPane).selectRound(ind);
	    				PrintUtils.printScoreKeeperEntrySheet();
	    				((RoundScoresPane)roundsPane).selectRound(selIndex);
	    			}
	    		}));

    		}
    	}

    }
    
    /**
     * Returns StackTrace of the provided {@code throwable} object as a string.
     * @param t A throwable object.
     */
    public static String stackTraceToString(Throwable t) {
    	StringWriter sw = new StringWriter();
    	// The writer is flushed so the complete trace is in the StringWriter before it is
    	// returned.
    	PrintWriter pw = new PrintWriter(sw, true);
    	t.printStackTrace(pw);
    	pw.flush();
    	sw.flush();
    	return sw.toString();
    }

}
