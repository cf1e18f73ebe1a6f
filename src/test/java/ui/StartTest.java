/*
 * Checks that starting the program shows its main window with a MainWindowMenu as its menu bar, no
 * tabs, and the CSV import item disabled.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theWindowShowsItsMenuAndNoTab() throws Exception
	{
		TabBar bar = Gui.start();
		assertTrue(MainWindow.frame().isShowing());
		assertTrue(MainWindow.frame().getJMenuBar() instanceof MainWindowMenu);
		assertEquals(0, bar.getTabCount());
		assertFalse(MainWindowMenu.f_csv.isEnabled());
	}
}
