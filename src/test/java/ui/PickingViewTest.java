/*
 * Tests picking tabs in the running program: a tab opened from an image and its data file shows
 * one row per chain, CSV import adds only well-formed lines, the split divider position carries
 * across picking tabs, and a SlideSpinPaneDouble slider at its ends reports the pane's bounds.
 * setUp writes an image and a data file with two crossing filaments before each test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.DataImage;
import core.DataParameters;
import core.Filament;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PickingViewTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TabBar bar;
	private File image;
	private File data;

	@Before
	public void setUp() throws Exception
	{
		// Gui.start closes every tab, so each test begins with an empty tab bar.
		bar = Gui.start();
		// The image name has two dots, to test that only the last extension is stripped.
		image = Gui.image(tmp.newFile("cell.01.png"));
		DataImage two = new DataImage(image, new DataParameters());
		two.addFilaments(Arrays.asList(new Filament(new Point(1, 1), new Point(9, 9), 1000000, true),
			new Filament(new Point(1, 9), new Point(9, 1), 1000000, true)));
		data = tmp.newFile("cell_01_png.xml");
		new IOImageData(data).writeImageDataFile(two);
	}

	private boolean open() throws Exception
	{
		// Opens the picking tab on the Swing thread and expects no dialog.
		return Gui.run(() -> bar.newPickingView(image, data, "", new DataParameters(), false));
	}

	private JTable table()
	{
		return Gui.find(bar.getCurrentTab().m_picking_main_widget, JTable.class);
	}

	@Test
	public void aPickingTabShowsTheTableRows() throws Exception
	{
		assertTrue(open());
		// The tab is titled after the data file without .xml, while stripExtension keeps "cell.01"
		// from "cell.01.png".
		assertEquals("cell_01_png", bar.getTitleAt(0));
		assertEquals(2, table().getRowCount());
		assertEquals("cell.01", PickingView.stripExtension(image.getName()));
	}

	@Test
	public void importCSVAddsTheGoodLines() throws Exception
	{
		assertTrue(open());
		File csv = tmp.newFile("f.csv");
		// After the header come a line without a keep column, a line with a non-numeric end_x and
		// a line with keep no; the first and third are added after the two existing rows, the
		// missing keep reading as true.
		Files.writeString(csv.toPath(), "start_x,start_y,end_x,end_y,width,keep\n"
			+ "10,10,40,10,1.5\n" + "1,2,x,4,1\n" + "5,5,5,40,2,no\n");
		assertTrue(Gui.run(() -> bar.importCSV(), Gui.choose(csv)));
		assertEquals(4, table().getRowCount());
		assertEquals(true, table().getValueAt(2, 0));
		assertEquals(1.5, table().getValueAt(2, 5));
		assertEquals(false, table().getValueAt(3, 0));

		// A file holding only a bad line adds nothing, and importCSV returns false.
		Files.writeString(csv.toPath(), "1,2,x,4,1\n");
		assertFalse(Gui.run(() -> bar.importCSV(), Gui.choose(csv)));
	}

	@Test
	public void theDividerStaysOpenAcrossTabs() throws Exception
	{
		assertTrue(open());
		assertTrue(open());
		// Switching away and back lets the second tab lay out before its divider is read.
		Gui.run(() -> { bar.setSelectedIndex(0); return null; });
		Gui.run(() -> { bar.setSelectedIndex(1); return null; });
		// It starts beside the image side's preferred width.
		JSplitPane split = bar.getCurrentTab().m_picking_main_widget;
		// The divider starts at the left component's preferred width.
		assertEquals(split.getLeftComponent().getPreferredSize().width, split.getDividerLocation());

		// Where the user moves it, the other picking tab shows it too.
		Gui.run(() -> { split.setDividerLocation(500); bar.setSelectedIndex(0); return null; });
		assertEquals(500, bar.getCurrentTab().m_picking_main_widget.getDividerLocation());
	}

	@Test
	public void aSliderEndBeyondTheBoundsGivesTheBound() throws Exception
	{
		// The test expects 0.5 and 2 as the pane's bounds; pushing the slider to its maximum or
		// minimum must give exactly those values.
		SlideSpinPaneDouble pane = new SlideSpinPaneDouble("Width", 1, 0.5, 2, 0.1, 0, 3);
		JSlider slider = Gui.find(pane, JSlider.class);
		slider.setValue(slider.getMaximum());
		assertEquals(2, pane.getValue(), 0);
		slider.setValue(slider.getMinimum());
		assertEquals(0.5, pane.getValue(), 0);
	}
}
