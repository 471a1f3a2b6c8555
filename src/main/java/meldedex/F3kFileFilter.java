package meldedex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files of one extension.
 */
public class F3kFileFilter extends FileFilter {
	private final String extension;
	private final String description;

	public F3kFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	/** The extension of the file name without the dot, "" for a name without one. */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A leading or trailing dot gives no extension: ".csv" and "data." both give "".
		return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
	}

	@Override
	public boolean accept(File file) {
		// Directories always pass, so the chooser can move through them.
		return file.isDirectory() || getExtension(file).equalsIgnoreCase(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
