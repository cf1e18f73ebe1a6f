package ui;

import core.DataImage;
import core.DataParameters;

import java.awt.Component;
import java.io.File;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each tab's header component is the AbstractTab, which tabAt and the lookups read, and its
 * content is a separate widget. At most one ThumbnailView is expected.
 */
public class TabBar extends JTabbedPane implements ChangeListener {
	private ChangeListener menu;

	/**
	 * Shared divider position, applied to every PickingView when it is selected.
	 */
	public static int tab_divider_location;

	public TabBar(ChangeListener menu)
	{
		addChangeListener(this);
		this.menu = menu;
		setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	/** Add a new thumbnail tab, loaded from the project in data.
	*/
	public boolean setThumbnailTab(boolean load)
	{
		ThumbnailView tab = null;

		if (containsThumbnailView()) {
			if (FilamentSensor.DEBUG) {
				System.out.println("There is already a ThumbnailView");
			}
			// NO continues without saving; closing the dialog counts as cancel; YES saves and asks
			// again if saving fails.
			switch (JOptionPane.showOptionDialog(
			    MainWindow.frame(),
			    "If you open a new project, the current project will be closed. Save current project?",
			    "Save current project?",
			    JOptionPane.YES_NO_CANCEL_OPTION,
			    JOptionPane.WARNING_MESSAGE, null, null, null))
			{
				case JOptionPane.NO_OPTION:
					// Nothing to do.
					break;

				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION:
					return false;

				case JOptionPane.YES_OPTION:
					// Save current project.
					if (!saveProject()) {
						if (JOptionPane.showOptionDialog(
						    MainWindow.frame(),
						    "Saving failed! Open new project anyway?",
						    "Discard unsaved changes?",
						    JOptionPane.YES_NO_OPTION,
						    JOptionPane.ERROR_MESSAGE, null, null, null) != JOptionPane.YES_OPTION)
						{
							return false;
						}
					}
			}
		}

		// The project is loaded before anything is closed, so a cancelled or invalid load leaves
		// the open tabs untouched.
		IOProjectData data = new IOProjectData(load);
		if (!data.valid()) {
			return false;
		}

		// Set a unique tab title.
		String title  = data.getName();
		String unique = makeUnique(title);

		// Quiet because the save question was already answered above. This also closes picking
		// tabs without asking.
		closeAll(true);
		tab = new ThumbnailView(this, data);
		// The unique title lets indexOfTab find exactly the new tab; the tooltip keeps the plain
		// title.
		addTab(unique, null, null, title);
		int i = indexOfTab(unique);
		setTabComponentAt(i, tab);
		setComponentAt(i, tab.scroller);
		setToolTipTextAt(i, title);
		setSelectedIndex(i);
		if (FilamentSensor.DEBUG) {
			System.out.println("New thumbnail tab created");
		}

		return true;
	}

	/** Add a new picking tab, loaded from <data_file>, or from <image_file> if there is no data file.
	*/
	public boolean newPickingView(File image_file, File data_file, String image_path,
				      DataParameters default_params, boolean force_defaults)
	{
		DataImage data = null;
		String name = "";
		String path = "";
		IOImageData xml_file = null;

		// Without a data file, the image is opened with default parameters. Otherwise the XML file
		// is read, and a null name or null data means it could not be used.
		if (data_file == null) {
			data = new DataImage(image_file, default_params);
			name = image_file.getName();
			path = image_file.getPath();
		} else {
			xml_file = new IOImageData(data_file);
			if (FilamentSensor.DEBUG) {
				System.out.println("New file from " + data_file.getName());
			}
			name = xml_file.getName();
			path = xml_file.getPath();
			if (name == null) {
				return false;
			}
			data = xml_file.read(image_path, default_params, force_defaults);
			if (FilamentSensor.DEBUG) {
				System.out.println("New DataImage created from" + data_file);
			}

			if (data == null) {
				if (FilamentSensor.DEBUG) {
					System.err.println("FilamentSensor TabBar.newPickingView: Failed to parse file '" + name +
						"'.\nfile: " + xml_file + "\ndata: " + data);
				}
				return false;
			}
		}


		// Set a unique tab title.
		String title  = PickingView.stripExtension(name);
		String unique = makeUnique(title);
		PickingView tab = new PickingView(this, unique);
		tab.setData(data);

		addTab(unique, null, null, title);
		int i = indexOfTab(unique);
		setTabComponentAt(i, tab);
		setComponentAt(i, tab.m_picking_main_widget);
		tab.showImage();
		setToolTipTextAt(i, path);
		setSelectedIndex(i);
		// The CSV menu item is enabled once any picking tab exists.
		MainWindowMenu.f_csv.setEnabled(true);
		if (FilamentSensor.DEBUG) {
			System.out.println("New picking tab created:\n\tTitle: \"" + unique + "\"\n\tIndex: " +
				i + ", " + indexOfTabComponent(tab));
		}
		return true;
	}

	/** Set the title of <tab> to <title>.
	*/
	public String setTitle(AbstractTab tab, String title)
	{
		int i = indexOfTabComponent(tab);
		if (i < 0) {
			System.err.println("FilamentSensor TabBar.setTitle: Tab not registered in tab bar!");
			return title;
		}
		// Returning early avoids makeUnique finding this tab's own title and renaming it to "title
		// (1)".
		if (Objects.equals(title, getTitleAt(i))) {
			return title;
		}

		String unique = makeUnique(title);

		setTitleAt(i, unique);

		return unique;
	}

	/** Set the tooltip of <tab> to <tooltip>.
	*/
	public void setTooltip(AbstractTab tab, String tooltip)
	{
		// The tab must be registered in this bar; otherwise the index is -1.
		setToolTipTextAt(indexOfTabComponent(tab), tooltip);
	}

	/** Get the AbstractTab stored at index <index>.
	*/
	private AbstractTab tabAt(int index)
	{
		// -1 means no tab is selected. Components that are neither view type also give null.
		if (index < 0) {
			if (FilamentSensor.DEBUG) {
				System.err.println("FilamentSensor TabBar.tabAt: Tab index is " + index);
			}
			return null;
		}

		Component tab = getTabComponentAt(index);

		if (tab == null) {
			if (FilamentSensor.DEBUG) {
				System.err.println("FilamentSensor TabBar.tabAt: Tab at index " + index + " is null.");
			}
			return null;
		}

		if (tab instanceof PickingView) {
			return (PickingView)tab;
		} else if (tab instanceof ThumbnailView) {
			return (ThumbnailView)tab;
		}

		return null;
	}

	/** Returns the PickingView in the current tab.
	*/
	public PickingView getCurrentTab()
	{
		// Null when the selected tab is the thumbnail view or nothing is selected.
		if (!(tabAt(getSelectedIndex()) instanceof PickingView)) {
			return null;
		}

		return (PickingView)tabAt(getSelectedIndex());
	}

	/** Checks if there is already a ThumbnailView open.
	 @return True if a thumbnail tab was found, else false.
	*/
	private boolean containsThumbnailView()
	{
		for (int i = 0; i < getTabCount(); i++) {
			Component tab = getTabComponentAt(i);
			if (tab instanceof ThumbnailView && tab != null) {
				if (FilamentSensor.DEBUG) {
					System.out.println("ThumbnailView found at index: " + i);
				}
				return true;
			}
		}
		return false;
	}

	/** Calls the current PickingView's importCSV Method;
	*/
	public boolean importCSV()
	{
		PickingView tab = getCurrentTab();
		if (tab == null) { return false; }
		return tab.importCSV();
	}

	/** Calls the ThumbnailView's saveData Method;
	*/
	public boolean saveProject()
	{
		for (int i = 0; i < getTabCount(); i++) {
			Component tab = getTabComponentAt(i);
			if (tab instanceof ThumbnailView && tab != null) {
				return ((ThumbnailView)tab).saveData();
			}
		}
		return false;
	}

	/** Find the ThumbnailView if this exists.
	 @return ThumbnailView or null if none was found.
	*/
	public ThumbnailView getThumbnailView()
	{
		for (int i = 0; i < getTabCount(); i++) {
			Component tab = getTabComponentAt(i);
			if (tab instanceof ThumbnailView && tab != null) {
				return (ThumbnailView)tab;
			}
		}
		return null;
	}

	/** Checks if a tab with title <title> already exists and if needed,
	 *    returns a title+" (x)" that is available.
	*/
	private String makeUnique(String title)
	{
		int i = 0;
		String unique = title;

		// Example: with "img" and "img (1)" taken, this returns "img (2)". Only titles are
		// compared.
		while (indexOfTab(unique) != -1) {
			i++;
			unique = title + " (" + i + ")";
		}

		return unique;
	}

	/** Close a tab.
	 @param index The index of the tab to close.
	 @param quiet If true, do not ask the user if he wants to save data first.
	 @return True if the tab was successfully closed.
	*/
	public boolean closeTab(int index, boolean quiet)
	{
		if (FilamentSensor.DEBUG) {
			System.out.println("Trying to close tab with index: " + index);
		}

		AbstractTab tab = tabAt(index);
		if (tab == null) {
			System.err.println("FilamentSensor TabBar.closeTab: The tab is null.");
			return false;
		}

		if (!quiet && !tab.readyToClose()) {
			return false;
		}

		// Checks that the header at index maps back to the same index before removing it.
		if (indexOfTabComponent(tabAt(index)) != index) {
			System.err.println("FilamentSensor TabBar.closeTab: tab-index mismatch!\nlist: " + index + "\npane: " + indexOfTabComponent(tabAt(index)) + "\n");
			return false;
		}

		remove(index);
		return true;
	}

	/** Close the current tab.
	 @param quiet If true, do not ask the user if he wants to save data first.
	 @return True if the tab was successfully closed.
	*/
	public boolean closeCurrentTab(boolean quiet)
	{
		return closeTab(getSelectedIndex(), quiet);
	}

	/** Close all open tabs.
	 @param quiet If true, do not ask the user if he wants to save data first.
	 @return True if all tabs were successfully closed.
	*/
	public boolean closeAll(boolean quiet)
	{
		// JTabbedPane selects another tab after a removal, so this ends when none remain. The
		// first refused close stops it and leaves the rest open.
		while (getTabCount() > 0) {
			if (!closeTab(getSelectedIndex(), quiet)) {
				return false;
			}
		}
		return true;
	}

	public void updateMenu(ChangeEvent e)
	{
		menu.stateChanged(e);
	}

	public void stateChanged(ChangeEvent e)
	{
		// On selection change, tells the menu and applies the shared divider position to a picking
		// view.
		updateMenu(e);
		AbstractTab tab = tabAt(getSelectedIndex());
		if (tab == null) {
			return;
		}

		if (tab instanceof PickingView) {
			((PickingView)tab).m_picking_main_widget.setDividerLocation(tab_divider_location);
		}
	}
}
