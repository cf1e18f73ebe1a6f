package ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The main window: the menu bar above the tab bar. It is the parent of every dialog.
 */
public class MainWindow extends JFrame
{
	private static MainWindow m_frame;
	TabBar m_tab_bar;

	public MainWindow()
	{
		super("FilamentSensor");
		// Set before the menu and tab bar are built, so frame() already returns this window while
		// they are built.
		m_frame = this;

		MainWindowMenu menu = new MainWindowMenu(this);
		m_tab_bar = new TabBar(menu);
		setJMenuBar(menu);
		add(m_tab_bar);

		// Closing the window asks, as Exit does, whether to save the project.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		setSize(1200, 800);
		// null centres the window on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public static JFrame frame()
	{
		return m_frame;
	}

	/** Closes every tab and exits, unless the user keeps a tab open.
	*/
	void exit()
	{
		if (m_tab_bar.closeAll(false)) {
			dispose();
			System.exit(0);
		}
	}
}
