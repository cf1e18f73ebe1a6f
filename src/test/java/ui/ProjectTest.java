/*
 * Tests projects through the running program: building one from an image folder, pairing data
 * files with images, finding an image that a data file misplaces, saving and reopening with the
 * default settings, and cases that must open no tab or keep one. Gui.run answers dialogs in the
 * order they appear, so each list of answers is the exact dialog sequence an action must open.
 * setUp fills a fresh image folder before each test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.DataImage;
import core.DataParameters;
import core.DataProject;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TabBar bar;
	private File images;

	@Before
	public void setUp() throws Exception
	{
		bar = Gui.start();
		// A name that UTF-8 and the tests' platform charset write differently.
		images = tmp.newFolder("imagés");
		Gui.image(new File(images, "a.png"));
		Gui.image(new File(images, "b.jpg"));
		// A text file that is not an image, so it must get no thumbnail.
		new File(images, "notes.txt").createNewFile();
	}

	private boolean newProject() throws Exception
	{
		// setThumbnailTab(false) builds a new project: the chooser gets the image folder and the
		// following question gets No; other tests answer Yes and then choose a data folder.
		return Gui.run(() -> bar.setThumbnailTab(false),
			Gui.choose(images), Gui.option(JOptionPane.NO_OPTION));
	}

	@Test
	public void newProjectShowsAThumbnailPerImage() throws Exception
	{
		assertTrue(newProject());
		assertEquals(1, bar.getTabCount());
		// Two thumbnails, one per image; notes.txt is left out.
		assertEquals(2, ((JPanel)bar.getThumbnailView().scroller.getViewport().getView()).getComponentCount());

		// Import CSV follows the selected tab.
		assertFalse(MainWindowMenu.f_csv.isEnabled());
		assertTrue(Gui.open(bar, "a.png"));
		// With no data file, the picking tab is titled after the image name without its extension.
		assertEquals("a", bar.getTitleAt(1));
		assertTrue(MainWindowMenu.f_csv.isEnabled());
		Gui.run(() -> { bar.setSelectedIndex(0); return null; });
		assertFalse(MainWindowMenu.f_csv.isEnabled());
	}

	@Test
	public void newProjectPairsTheDataFilesWithTheirImages() throws Exception
	{
		File data = tmp.newFolder("data");
		File a = new File(images, "a.png"), b = new File(images, "b.jpg");
		new IOImageData(new File(data, "a.xml")).writeImageDataFile(new DataImage(a, new DataParameters()));
		// A data file that names no image asks for one.
		Files.writeString(new File(data, "other.xml").toPath(), "<FilamentSensorImageDataFile/>");

		// Dialogs in order: image folder, Yes to using data files, the data folder, then a chooser
		// asking for other.xml's image, answered with b.jpg.
		IOProjectData project = Gui.run(() -> new IOProjectData(false), Gui.choose(images),
			Gui.option(JOptionPane.YES_OPTION), Gui.choose(data), Gui.choose(b));
		assertTrue(project.valid());
		assertEquals(2, project.getLength());
		assertEquals(new File(data, "a.xml"), project.getDataForImage(a));
		assertEquals(new File(data, "other.xml"), project.getDataForImage(b));
	}

	@Test
	public void anImageThatItsDataFileMisplacesIsFoundInTheImageFolder() throws Exception
	{
		File data = tmp.newFolder("data");
		// The file names a.png in a folder that does not exist, and it holds one chain and grey
		// level 99.
		Files.writeString(new File(data, "a_png.xml").toPath(), "<FilamentSensorImageDataFile>"
			+ "<img_file name='a.png' path='/old/place'/><evaluation_settings cell_grey_level='99'/><filament_chains>"
			+ "<chain length='30000000' width='1000000' keep='yes'><point x='0' y='0'/><point x='30' y='0'/></chain>"
			+ "</filament_chains></FilamentSensorImageDataFile>");
		// The chooser for the misplaced image is answered with a.png during pairing.
		assertTrue(Gui.run(() -> bar.setThumbnailTab(false), Gui.choose(images),
			Gui.option(JOptionPane.YES_OPTION), Gui.choose(data), Gui.choose(new File(images, "a.png"))));
		// It opens without asking, whatever the working folder.
		assertTrue(Gui.open(bar, "a.png"));
		assertEquals("a_png", bar.getTitleAt(1));
		// The tab shows the file's single chain and its grey level 99, so the data file was paired
		// and read.
		assertEquals(1, Gui.find(bar.getCurrentTab().m_picking_main_widget, JTable.class).getRowCount());
		assertEquals(99, Gui.find(bar.getCurrentTab().m_picking_main_widget, SlideSpinPane.class).getValue());
	}

	@Test
	public void saveThenOpenGivesTheSamePairsAndSettings() throws Exception
	{
		assertTrue(newProject());
		assertTrue(Gui.open(bar, "a.png"));
		// Sets the default grey level to 77 before saving, so the project file records it.
		DataProject.getDefaultParameters().setParameter(DataParameters.Evaluation.cell_grey_level, 77);

		File folder = tmp.newFolder("project");
		File project = new File(folder, "run.xml");
		assertTrue(Gui.run(() -> bar.saveProject(), Gui.choose(project)));
		// The image opened in a picking tab is written beside the project file, and both saves
		// are recorded.
		assertTrue(new File(folder, "a_png.xml").exists());
		// Gui.start set user.home to a temporary folder, so this database holds only this test
		// run's saves; the field before each path is 1 for the data file and 0 for the project.
		String database = Files.readString(new File(System.getProperty("user.home"), ".filamentsensor/database.txt").toPath());
		assertTrue(database.contains("\t1\t" + new File(folder, "a_png.xml")));
		assertTrue(database.contains("\t0\t" + project));
		// Closing the name collision warning chooses another name.
		assertFalse(Gui.run(() -> bar.saveProject(), Gui.choose(project), Gui.CLOSE, Gui.CLOSE));

		// A data file in the folder that the project does not list is paired too.
		new IOImageData(new File(folder, "extra.xml")).writeImageDataFile(
			new DataImage(Gui.image(new File(images, "c.png")), new DataParameters()));

		// Changing the default to 5 before reopening shows that the project's saved 77 is
		// restored.
		DataProject.getDefaultParameters().setParameter(DataParameters.Evaluation.cell_grey_level, 5);
		// setThumbnailTab(true) opens a project: No to the first question, then the project file
		// in the chooser.
		assertTrue(Gui.run(() -> bar.setThumbnailTab(true), Gui.option(JOptionPane.NO_OPTION), Gui.choose(project)));
		assertEquals(1, bar.getTabCount());
		assertEquals("run", bar.getTitleAt(0));
		assertEquals(77, DataProject.getDefaultParameters().getParameter(DataParameters.Evaluation.cell_grey_level));
		assertFalse(DataProject.getForce());
		// Each picking tab is titled after the data file it was read from.
		assertTrue(Gui.open(bar, "a.png"));
		assertTrue(Gui.open(bar, "b.jpg"));
		assertTrue(Gui.open(bar, "c.png"));
		// a.png has its saved data file, b.jpg has none and takes its image name, and c.png is
		// paired with extra.xml, which the project did not list.
		assertEquals("a_png", bar.getTitleAt(1));
		assertEquals("b", bar.getTitleAt(2));
		assertEquals("extra", bar.getTitleAt(3));
	}

	@Test
	public void harmlessMistakesOpenNoTab() throws Exception
	{
		// An empty folder holds no images, so no tab opens and only the chooser appears.
		assertFalse(Gui.run(() -> bar.setThumbnailTab(false), Gui.choose(tmp.newFolder("empty"))));
		File other = tmp.newFile("other.xml");
		Files.writeString(other.toPath(), "<SomethingElse/>");
		// An XML file with an unknown root element is not read as a project.
		assertFalse(Gui.run(() -> bar.setThumbnailTab(true), Gui.choose(other)));
		assertEquals(0, bar.getTabCount());
	}

	@Test
	public void closingTheSaveQuestionKeepsTheTab() throws Exception
	{
		assertTrue(newProject());
		// Closing the save question with its window button, or answering Cancel, keeps the tab; No
		// closes it without saving, and with no tab left the call opens no dialog and returns
		// false.
		assertFalse(Gui.run(() -> bar.closeCurrentTab(false), Gui.CLOSE));
		assertFalse(Gui.run(() -> bar.closeCurrentTab(false), Gui.option(JOptionPane.CANCEL_OPTION)));
		assertEquals(1, bar.getTabCount());
		assertTrue(Gui.run(() -> bar.closeCurrentTab(false), Gui.option(JOptionPane.NO_OPTION)));
		assertEquals(0, bar.getTabCount());
		assertFalse(Gui.run(() -> bar.closeCurrentTab(false)));
	}
}
