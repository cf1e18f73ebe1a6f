package ui;

import javax.swing.SwingUtilities;

/**
 * The program's start: opens the main window on the Swing thread.
 */
public class FilamentSensor
{
	// When true, the classes print what they do to the console.
	public static boolean DEBUG = false;

	public static void main(String[] args)
	{
		// Swing components are created on the event dispatch thread, not on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				new MainWindow();
			}
		});
	}
}
