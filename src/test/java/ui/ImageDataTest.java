/*
 * Tests reading and writing image data files: a round trip of chains, settings and cell data;
 * FilPicker files with a malformed filament; the older root element and the force flag; asking the
 * user for a missing image; and table edits that must reach the written file. Files are built from
 * inline XML in a temporary folder, and images are plain black PNGs written beside them.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import core.CellData;
import core.DataImage;
import core.DataParameters;
import core.Filament;
import core.FilamentChain;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageDataTest
{
	/**
	 * The evaluation setting used throughout to tell a file's value from the defaults' value.
	 */
	private static final DataParameters.Any GREY = DataParameters.Evaluation.cell_grey_level;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DataImage read(File file, DataParameters defaults, boolean force)
	{
		// force decides whether the defaults override the settings stored in the file, as
		// theOldRootIsReadAndForceDefaultsWins shows.
		return new IOImageData(file).read(null, defaults, force);
	}

	private File write(String name, String xml) throws Exception
	{
		File file = new File(tmp.getRoot(), name);
		Files.writeString(file.toPath(), xml);
		return file;
	}

	@Test
	public void aWrittenDataFileReadsBackTheSame() throws Exception
	{
		DataImage data = new DataImage(Gui.image(tmp.newFile("a.png")), new DataParameters());
		data.addFilaments(Arrays.asList(
			new Filament(new Point(10, 10), new Point(40, 30), 2500000, true),
			new Filament(new Point(5, 50), new Point(70, 45), 1000000, false)));
		// A non-default grey level, so reading it back into fresh defaults proves the file's value
		// is used.
		data.setParameter(GREY, 99);
		File file = new File(tmp.newFolder("data"), "a_png.xml");
		new IOImageData(file).writeImageDataFile(data);

		DataImage back = read(file, new DataParameters(), false);
		// The image path, the setting, every chain's points, width and keep flag, and the cell
		// values must all survive the round trip.
		assertEquals(data.getFile(), back.getFile());
		assertEquals(99, back.getParameter(GREY));
		assertEquals(2, back.countChains());
		for (int i = 0; i < 2; i++) {
			FilamentChain chain = data.getFilamentChain(i), read = back.getFilamentChain(i);
			assertEquals(chain.getPoints(), read.getPoints());
			assertEquals(chain.getWidth(), read.getWidth());
			assertEquals(chain.getKeep(), read.getKeep());
		}
		CellData cell = data.getCellData(), read = back.getCellData();
		assertEquals(cell.getCenter(), read.getCenter());
		assertEquals(cell.getArea(), read.getArea());
		assertEquals(cell.getOrientation(), read.getOrientation());
		assertEquals(cell.getOrderParameter(), read.getOrderParameter());
	}

	@Test
	public void aFilPickerFileSkipsAMalformedFilament() throws Exception
	{
		Gui.image(tmp.newFile("a.png"));
		// Three filaments: the second has a non-numeric start_x and is dropped, leaving two
		// chains; width 2.5 is stored as 2500000 and keep='no' becomes false.
		DataImage data = read(write("picked.xml", "<FilPickerProject><img_file name='a.png' path='.'/><filaments>"
			+ "<f start_x='10' start_y='10' end_x='50' end_y='10' width='2.5' keep='yes'/>"
			+ "<f start_x='x' start_y='10' end_x='50' end_y='10' width='1' keep='yes'/>"
			+ "<f start_x='10' start_y='20' end_x='10' end_y='50' width='1' keep='no'/>"
			+ "</filaments></FilPickerProject>"), new DataParameters(), false);
		assertEquals(2, data.countChains());
		assertEquals(Arrays.asList(new Point(10, 10), new Point(50, 10)), data.getFilamentChain(0).getPoints());
		assertEquals(2500000, data.getFilamentChain(0).getWidth());
		assertFalse(data.getFilamentChain(1).getKeep());
		// It holds no cell data, so the cell is evaluated.
		assertNotNull(data.getCellData().getCenter());
		// A FilPicker file without a filaments element reads as zero chains rather than failing.
		assertEquals(0, read(write("none.xml", "<FilPickerProject><img_file name='a.png' path='.'/></FilPickerProject>"),
			new DataParameters(), false).countChains());
	}

	@Test
	public void theOldRootIsReadAndForceDefaultsWins() throws Exception
	{
		Gui.image(tmp.newFile("a.png"));
		// The second chain has no points and length 0 and is not counted, so only one chain is
		// read.
		File file = write("old.xml", "<FilTrackerImageDataFile><img_file name='a.png' path='.'/>"
			+ "<evaluation_settings cell_grey_level='99'/><filament_chains>"
			+ "<chain length='30000000' width='1000000' keep='yes'><point x='0' y='0'/><point x='30' y='0'/></chain>"
			+ "<chain length='0' width='1000000' keep='yes'/>"
			+ "</filament_chains></FilTrackerImageDataFile>");
		DataParameters defaults = new DataParameters();
		// The default 12 differs from the file's 99, so the result shows which one wins.
		defaults.setParameter(GREY, 12);

		DataImage data = read(file, defaults, false);
		assertEquals(1, data.countChains());
		assertEquals(99, data.getParameter(GREY));
		// With force set, the default 12 replaces the file's 99.
		assertEquals(12, read(file, defaults, true).getParameter(GREY));
		// The current root with no chain list also reads as empty.
		assertEquals(0, read(write("none.xml", "<FilamentSensorImageDataFile><img_file name='a.png' path='.'/>"
			+ "</FilamentSensorImageDataFile>"), defaults, false).countChains());
	}

	@Test
	public void aMissingImageIsAskedForAndItsFolderRemembered() throws Exception
	{
		// The program must be running, because reading this file opens dialogs.
		Gui.start();
		File image = Gui.image(new File(tmp.newFolder("elsewhere"), "a.png"));
		// The file names gone.png, which does not exist, so reading asks whether to look for it
		// (answered Yes) and then shows a chooser, answered with the image in another folder.
		File file = write("a_png.xml", "<FilamentSensorImageDataFile><img_file name='gone.png' path='.'/>"
			+ "<filament_chains/></FilamentSensorImageDataFile>");
		DataImage data = Gui.run(() -> read(file, new DataParameters(), false),
			Gui.option(JOptionPane.YES_OPTION), Gui.choose(image));
		assertEquals(image, data.getFile());
		// The chosen image's folder is stored in Config under LastFolders, Import.
		assertEquals(image.getParent(), Config.get("LastFolders", "Import"));
	}

	@Test
	public void tableEditsOfKeepAndWidthReachTheFile() throws Exception
	{
		DataImage data = new DataImage(Gui.image(tmp.newFile("a.png")), new DataParameters());
		data.addFilaments(Arrays.asList(new Filament(new Point(10, 10), new Point(40, 30), 1000000, true)));
		TableModelFilaments table = new TableModelFilaments();
		table.setData(data);
		// Column 0 is the keep flag and column 5 the width; 2.5 entered there is held as 2500000,
		// as the file read back shows.
		table.setValueAt(false, 0, 0);
		table.setValueAt(2.5, 0, 5);
		assertEquals(2.5, table.getValueAt(0, 5));

		File file = new File(tmp.getRoot(), "a_png.xml");
		new IOImageData(file).writeImageDataFile(data);
		FilamentChain chain = read(file, new DataParameters(), false).getFilamentChain(0);
		assertFalse(chain.getKeep());
		assertEquals(2500000, chain.getWidth());
	}
}
