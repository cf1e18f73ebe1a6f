package ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File dialogs on the main window. Each returns the chosen absolute File, or null if the user
 * cancelled.
 */
public class Dialogs
{
	/** Choose a file, or a folder if folder is true.
	*/
	public static File load(boolean folder, String title)
	{
		// A null start opens the chooser in the user's default folder.
		return load(folder, null, title);
	}

	/** Choose a file, or a folder if folder is true, starting in start's folder.
	*/
	public static File load(boolean folder, File start, String title)
	{
		JFileChooser chooser = chooser(folder, start, title);
		// Any result other than approval, including closing the dialog or an error, counts as
		// cancelling.
		if (chooser.showOpenDialog(MainWindow.frame()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getAbsoluteFile();
	}

	/** Choose where to save a file, or a folder if folder is true.
	*/
	public static File save(boolean folder, String title)
	{
		JFileChooser chooser = chooser(folder, null, title);
		if (chooser.showSaveDialog(MainWindow.frame()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getAbsoluteFile();
	}

	private static JFileChooser chooser(boolean folder, File start, String title)
	{
		JFileChooser chooser = new JFileChooser(start);
		chooser.setDialogTitle(title);
		if (folder) {
			// Only folders can be chosen, never files.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		return chooser;
	}
}
