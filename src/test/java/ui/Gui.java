package ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Starts the program once, and answers the dialogs that an action opens, as a user would.
 */
class Gui
{
	/**
	 * Handles one dialog on the Swing thread while that dialog is showing.
	 */
	interface Answer
	{
		void to(JDialog dialog);
	}

	// closing a dialog with its window button
	static final Answer CLOSE = d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));

	/** The main window's tab bar, without tabs. The first call starts the program, with its
	 settings in a new home folder.
	*/
	static TabBar start() throws Exception
	{
		// The frame is static, so only the first test in the JVM starts the program, and later
		// tests reuse its window.
		if (MainWindow.frame() == null) {
			// This must be set before main, so that settings and the database file go to a
			// throwaway folder.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
			FilamentSensor.main(new String[0]);
		}
		// Waits until the events queued by startup have run.
		SwingUtilities.invokeAndWait(() -> {});
		TabBar bar = ((MainWindow)MainWindow.frame()).m_tab_bar;
		// Removes tabs left over from an earlier test, with no dialog, so each test starts empty.
		run(() -> bar.closeAll(true));
		return bar;
	}

	static Answer choose(File file)
	{
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.setSelectedFile(file);
			// Acts like the user pressing the chooser's approve button.
			chooser.approveSelection();
		};
	}

	static Answer option(int value)
	{
		// Setting the value closes the option pane, which returns that value.
		return d -> find(d, JOptionPane.class).setValue(value);
	}

	/** Run action on the Swing thread, answering in turn each dialog that it opens. Fails if it
	 opens another number of dialogs.
	*/
	static <T> T run(Callable<T> action, Answer... answers) throws Exception
	{
		List<String> asked = new ArrayList<String>();
		FutureTask<T> task = new FutureTask<T>(action);
		// A modal dialog blocks the action on the Swing thread, so a separate thread has to watch
		// for dialogs. Answers posted with invokeLater run inside the dialog's own event loop.
		Thread answering = new Thread(() -> {
			Set<Window> seen = new HashSet<Window>();
			while (!task.isDone()) {
				for (Window w : Window.getWindows()) {
					// The seen set makes sure each dialog is answered only once.
					if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
						// Dialogs beyond the given answers are closed, so that the action still
						// finishes and the count check below can fail instead of hanging.
						Answer answer = (asked.size() < answers.length) ? answers[asked.size()] : CLOSE;
						asked.add(((JDialog)w).getTitle());
						SwingUtilities.invokeLater(() -> answer.to((JDialog)w));
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answering.start();
		// FutureTask captures the action's exception, and task.get below rethrows it wrapped.
		SwingUtilities.invokeAndWait(task);
		// The watcher loop stops once the task is done, so this join returns.
		answering.join();
		assertEquals("dialogs " + asked, answers.length, asked.size());
		return task.get();
	}

	/** Double-click the thumbnail of the image named name.
	*/
	static boolean open(TabBar bar, String name) throws Exception
	{
		return run(() -> {
			JPanel thumbnails = (JPanel)bar.getThumbnailView().scroller.getViewport().getView();
			for (Component label : thumbnails.getComponents()) {
				if (((JLabel)label).getText().equals(name)) {
					// A click count of 2 makes this a double-click, at (5,5) inside the label.
					label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Searches depth-first in component order and returns the first match, or null if there is
	 * none.
	 */
	static <T extends Component> T find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child) :
				(child instanceof Container) ? find((Container)child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Write a black 80x60 image.
	*/
	static File image(File file) throws IOException
	{
		// The format is the text after the last dot, so "cell.01.png" gives "png". The pixels are
		// left at zero.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_BYTE_GRAY),
			file.getName().replaceAll(".*\\.", ""), file);
		return file;
	}
}
