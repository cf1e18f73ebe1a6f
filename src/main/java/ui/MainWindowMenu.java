package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The menu bar. TabBar hands it each change of the selected tab.
 */
public class MainWindowMenu extends JMenuBar
implements ActionListener, ChangeListener {
	// Import CSV works on the selected picking tab, so it is enabled only while one is selected.
	static JMenuItem f_csv;
	private MainWindow m_window;

	public MainWindowMenu(MainWindow window)
	{
		m_window = window;

		JMenu file = new JMenu("File");
		add(file);
		addItem(file, "New project");
		addItem(file, "Open project");
		addItem(file, "Save project");
		file.addSeparator();
		f_csv = addItem(file, "Import CSV");
		// Disabled until TabBar reports a selected tab through stateChanged.
		f_csv.setEnabled(false);
		file.addSeparator();
		addItem(file, "Close tab");
		addItem(file, "Exit");
	}

	private JMenuItem addItem(JMenu menu, String text)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	public void actionPerformed(ActionEvent e)
	{
		TabBar tab_bar = m_window.m_tab_bar;

		// The action command of a menu item is its text.
		switch (e.getActionCommand()) {
			// Each case must match its item's text exactly; otherwise a click does nothing.
			case "New project":
				tab_bar.setThumbnailTab(false);
				break;
			case "Open project":
				tab_bar.setThumbnailTab(true);
				break;
			case "Save project":
				if (!tab_bar.saveProject()) {
					JOptionPane.showMessageDialog(MainWindow.frame(), "The project was not saved.",
						"Save project", JOptionPane.WARNING_MESSAGE);
				}
				break;
			case "Import CSV":
				tab_bar.importCSV();
				break;
			case "Close tab":
				tab_bar.closeCurrentTab(false);
				break;
			case "Exit":
				m_window.exit();
				break;
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// The event source must be the TabBar, or the cast throws ClassCastException.
		f_csv.setEnabled(((TabBar)e.getSource()).getCurrentTab() != null);
	}
}
