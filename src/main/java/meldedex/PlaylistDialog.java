/*
 * A Swing dialog that builds an audio playlist for the competition held by the editor, shows it
 * one entry per line in a read-only text area, saves it as an m3u or iTunes-style XML plist file,
 * and writes "Big Timer" files. Every control fires an action command into actionPerformed, which
 * updates the enabled state and the silence-minute fields and then calls generatePlaylist.
 * generatePlaylist copies the text-field contents into the directory and pattern fields, which the
 * entry builders and createBigTimerFiles read later. Saving writes out the text area, so a save
 * holds the playlist as it was last generated.
 */
package meldedex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Displays the audio playlist dialog.
 */
public class PlaylistDialog extends JDialog implements ActionListener, MeldeDexConstants {

	// UI fields
	private JTextArea playlistText;
	/**
	 * Pressing Enter in any of these three fields fires REGENERATE, so typed changes only take
	 * effect after Enter or another action that regenerates.
	 */
	private JTextField txtSoundFilesDir, txtPilotNameFilesDir, txtPilotNamePattern;
	private JButton btnBrowseSoundFilesDir, btnBrowsePilotNameFilesDir, btnRegeneratePlaylist, btnSavePlaylist, btnSaveBigTimerFiles;
	private JCheckBox chkAddSilence, chkAddSilence2, chkAddPilotNames;
	private JComboBox cmboAddSilenceGroups, cmboAddSilenceRounds;
	/**
	 * Both labels start disabled and are toggled with the pilot-name checkbox; only the pattern
	 * label carries HTML text.
	 */
	private HtmlLabel lblPilotNamePattern, lblPilotDir;
	
	// Internal variables
	private int silenceMinutesGroups, silenceMinutesRounds;
	/**
	 * Copies of the trimmed text-field contents, taken at the start of each generatePlaylist call.
	 * getPlaylistFileEntry, getPilotNameFileName and createBigTimerFiles read these copies, not
	 * the live fields.
	 */
	private String soundFilesDirName, pilotFilesDirName, pilotNamePattern;
	/**
	 * Remembered between saves so the next save dialog preselects the last chosen file.
	 */
	private File playListFile;
	/**
	 * Supplies the competition data and a current directory shared with the editor's other file
	 * choosers.
	 */
	private MeldeDex editor;
	private F3kFileFilter m3uFilter, xmlFilter, clockPlaylistFilter;
	
	/**
	 * Special JLabel implementation that does some HTML related tweaks upon disabling of the component.
	 */
	public class HtmlLabel extends JLabel {
		/**
		 * Swing keeps the rendered HTML view of a label under the "html" client property when the
		 * text starts with "<html>", so only HTML labels take this branch. A plain-text label
		 * keeps the standard disabled look.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			// check if the text is of HTML type, then do some tweaks
			if (getClientProperty ("html") != null) {
				// Enabled HTML text uses the system text colour and disabled HTML text turns light
				// gray. Without this the HTML text would look the same in both states.
				Color c = enabled ? SystemColor.textText : Color.LIGHT_GRAY;
				setForeground(c);
			}
			// continue with standard behavior
			super.setEnabled(enabled);
		}
	}
	/**
	 * Constructor -- builds the UI.
	 */
	public PlaylistDialog(MeldeDex editor) {
		super(editor, "MeldeDex: Audio Playlist Generator");
		this.editor = editor;
		super.setLayout(new GridBagLayout());
		// The default size is 650x650. A screen shorter than 750 pixels gets 90% of its height
		// instead, e.g. a 720-pixel screen gives 720 * 9 / 10 = 648.
		super.setSize(650, 650);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		if (screen.height < 750) {
			super.setSize(650, (screen.height * 9) / 10);
		}
		super.setLocationRelativeTo(editor);
		
		JLabel lblSoundFilesDir = new JLabel("Directory with sound files (absolute or relative path):");
		txtSoundFilesDir = new JTextField();
		// Enter in the sound directory field rebuilds the playlist with the new prefix.
		txtSoundFilesDir.addActionListener(this);
		txtSoundFilesDir.setActionCommand("REGENERATE");
		btnBrowseSoundFilesDir = createButton("Browse...", "BROWSE_DIR", new Dimension(70, 22));
		JPanel frmSoundFilesDir = new JPanel(new GridBagLayout());
		frmSoundFilesDir.add(txtSoundFilesDir, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		frmSoundFilesDir.add(btnBrowseSoundFilesDir, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		
		// Lines are not wrapped, so long file paths are reached through the horizontal scroll bar.
		playlistText = new JTextArea(30, 20);
		playlistText.setMargin(new Insets(10, 10, 10, 10));
		playlistText.setFont(new Font(null, Font.PLAIN, 12));
		playlistText.setLineWrap(false);
		JScrollPane scrollPane = new JScrollPane(playlistText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Only generatePlaylist changes this text, and both save paths read it back, so it is the
		// single source of what gets written.
		playlistText.setEditable(false);
		
		Dimension dim = new Dimension(140, 25);
		btnRegeneratePlaylist = createButton("Regenerate", "REGENERATE", dim);
		btnSavePlaylist = createButton("Save Playlist As...", "SAVE_AS", dim);
		btnSaveBigTimerFiles = createButton("Create Big Timer Files...", "BIG_TIMER", dim);
		JPanel frmButtons = new JPanel();
		frmButtons.add(btnRegeneratePlaylist);
		frmButtons.add(btnSavePlaylist);
		frmButtons.add(btnSaveBigTimerFiles);
		
		JButton btnClose = createButton("Close", "CLOSE", dim);
		chkAddSilence = new JCheckBox("Add break between GROUPS:", false);
		chkAddSilence.setMargin(new Insets(0, 0, 0, 0));
		chkAddSilence.addActionListener(this);
		chkAddSilence.setActionCommand("ADD_SILENCE");
		// The item index maps to minutes in actionPerformed as index + 1, so "1 minute" through "5
		// minutes" give 1 to 5.
		cmboAddSilenceGroups = new JComboBox(new String[] { "1 minute", "2 minutes", "3 minutes", "4 minutes", "5 minutes" });
		cmboAddSilenceGroups.setPreferredSize(new Dimension(90, 22));
		cmboAddSilenceGroups.addActionListener(this);
		cmboAddSilenceGroups.setActionCommand("ADD_SILENCE");
		// Stays disabled until the matching checkbox is ticked, so minutes can only be chosen
		// while a break is switched on.
		cmboAddSilenceGroups.setEnabled(false);
		JPanel frmAddSilence = new JPanel(new GridBagLayout());
		frmAddSilence.add(chkAddSilence, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		frmAddSilence.add(cmboAddSilenceGroups, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		// This empty filler panel has weightx 1.0 and absorbs the spare width, which keeps the
		// checkbox and combo box packed to the left.
		frmAddSilence.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		chkAddSilence2 = new JCheckBox("Add break between ROUNDS:", false);
		chkAddSilence2.setMargin(new Insets(0, 0, 0, 0));
		chkAddSilence2.addActionListener(this);
		// The rounds checkbox and combo box share their own command, so group and round breaks are
		// tracked separately.
		chkAddSilence2.setActionCommand("ADD_SILENCE_ROUNDS");
		cmboAddSilenceRounds = new JComboBox(new String[] { "1 minute", "2 minutes", "3 minutes", "4 minutes", "5 minutes" });
		cmboAddSilenceRounds.setPreferredSize(new Dimension(90, 22));
		cmboAddSilenceRounds.addActionListener(this);
		cmboAddSilenceRounds.setActionCommand("ADD_SILENCE_ROUNDS");
		cmboAddSilenceRounds.setEnabled(false);
		JPanel frmAddSilence2 = new JPanel(new GridBagLayout());
		frmAddSilence2.add(chkAddSilence2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		frmAddSilence2.add(cmboAddSilenceRounds, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		frmAddSilence2.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		chkAddPilotNames = new JCheckBox("Include pilot name announcements", false);
		chkAddPilotNames.setMargin(new Insets(0, 0, 0, 0));
		chkAddPilotNames.addActionListener(this);
		chkAddPilotNames.setActionCommand("ADD_PILOTS");
		// Starts disabled because chkAddPilotNames starts unticked; the ADD_PILOTS command enables
		// it together with the other pilot controls.
		lblPilotDir = new HtmlLabel();
		lblPilotDir.setText("Directory with pilot name sound files (absolute or relative path):");
		lblPilotDir.setEnabled(false);
		txtPilotNameFilesDir = new JTextField();
		txtPilotNameFilesDir.addActionListener(this);
		txtPilotNameFilesDir.setActionCommand("REGENERATE");
		txtPilotNameFilesDir.setEnabled(false);
		btnBrowsePilotNameFilesDir = createButton("Browse...", "BROWSE_PILOTS", new Dimension(70, 22));
		btnBrowsePilotNameFilesDir.setEnabled(false);
		JPanel frmPilotNames = new JPanel(new GridBagLayout());
		frmPilotNames.add(txtPilotNameFilesDir, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		frmPilotNames.add(btnBrowsePilotNameFilesDir, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		lblPilotNamePattern = new HtmlLabel();
		// The "<html>" prefix makes Swing render the italic keywords and line breaks, and makes
		// HtmlLabel recolour the text when disabled.
		lblPilotNamePattern.setText("<html>Use these substitution keywords - <i>STARTNUMBER, LASTNAME, FIRSTNAME, INFO, EMAIL, FAI_AMA</i> - to construct the pattern"
				+ " for your pilot name files. <br><br>Pattern for pilot name sound files:");
		lblPilotNamePattern.setEnabled(false);
		// The default pattern turns a pilot into a file like "<first>-<last>.mp3" through
		// getPilotNameFileName.
		txtPilotNamePattern = new JTextField("FIRSTNAME-LASTNAME.mp3");
		txtPilotNamePattern.addActionListener(this);
		txtPilotNamePattern.setActionCommand("REGENERATE");
		txtPilotNamePattern.setEnabled(false);
		JPanel frmPilotNamePattern = new JPanel(new GridBagLayout());
		frmPilotNamePattern.add(lblPilotNamePattern, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		frmPilotNamePattern.add(txtPilotNamePattern, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		// Each add below takes the next grid row by post-incrementing i, so reordering these calls
		// reorders the dialog top to bottom.
		int i = 0; // controls layout
		super.add(lblSoundFilesDir, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		super.add(frmSoundFilesDir, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		super.add(frmAddSilence, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		super.add(frmAddSilence2, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		super.add(chkAddPilotNames, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(13, 10, 0, 10), 0, 0));
		super.add(lblPilotDir, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(8, 10, 0, 10), 0, 0));
		super.add(frmPilotNames, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		super.add(frmPilotNamePattern, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		super.add(frmButtons, new GridBagConstraints(0, i++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(15, 0, 0, 0), 0, 0));
		// The scroll pane is the only component with weighty 1.0, so it takes all spare vertical
		// space when the dialog is resized.
		super.add(scrollPane, new GridBagConstraints(0, i++, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		super.add(btnClose, new GridBagConstraints(0, i++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		// setup file chooser filters, re-use this
		m3uFilter = new F3kFileFilter("m3u", "m3u playlist file (.m3u)");
		// The filters are created once and reused by every save dialog. browseSavePlaylist
		// compares them by identity to decide which extension to append.
		xmlFilter = new F3kFileFilter("xml", "iTunes playlist file (.xml)");
		clockPlaylistFilter = new F3kFileFilter("m3u", "\"Big Clock\" playlist file (.m3u)");
		
		// Fills the text area and the cached directory and pattern fields before the dialog is
		// first shown.
		generatePlaylist();
		setVisible(true);
	}
	
	/**
	 * Creates a button wired to this dialog's actionPerformed under the given command. When a size
	 * is given, the margin is zeroed and the preferred and minimum sizes are fixed; every call in
	 * this class passes a size.
	 */
	private JButton createButton(String text, String command, Dimension dim) {
		JButton btn = new JButton(text);
		btn.addActionListener(this);
		btn.setActionCommand(command);
		btn.setMargin(new Insets(0, 5, 0, 5));
		if (dim != null) {
			btn.setMargin(new Insets(0, 0, 0, 0));
			btn.setPreferredSize(dim);
			btn.setMinimumSize(dim);
		}
		return btn;
	}

	/**
	 * Dispatches on the action command string set by createButton or by the setActionCommand calls
	 * in the constructor. An unknown command does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent action) {
		if (action.getActionCommand().equals("REGENERATE")) {
			generatePlaylist();
		} else if (action.getActionCommand().equals("SAVE_AS")) {
			browseSavePlaylist();
		} else if (action.getActionCommand().equals("CLOSE")) {
			// Only hides the dialog, so its state and cached fields survive if the same instance
			// is shown again.
			super.setVisible(false);
		} else if (action.getActionCommand().equals("BROWSE_DIR")) {
			browseSoundFilesDir();
		} else if (action.getActionCommand().equals("BROWSE_PILOTS")) {
			browsePilotNameFilesDir();
		} else if (action.getActionCommand().equals("ADD_PILOTS")) {
			// The five pilot-name controls are switched together from the checkbox state, then the
			// playlist is rebuilt with or without pilot entries.
			boolean enabled = chkAddPilotNames.isSelected();
			txtPilotNameFilesDir.setEnabled(enabled);
			txtPilotNamePattern.setEnabled(enabled);
			lblPilotNamePattern.setEnabled(enabled);
			lblPilotDir.setEnabled(enabled);
			btnBrowsePilotNameFilesDir.setEnabled(enabled);
			generatePlaylist();
		} else if (action.getActionCommand().equals("ADD_SILENCE")) {
			boolean enabled = chkAddSilence.isSelected();
			cmboAddSilenceGroups.setEnabled(enabled);
			// Converts the combo index to minutes only while the box is ticked, e.g. "3 minutes"
			// is index 2, giving 3. Unticked gives 0, so the silence loops in generatePlaylist add
			// nothing.
			silenceMinutesGroups = enabled ? cmboAddSilenceGroups.getSelectedIndex() + 1 : 0;
			generatePlaylist();
		} else if (action.getActionCommand().equals("ADD_SILENCE_ROUNDS")) {
			boolean enabled = chkAddSilence2.isSelected();
			cmboAddSilenceRounds.setEnabled(enabled);
			silenceMinutesRounds = enabled ? cmboAddSilenceRounds.getSelectedIndex() + 1 : 0;
			generatePlaylist();
		} else if (action.getActionCommand().equals("BIG_TIMER")) {
			createBigTimerFiles();
		}
	}
	
	/**
	 * Rebuilds the whole playlist from the competition and replaces the text area. Comment lines
	 * start with "#" and all other lines are file entries. The order per round is: breaks (except
	 * before the first round), then for each group a header, the round and group announcement
	 * files, optional pilot names, then the task's own sound files.
	 */
	public void generatePlaylist() {
		ArrayList<String> playList = new ArrayList<String>();
		// These snapshots are used by the entry builders below and later by the save and Big Timer
		// code.
		soundFilesDirName = txtSoundFilesDir.getText().trim();
		pilotFilesDirName = txtPilotNameFilesDir.getText().trim();
		pilotNamePattern = txtPilotNamePattern.getText().trim();
		if (editor.getCompetition().getCompetitionName() != null)
			playList.add("# " + editor.getCompetition().getCompetitionName());
		playList.add("# Playlist generated " + new Date(System.currentTimeMillis()));
		int nRounds = editor.getCompetition().getNumberOfRounds();
		for (int roundIndex = 0; roundIndex < nRounds; roundIndex++) {
			String[] taskPlayList = editor.getCompetition().getRoundTask(roundIndex).getPlaylist();
		
			// A round boundary gets the group break first, then the extra round break. E.g. 2
			// group minutes and 3 round minutes add two one-minute silence entries, a three-line
			// comment block, then three more silence entries.
			if (roundIndex > 0) {
				for (int i = 0; i < silenceMinutesGroups; i++)
					playList.add(getPlaylistFileEntry(SILENCE_1_MINUTE));
				if (silenceMinutesRounds > 0) {
					playList.add("#");
					playList.add("# Additional break between rounds");
					playList.add("#");
				}
				for (int i = 0; i < silenceMinutesRounds; i++)
					playList.add(getPlaylistFileEntry(SILENCE_1_MINUTE));
			}
			
			// Groups are numbered from 1. Group g uses index g - 1 in the heat arrays, and round r
			// uses index r in ROUND_LIST. The round and group counts must therefore stay within
			// those arrays' lengths, or an ArrayIndexOutOfBoundsException is thrown.
			int nGroups = editor.getCompetition().getGroupCount(roundIndex);
			for (int group = 1; group <= nGroups; group++) {
				// A break of silenceMinutesGroups minutes is added between consecutive groups of a
				// round, but not before the first group.
				if (group > 1)
					for (int i = 0; i < silenceMinutesGroups; i++)
						playList.add(getPlaylistFileEntry(SILENCE_1_MINUTE));
				
				playList.add("#");
				playList.add("# ROUND " + (roundIndex + 1) + ", GROUP " + group);
				playList.add("# " + editor.getCompetition().getRoundTask(roundIndex).getDescription());
				playList.add("#");
				playList.add(getPlaylistFileEntry(ROUND_LIST[roundIndex]));
				// The competition setting picks either letter or number announcement files for the
				// group.
				if (editor.getCompetition().useLetterGroupNames())
					playList.add(getPlaylistFileEntry(HEAT_LETTER_LIST[group - 1]));
				else
					playList.add(getPlaylistFileEntry(HEAT_NUMBER_LIST[group - 1]));
				
				// Pilot entries bypass getPlaylistFileEntry. They are prefixed with the pilot
				// directory when one is set, otherwise the bare file name from the pattern is
				// used.
				if (chkAddPilotNames.isSelected()) {
					CompetitorGroup compGroup = new CompetitorGroup(editor.getCompetition(), group, roundIndex, false);
					int nPilots = compGroup.getCompetitorCount();
					for (int i = 0; i < nPilots; i++) {
						Competitor comp = compGroup.getCompetitor(i);
						// Null competitor slots in the group are skipped, so they produce no
						// playlist line.
						if (comp != null) {
							String pilotNameFileName = getPilotNameFileName(comp);
							if (pilotFilesDirName != null && pilotFilesDirName.length() > 0)
								pilotNameFileName = pilotFilesDirName + File.separator + pilotNameFileName;
							playList.add(pilotNameFileName);
						}
					}
				}

				// A round whose task has no playlist gets a warning block in place of its task
				// sounds. The round and group announcements above are still included.
				if (taskPlayList == null || taskPlayList.length == 0) {
					playList.add("#############################################################################");
					playList.add("# WARNING: playlist cannot be correctly generated for old MeldeDex data files!");
					playList.add("# Task specific sound files are not included here.");
					playList.add("#############################################################################");
				} else {
					for (int i = 0; i < taskPlayList.length; i++)
						playList.add(getPlaylistFileEntry(taskPlayList[i]));
				}
			}
		}
		
		// Clearing first and appending line by line leaves a trailing newline. Moving the caret to
		// 0 scrolls the view back to the top.
		playlistText.setText(null);
		for(String line : playList) {
			playlistText.append(line);
			playlistText.append("\n");
		}
		playlistText.setCaretPosition(0);
	}
	
	/**
	 * Builds a pilot's sound file name from pilotNamePattern, which generatePlaylist caches. Each
	 * property is trimmed, and the start number is turned into text by concatenation. E.g. pattern
	 * "STARTNUMBER_LASTNAME.mp3" with start number 7 and last name "Smith" gives "7_Smith.mp3".
	 */
	private String getPilotNameFileName(Competitor pilot) {
		String startNumber = pilot.getStartNumber() + "";
		String firstName = pilot.getProperty("First Name").trim();
		String lastName = pilot.getProperty("Last Name").trim();
		String email = pilot.getProperty("E-mail").trim();
		String faiAmaNum = pilot.getProperty("FAI/AMA Num").trim();
		String info = pilot.getProperty("Info").trim();
		
		// The keywords and pilot values are taken as plain text, so a "$" or "\" in a pilot
		// property is kept as it is. STARTNUMBER is replaced first, and every occurrence of each
		// keyword is replaced.
		String pilotName = pilotNamePattern.replace("STARTNUMBER", startNumber);
		// Because the keywords are replaced in sequence, a value inserted earlier that contains a
		// later keyword is also substituted. For example, a first name containing "INFO" gets the
		// info value spliced in.
		pilotName = pilotName.replace("FIRSTNAME", firstName);
		pilotName = pilotName.replace("LASTNAME", lastName);
		pilotName = pilotName.replace("INFO", info);
		pilotName = pilotName.replace("EMAIL", email);
		pilotName = pilotName.replace("FAI_AMA", faiAmaNum);
		
		return pilotName;
	}
	
	/**
	 * Uses the platform file separator.
	 */
	private String getPlaylistFileEntry(String key) {
		return getPlaylistFileEntry(key, File.separator);
	}
	/**
	 * A blank sound directory leaves the key unchanged; otherwise the directory is joined to it.
	 * E.g. directory "sounds" and key k give "sounds/k" on Unix.
	 */
	private String getPlaylistFileEntry(String key, String separator) {
		if (soundFilesDirName == null || soundFilesDirName.trim().length() <= 0)
			return key;
		return soundFilesDirName + separator + key;
	}
	
	/**
	 * Starts in the working directory and does not update the editor's shared current directory,
	 * unlike the other choosers here. The chosen absolute path is written into the field and the
	 * playlist is rebuilt.
	 */
	public void browseSoundFilesDir() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select directory with audio files");
		fileChooser.setCurrentDirectory(new File("."));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		int returnVal = fileChooser.showDialog(PlaylistDialog.this, "Select directory");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			txtSoundFilesDir.setText(file.getAbsolutePath());
			generatePlaylist();
		}
	}
	
	/**
	 * Starts in the editor's current directory and stores the chosen location back there. The
	 * selected directory's absolute path then feeds pilot entries on regeneration.
	 */
	public void browsePilotNameFilesDir() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select directory with pilot name audio files");
		fileChooser.setCurrentDirectory(editor.getCurrentDir());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		int returnVal = fileChooser.showDialog(PlaylistDialog.this, "Select directory");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			editor.setCurrentDir(fileChooser.getCurrentDirectory());
			File file = fileChooser.getSelectedFile();
			txtPilotNameFilesDir.setText(file.getAbsolutePath());
			generatePlaylist();
		}
	}
	
	/**
	 * Asks for a target file and writes the current text area as m3u, or hands off to
	 * exportPlaylistAsXML. Nothing is written if the chooser or the overwrite prompt is cancelled.
	 */
	private void browseSavePlaylist() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select file name for saving the playlist");
		fileChooser.addChoosableFileFilter(m3uFilter);
		fileChooser.addChoosableFileFilter(xmlFilter);
		fileChooser.setFileFilter(m3uFilter);
        fileChooser.setCurrentDirectory(editor.getCurrentDir());
		// Only the first save derives a default name from the loaded competition file, e.g.
		// "cup.f3k" becomes "cup". Later saves preselect the last chosen file.
		if (playListFile == null && editor.getLoadedFile() != null)
			playListFile = new File(editor.getLoadedFile().getName().replace(".f3k", ""));
		fileChooser.setSelectedFile(playListFile);
        
        int returnVal = fileChooser.showDialog(PlaylistDialog.this, "Save playlist");
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
			editor.setCurrentDir(fileChooser.getCurrentDirectory());
        	playListFile = fileChooser.getSelectedFile();
        	if (playListFile == null) return;
        	
        	// A name without an m3u or xml extension gets one from the selected filter. E.g. "cup"
        	// with the XML filter becomes "cup.xml", and "cup.txt" with the m3u filter becomes
        	// "cup.txt.m3u".
        	if (!F3kFileFilter.getExtension(playListFile).equalsIgnoreCase("m3u") && !F3kFileFilter.getExtension(playListFile).equalsIgnoreCase("xml")) {
        		if (fileChooser.getFileFilter() == xmlFilter) {
        			playListFile = new File(playListFile.getAbsolutePath() + ".xml");
        		} else {
        			playListFile = new File(playListFile.getAbsolutePath() + ".m3u");
        		}
        	}
        	
            // Only an explicit Yes continues; No or closing the prompt returns without writing.
            if (playListFile.exists()) {
                int reply = JOptionPane.showConfirmDialog(PlaylistDialog.this,
                        "File \"" + playListFile.getName() + "\" exists.\nDo you want to overwrite it?", "File exists", JOptionPane.YES_NO_OPTION);
                if (reply != JOptionPane.YES_OPTION) {
                    return;
                }
            }

        	try {
            	// The extension check is case-insensitive, so "CUP.M3U" is written as text. Any
            	// other extension here can only be xml because of the check above.
            	if (F3kFileFilter.getExtension(playListFile).equalsIgnoreCase("m3u")) {
	            	FileOutputStream fs = new FileOutputStream(playListFile);
					String text = playlistText.getText();
					if (fileChooser.getFileFilter() == clockPlaylistFilter)
						text = adjustPlaylistForBigClock(text);
					// The text is encoded with the platform default charset, unlike the XML
					// export, which uses UTF-8.
					fs.write(text.getBytes());
					fs.close();
            	} else {
            		exportPlaylistAsXML(playListFile);
            	}
			} catch (IOException ex) {
		        // A failed write is reported in a dialog and the method returns normally.
		        JOptionPane.showMessageDialog(PlaylistDialog.this, "Failed when writing to file \"" + playListFile.getName() + "\":\n\n"
									+ ex.getLocalizedMessage() + "\n\n" + ex.getStackTrace());
			}
        }
	}
	
	/**
	 * Rewrites known window announcement names from ".mp3" to ".wma". After the two all-up windows
	 * it appends two one-second silence entries on their own lines.
	 */
	private String adjustPlaylistForBigClock(String text) {
		String newText = text;
		
		// two seconds of silence appended after the all up windows
		String silence = "\n" + getPlaylistFileEntry(SILENCE_1_SECOND) + "\n" + getPlaylistFileEntry(SILENCE_1_SECOND);
		// replaceAll treats a backslash in the replacement as an escape, so each one is doubled.
		// Without this, Windows path separators in the silence entries would be dropped.
		silence = silence.replaceAll("\\\\", "\\\\\\\\");
		
		// switch the window announcements to their ".wma" versions
		newText = newText.replaceAll("window_3_min_prep_10_min_poker_30_sec_landing.mp3", "window_3_min_prep_10_min_poker_30_sec_landing.wma");
		newText = newText.replaceAll("window_3_min_prep_10_min_working_30_sec_landing.mp3", "window_3_min_prep_10_min_working_30_sec_landing.wma");
		newText = newText.replaceAll("window_3_min_prep_7_min_working_30_sec_landing.mp3", "window_3_min_prep_7_min_working_30_sec_landing.wma");
		newText = newText.replaceAll("window_3_min_prep_3_min_all_up_30_sec_landing.mp3", "window_3_min_prep_3_min_all_up_30_sec_landing.wma" + silence);
		newText = newText.replaceAll("window_1_min_prep_3_min_all_up_30_sec_landing.mp3", "window_1_min_prep_3_min_all_up_30_sec_landing.wma" + silence);
		
		return newText;
	}
	
	/**
	 * Writes an Apple property-list playlist with a Tracks dictionary of distinct files and a
	 * single playlist referencing them in order. Cancelling the invalid-file prompt returns before
	 * anything is written.
	 */
	private void exportPlaylistAsXML(File playListFile) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
		sb.append("<plist version=\"1.0\">\n");
		sb.append("<dict>\n<key>Tracks</key>\n<dict>\n");

		String playlistName = playListFile.getName();
		// The playlist name is the file name without its extension, with underscores turned into
		// spaces, e.g. "round_one.xml" gives "round one". The dot always exists because the caller
		// only reaches here for an xml extension.
		playlistName = playlistName.substring(0, playlistName.lastIndexOf('.')).replaceAll("_", " ");
		Random randomGen = new Random();
		// The first track ID is random in 0 to 999999, and each new distinct track takes the next
		// consecutive ID.
		int trackID = (int)(randomGen.nextDouble() * 1000000);
		// Tracks are deduplicated by bare file name, not full path. Two files with the same name
		// in different directories therefore share one track entry.
		HashMap<String, Integer> includedTracks = new HashMap<String, Integer> ();
		ArrayList<Integer> playlistTracks = new ArrayList<Integer>();
		boolean warningDisplayed = false;
		
		// Splitting drops the trailing empty string left by the final newline, and comment lines
		// are skipped below.
		String[] lines = playlistText.getText().split("\\n");
		for (int i = 0; i < lines.length; i++) {
			String aLine = lines[i];
			if (aLine.startsWith("#"))
				continue;
			
			File aFile = new File(aLine);
			// The first relative or missing path triggers a single prompt. OK suppresses further
			// prompts for this export, and any other reply aborts without writing.
			if ((aFile.isAbsolute() == false || aFile.exists() == false) && warningDisplayed == false) {
                int reply = JOptionPane.showConfirmDialog(PlaylistDialog.this,
                        String.format("Playlist entry \"%s\" does not point to an actual file. \nBe sure to select correct directories for all audio files. "
                        		+ "\niTunes will not import a playlist entry which does not point to an existing file (a full file path). \nDo you want to ignore "
                        		+ "all invalid file warnings and continue?", aLine), "Invalid playlist entry", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                if (reply != JOptionPane.OK_OPTION) {
                    return;
                }
                warningDisplayed = true;
			}
			String trackName = aFile.getName();
			if (includedTracks.containsKey(trackName)) {
				// A repeated file reuses its existing ID, so the playlist item list still keeps
				// every occurrence in order.
				playlistTracks.add(includedTracks.get(trackName));
				continue;
			}
			sb.append("<key>" + trackID + "</key>\n<dict>\n");
			sb.append("<key>Track ID</key><integer>" + trackID + "</integer>\n");
			sb.append("<key>Album</key><string>" + "MeldeDex" + "</string>\n");
			sb.append("<key>Artist</key><string>" + "MeldeDex" + "</string>\n");
			sb.append("<key>Track Type</key><string>" + "File" + "</string>\n");
			// The location is built from the file's URI path behind a localhost file URL. For a
			// relative entry the URI resolves against the working directory.
			sb.append("<key>Location</key><string>" + "file://localhost" + aFile.toURI().getPath() + "</string>\n");
			sb.append("<key>File Folder Count</key><integer>-1</integer>\n");
			sb.append("<key>Library Folder Count</key><integer>-1</integer>\n");
			sb.append("</dict>\n");
			playlistTracks.add(trackID);
			includedTracks.put(trackName, trackID);
			trackID++;
		}
		sb.append("</dict>\n");
		sb.append("<key>Playlists</key>\n<array>\n<dict>\n");
		sb.append("<key>Name</key><string>" + playlistName + "</string>\n");
		sb.append("<key>All Items</key><true/>\n");
		sb.append("<key>Playlist Items</key>\n<array>\n");
		for (Integer track : playlistTracks)
			sb.append("<dict>\n  <key>Track ID</key><integer>" + track + "</integer>\n</dict>\n");
		sb.append("</array>\n</dict>\n</array>\n</dict>\n</plist>\n");

		FileOutputStream fs = new FileOutputStream(playListFile);
		// Encoded explicitly as UTF-8 to match the XML declaration written at the top.
		fs.write(sb.toString().getBytes("UTF-8"));
		fs.close();
	}
	
	/**
	 * Writes contest.txt into a chosen directory. When pilot names are on, it also writes one
	 * roster file per round and group and copies missing pilot sound files into a Pilots
	 * subfolder. Silence minutes, the pilot directory and the pattern come from the last
	 * generatePlaylist call and the checkbox events.
	 */
	public void createBigTimerFiles() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select directory to save Big Timer files");
		fileChooser.setCurrentDirectory(editor.getCurrentDir());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		int returnVal = fileChooser.showDialog(PlaylistDialog.this, "Select directory");
		// Cancelling the chooser returns before any directory or file is touched.
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		editor.setCurrentDir(fileChooser.getCurrentDirectory());
		File dir = fileChooser.getSelectedFile();

		ArrayList<String> tasksFile = new ArrayList<String>();
		if (editor.getCompetition().getCompetitionName() != null)
			tasksFile.add("// " + editor.getCompetition().getCompetitionName() );
		tasksFile.add("// Playlist generated " + new Date(System.currentTimeMillis()) );
		
		// Set once the user accepts the missing-file prompt, so later missing pilot files are
		// skipped silently for the rest of this run.
		boolean hideWarning = false;
		int nRounds = editor.getCompetition().getNumberOfRounds();
		for (int roundIndex = 0; roundIndex < nRounds; roundIndex++) {

			String[] taskPlayList = editor.getCompetition().getRoundTask(roundIndex).getPlaylist();
			int nGroups = editor.getCompetition().getGroupCount(roundIndex);
			
			// generate the [round] command

			int windowLength = editor.getCompetition().getRoundTask(roundIndex).getWindowTime();
			// One window with one-second horns is the default for a task with a positive window
			// time.
			int nWindows = 1;
			String startHorn = "/timer/horn_1_sec.wav";
			String endHorn = "/timer/horn_1_sec.wav";
			// Only the first entry of the task playlist names the task description sound; ".mp3"
			// is swapped for ".wav". A null or empty task playlist gives no description sound.
			String taskDescription = (taskPlayList == null || taskPlayList.length == 0) ? null
					: "/tasks/" +  taskPlayList[0].replace(".mp3", ".wav");
			// A task with no positive window time gets 183-second windows, one per flight, with a
			// three-second start horn and a half-second end horn.
			if (windowLength <= 0) {
				windowLength = 183;
				nWindows = editor.getCompetition().getRoundTask(roundIndex).getNumFlights();
				startHorn = "/timer/horn_3_sec.wav";
				endHorn = "/timer/horn_half_sec.wav";
			}
			tasksFile.add("//");
			tasksFile.add("// ROUND " + (roundIndex + 1));
			tasksFile.add("// " + editor.getCompetition().getRoundTask(roundIndex).getDescription());
			tasksFile.add("//");
			
			// Only an F3K event adds the task description sound, where there is one, as a seventh
			// field of the [round] line.
			if ( editor.getCompetition().getEventType() == COMP_TYPE_F3K && taskDescription != null ) {
				// The [round] fields are round number, group count, window seconds, window count,
				// start horn and end horn. E.g. round 2 with 4 groups and a 600-second window
				// gives "[round]2,4,600,1,/timer/horn_1_sec.wav,/timer/horn_1_sec.wav".
				tasksFile.add("[round]" + (roundIndex + 1) + "," + nGroups + "," + windowLength + "," + nWindows + "," + startHorn + "," + endHorn + "," + taskDescription);
			} else {
				tasksFile.add("[round]" + (roundIndex + 1) + "," + nGroups + "," + windowLength + "," + nWindows + "," + startHorn + "," + endHorn);
			}
			
			if (chkAddPilotNames.isSelected()) {
				// The Pilots folder is created on first use, and the result of mkdir is not
				// checked.
				File pilotsDir = new File(dir, "Pilots");
				if (pilotsDir.isDirectory() == false)
					pilotsDir.mkdir();
				
				for (int group = 1; group <= nGroups; group++) {
					// The group part of the name comes from Competition.groupNumberToLetter,
					// giving names like roster_<round>_<group>.txt.
					File rosterTxt = new File(dir, "roster_" + (roundIndex + 1) + "_" + Competition.groupNumberToLetter(group) + ".txt");
					// try-with-resources closes each roster file even when writing or copying
					// fails.
					try (FileOutputStream fs = new FileOutputStream(rosterTxt)) {
						CompetitorGroup compGroup = new CompetitorGroup(editor.getCompetition(), group, roundIndex, false);
						int nPilots = compGroup.getCompetitorCount();
						// The pilot count line comes first, followed by one "[pilot][full
						// name][sound file]" line per pilot.
						String line = "[pilotcount]" + nPilots + "\n";
						fs.write(line.getBytes());
						
						for (int i = 0; i < nPilots; i++) {
							Competitor pilot = compGroup.getCompetitor(i);
							String pilotNameFileName = getPilotNameFileName(pilot);
							line = "[pilot][" + pilot.getFullName() + "][" + pilotNameFileName + "]\n";
							fs.write(line.getBytes());
							
							File pilotNameFile = new File(pilotsDir, pilotNameFileName);
							// A pilot sound file already in Pilots is left as is. Otherwise it is
							// copied from the cached pilot directory, or the user is warned if the
							// source is missing.
							if (pilotNameFile.exists() == false) {
								File pilotNameFileSource = new File(pilotFilesDirName, pilotNameFileName);
								if (pilotNameFileSource.exists())
									Files.copy(pilotNameFileSource.toPath(), pilotNameFile.toPath());
								else if (hideWarning == false) {
					                int reply = JOptionPane.showConfirmDialog(PlaylistDialog.this,
					                        String.format("Pilot name audio file \"%s\" not found.\nDo you want to ignore "
					                        		+ "all invalid file warnings and continue?", pilotNameFileSource.getName()), "Pilot name audio file not found", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					                // Any reply but OK returns from the whole method, so
					                // contest.txt is not written. Roster files already written
					                // stay on disk.
					                if (reply != JOptionPane.OK_OPTION) {
					                    return;
					                }
					                hideWarning = true;
								}
							}
						}
					} catch (IOException e) {
				        JOptionPane.showMessageDialog(PlaylistDialog.this, "Failed when writing to file \"" + rosterTxt.getAbsolutePath() + "\":\n\n"
											+ e.getLocalizedMessage() + "\n\n" + e.getStackTrace());
					}
				}
			}
		}

		// Defaults of a 30-second landing window and a 15-second countdown apply to every event
		// type except F5J and F3J.
		int landingWindow = 30;
		int countDown = 15;
		String landingAnnouncement = "all_planes_must_land_30_sec.wav";
		int eventType = editor.getCompetition().getEventType();
		// F5J and F3J events use a 60-second landing window with a 30-second countdown instead of
		// 30 and 15.
		if (eventType == COMP_TYPE_F5J || eventType == COMP_TYPE_F3J) {
			landingWindow = 60;
			landingAnnouncement = "all_planes_must_land_60_sec.wav";
			countDown = 30;
		}
		// The gaps are converted from minutes to seconds, e.g. 2 group-break minutes give
		// [heat_gap]120. An unticked break gives 0.
		String header = "// Prep time\n[pre_time]180"
				+ "\n// Space between AULD windows\n[auld_gap]60"
				+ "\n// Space between heat windows\n[heat_gap]" + (silenceMinutesGroups * 60)
				+ "\n// Space between round windows\n[round_gap]" + (silenceMinutesRounds * 60)
				+ "\n// landing window\n[land_time]" + landingWindow
				+ "\n// no pilot display stop time\n[focus_time]45"
				+ "\n// countdown this many seconds\n[count_last]" + countDown
				+ "\n// Attention to round announcement and minutes\n[attn_tone]/timer/bell.wav"
				+ "\n// landing warning\n[land_warn]/timer/" + landingAnnouncement
				+ "\n// landing buzzer\n[land_tone]/timer/horn_1_sec.wav"
				+ "\n// whether or not the window timer has big Round/Heat numbers\n// 1 = yes\n// 0 = no\n[big_round_heat]1"
				+ "\n// future pre-announcement window time\n[pre_delta]0\n//\n"
		;
		// contest.txt gets the fixed header first, then the collected round lines, each followed
		// by a newline.
		File tasksTxt = new File(dir, "contest.txt");
		byte[] newLine = "\n".getBytes();
		try {
			FileOutputStream fs = new FileOutputStream(tasksTxt);
			fs.write(header.getBytes());
			for (String line : tasksFile) {
				fs.write(line.getBytes());
				fs.write(newLine);
			}
			fs.close();
		} catch (IOException e) {
	        JOptionPane.showMessageDialog(PlaylistDialog.this, "Failed when writing to file \"" + tasksTxt.getAbsolutePath() + "\":\n\n"
								+ e.getLocalizedMessage() + "\n\n" + e.getStackTrace());
		}
	}
	
}
