/*
 * Shows a project's images as a grid of scaled thumbnails inside a tab and opens a picking view
 * when one is double-clicked. reset rebuilds the grid from the IOProjectData, putting each image's
 * path into its label's name; mouseClicked reads that name back and hands the image and its data
 * file to the TabBar. TabBar shows this component as the tab header and the public scroller as the
 * tab's content. Before the tab closes, readyToClose offers to save the project.
 */
package ui;

import core.Const;
import core.DataProject;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ThumbnailView extends AbstractTab
implements MouseListener {
	private IOProjectData	m_data;
	public JScrollPane	scroller;
	private JPanel		thumbnail_panel;

	public ThumbnailView(TabBar bar, IOProjectData data)
	{
		super(new FlowLayout(FlowLayout.LEFT));

		m_tab_bar = bar;
		addHeader(IconCollection.THUMBNAIL);

		// Create main view.
		thumbnail_panel = new JPanel(new GridLayout (0, 3, 10, 10));
		scroller = new JScrollPane(thumbnail_panel,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.getVerticalScrollBar().setUnitIncrement(Const.SCROLL);
		scroller.setPreferredSize(new Dimension(800, 600));
		add(scroller, 1);

		reset(data);
	}

	/** Set a new project.
	 @return always true.
	*/
	public boolean reset(IOProjectData data)
	{
		m_data = data;
		m_tab_title = m_data.getName();
		m_tab_label.setText(m_data.getName());

		thumbnail_panel.removeAll();
		File folder = m_data.getImagePath();
		// Each image is looked up by its file name inside the project's image folder, whatever
		// directory the stored file names; images that cannot be read get no label and are
		// skipped.
		for (int i = 0; i < m_data.getLength(); i++) {
			File file = m_data.getImageFile(i);
			String full_path = folder.getAbsolutePath() + File.separator + file.getName();
			ImageIcon icon = createIcon(new File(full_path));
			if (icon != null) {
				JLabel label = new JLabel(icon);
				label.setText(file.getName());
				// The folder plus name stored here is the path mouseClicked turns back into a
				// File.
				label.setName(folder + File.separator + file.getName());
				label.setHorizontalTextPosition(JLabel.CENTER);
				label.setVerticalTextPosition(JLabel.BOTTOM);
				label.addMouseListener(this);
				thumbnail_panel.add(label);
				thumbnail_panel.revalidate();
			}
		}

		return true;
	}

	public boolean saveData()
	{
		return m_data.saveProject();
	}

	/*========================================*/
	/*
	/* Helper functions.
	/*
	/*========================================*/
	/** Create a thumbnail image.
	*/
	private static BufferedImage getScaledImage(String file)
	{
		BufferedImage image = null;
		try {
			image = ImageIO.read(new File(file));
		} catch (IOException e) {
			System.out.println(e.getMessage());
			System.out.println("Not Created: " + file);
		}

		// ImageIO.read gives null for formats it has no reader for, and image stays null after an
		// IOException, so both cases end here.
		if (image == null) {
			System.out.println("Image created from " + file + " is null.");
			return null;
		}

		int width = Const.THUMBNAIL_WIDTH;
		// Height keeps the aspect ratio and is truncated: at a width of 200, a 1000x750 image
		// gives 150 and a 1000x333 image gives 66.
		int height = (int)((double)(image.getHeight() * width) / image.getWidth());

		BufferedImage thumbnail_image = getCompatibleImage(width, height);
		Graphics2D canvas = thumbnail_image.createGraphics();

		double xScale = (double)width / image.getWidth();
		double yScale = (double)height / image.getHeight();

		// Scaling by width over source width and height over source height fills the thumbnail
		// exactly.
		AffineTransform at = AffineTransform.getScaleInstance(xScale, yScale);
		canvas.drawRenderedImage(image, at);
		canvas.dispose();

		return thumbnail_image;
	}

	/** Creates a Hardware compatible BufferedImage.
	*/
	private static BufferedImage getCompatibleImage(int width, int height)
	{
		// An image in the default screen configuration's format can be drawn without conversion.
		return GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getDefaultScreenDevice()
			.getDefaultConfiguration()
			.createCompatibleImage(width, height);
	}

	/** Creates a thumbnail ImageIcon from an image file.
	*/
	private ImageIcon createIcon(File file)
	{
		BufferedImage image = getScaledImage(file.getAbsolutePath());
		if (image == null) {
			return null;
		}

		return new ImageIcon(image);
	}

	@Override
	public boolean readyToClose()
	{
		// A failed save keeps the tab open. Closing the dialog counts as cancel, as in
		// TabBar.setThumbnailTab.
		if (m_data != null) {
			// Asked only when project data is set; otherwise the tab closes straight away.
			switch (JOptionPane.showConfirmDialog(
				MainWindow.frame(),
				"Do you want to save your changes?",
				m_tab_title,
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, IconCollection.CLOSE16))
			{
				case JOptionPane.YES_OPTION:
					if (!saveData()) {
						return false;
					}
					break;

				case JOptionPane.NO_OPTION:
					break;

				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION:
					return false;
			}
		}
		return true;
	}

	/*========================================*/
	/*
	/* Mouse Listener
	/*
	/*========================================*/
	public void mouseClicked(MouseEvent e)
	{
		String name = e.getComponent().getName();

		// Single clicks and clicks on unnamed components only reach the debug output.
		if (e.getClickCount() == 2 && name != null) {
			if (FilamentSensor.DEBUG) {
				System.out.println("Label " + name + " was double clicked. Opening PickingView.");
			}
			File image_file = new File(name);
			// When the image has no data file this is null, and newPickingView then builds the
			// picking data from the image with the default parameters.
			File data_file = m_data.getDataForImage(image_file);
			if (!m_data.contains(image_file)) {
				System.out.println("File not contained in project data: " + name);
			} else {
				// The image folder's path, where an image that its data file misplaces is looked for.
				m_tab_bar.newPickingView(image_file, data_file, m_data.getImagePath().getPath(),
							 DataProject.getDefaultParameters(), DataProject.getForce());
			}

		} else if (FilamentSensor.DEBUG) {
			System.out.println("Name of clicked label: " + name);
		}

	}
	/**
	 * The remaining MouseListener methods are required by the interface and left empty.
	 */
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
