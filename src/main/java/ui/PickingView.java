package ui;

import core.CellData;
import core.Const;
import core.DataImage;
import core.DataParameters;
import core.DataProject;
import core.Filament;
import core.FilamentChain;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Tab header for one image. Its m_picking_main_widget shows the image with its filament chains and
 * cell mask on one side, and the filament table, the cell's values and the evaluation setting on
 * the other.
 */
public class PickingView extends AbstractTab
implements ActionListener, PropertyChangeListener, TableModelListener {
	private static final Color	KEPT = Color.GREEN;
	private static final Color	REJECTED = Color.RED;
	/**
	 * An alpha of 64 out of 255 lets the image show through the mask.
	 */
	private static final Color	MASK = new Color(0, 128, 255, 64);

	public JSplitPane		m_picking_main_widget;
	private DataImage		m_data;
	private JComponent		m_image_view;
	private JScrollPane		m_image_scroller;
	private BufferedImage		m_mask_image;
	private TableModelFilaments	m_table_model;
	private JLabel			m_cell_values;
	private SlideSpinPane		m_grey_level;

	public PickingView(TabBar bar, String title)
	{
		super(new FlowLayout(FlowLayout.LEFT));

		m_tab_bar = bar;
		m_tab_title = title;
		addHeader(IconCollection.TABICON);
		// addHeader has created m_tab_label by this point.
		m_tab_label.setText(title);

		// The image side.
		m_image_view = new JComponent() {
			protected void paintComponent(Graphics g)
			{
				// Draws everything itself, so super.paintComponent is not called.
				paintImage((Graphics2D)g);
			}
		};
		m_image_scroller = new JScrollPane(m_image_view);
		m_image_scroller.getVerticalScrollBar().setUnitIncrement(Const.SCROLL);
		m_image_scroller.getHorizontalScrollBar().setUnitIncrement(Const.SCROLL);
		m_image_scroller.setPreferredSize(new Dimension(800, 600));

		// The side of the table, the cell's values and the setting.
		m_table_model = new TableModelFilaments();
		m_table_model.addTableModelListener(this);
		m_cell_values = new JLabel();
		m_cell_values.setBorder(BorderFactory.createTitledBorder("Cell"));
		m_grey_level = new SlideSpinPane("Cell grey level", 0, 0, 255, 1);
		m_grey_level.setTickSpacing(16, 64);
		// actionPerformed ignores the command and reads the slider's value.
		m_grey_level.addActionListener(this, "grey_level");

		JPanel values = new JPanel(new BorderLayout());
		values.add(m_cell_values, BorderLayout.CENTER);
		values.add(m_grey_level, BorderLayout.SOUTH);
		JPanel side = new JPanel(new BorderLayout());
		side.add(new JScrollPane(new JTable(m_table_model)), BorderLayout.CENTER);
		side.add(values, BorderLayout.SOUTH);

		m_picking_main_widget = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_image_scroller, side);
		// Every picking tab shows the divider where the user last put it; the first tab starts it
		// beside the image side's preferred width.
		if (TabBar.tab_divider_location <= 0) {
			TabBar.tab_divider_location = m_image_scroller.getPreferredSize().width;
		}
		m_picking_main_widget.setDividerLocation(TabBar.tab_divider_location);
		// Added after the first setDividerLocation, so that call does not overwrite the shared
		// location.
		m_picking_main_widget.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
	}

	/** Show the image data in this tab; the open project writes it on its next save.
	*/
	public void setData(DataImage data)
	{
		// Set before the table and the slider, since tableChanged and actionPerformed read m_data.
		m_data = data;
		m_table_model.setData(data);
		// If this fires actionPerformed, the value equals the stored one and the cell is not
		// evaluated again.
		m_grey_level.setValue(data.getParameter(DataParameters.Evaluation.cell_grey_level));
		DataProject.addProcessedImage(data);
	}

	/** Draw the image with its cell mask and chains again, and show the cell's values.
	*/
	public void showImage()
	{
		BufferedImage image = m_data.getImage();
		// The view is the image's size, so the scroll pane scrolls over all of it.
		m_image_view.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));

		// The mask is drawn as a translucent layer; cell data read from a file has none.
		boolean[][] mask = m_data.getMask();
		// Reset, so that a mask from earlier data is not drawn over cell data read from a file.
		m_mask_image = null;
		if (mask != null) {
			// The mask is indexed [x][y], so its length is the width. A new ARGB image is fully
			// transparent wherever no pixel is set.
			m_mask_image = new BufferedImage(mask.length, mask[0].length, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < mask.length; x++) {
				for (int y = 0; y < mask[0].length; y++) {
					if (mask[x][y]) {
						m_mask_image.setRGB(x, y, MASK.getRGB());
					}
				}
			}
		}
		// Makes the scroll pane pick up the new preferred size.
		m_image_view.revalidate();
		showChains();
	}

	/** Draw the chains again, and show the cell's values; the mask stays as it is.
	*/
	private void showChains()
	{
		// getCellData computes the order parameter again if the chains have changed since the last
		// call.
		CellData cell = m_data.getCellData();
		m_cell_values.setText(String.format("<html>Centre: (%d, %d)<br>Area: %d px<br>" +
			"Orientation: %.3f°<br>Aspect ratio: %.3f<br>Order parameter: %.3f</html>",
			cell.getCenter().x, cell.getCenter().y, cell.getArea(),
			cell.getOrientation() / Const.MF, cell.getAspectRatio() / Const.MF,
			cell.getOrderParameter() / Const.MF));
		m_image_view.repaint();
	}

	private void paintImage(Graphics2D g)
	{
		g.drawImage(m_data.getImage(), 0, 0, null);
		// Drawn after the image and before the chains, so the chains stay on top.
		g.drawImage(m_mask_image, 0, 0, null);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < m_data.countChains(); i++) {
			FilamentChain chain = m_data.getFilamentChain(i);
			// Lines run through the pixels' centres.
			Path2D.Double path = new Path2D.Double();
			for (Point p : chain.getPoints()) {
				// A chain with a single point gets only a moveTo and draws nothing.
				if (path.getCurrentPoint() == null) {
					// For example, pixel (3, 4) is drawn at (3.5, 4.5).
					path.moveTo(p.x + 0.5, p.y + 0.5);
				} else {
					path.lineTo(p.x + 0.5, p.y + 0.5);
				}
			}
			g.setColor(chain.getKeep() ? KEPT : REJECTED);
			// The width is fixed-point and is converted to pixels for the stroke.
			g.setStroke(new BasicStroke((float)(chain.getWidth() / Const.MF)));
			g.draw(path);
		}
	}

	/** Import filaments from a CSV file, a line each: start_x,start_y,end_x,end_y,width[,keep].
	 Coordinates and width are in pixels, keep is yes or no, yes if left out. A header and
	 malformed lines are skipped.
	 @return true if any filament was added.
	*/
	public boolean importCSV()
	{
		File file = Dialogs.load(false, "Import CSV file");
		if (file == null) {
			return false;
		}

		List<Filament> filaments = new ArrayList<Filament>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// For example, "10,20,13,16,2.5,no" gives a filament from (10, 20) to (13, 16), of
				// width Math.round(2.5 * Const.MF), that is not kept.
				String[] values = line.split(",");
				try {
					// Lines with any other number of fields are skipped silently; a header of five
					// or six fields fails to parse and is skipped as well.
					if (values.length == 5 || values.length == 6) {
						filaments.add(new Filament(
							new Point(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim())),
							new Point(Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim())),
							Math.round(Const.MF * Double.parseDouble(values[4].trim())),
							values.length == 5 || !values[5].trim().equals("no")));
					}
				} catch (NumberFormatException e) {
					if (FilamentSensor.DEBUG) {
						System.out.println("Skipping CSV line '" + line + "'");
					}
				}
			}
		} catch (IOException e) {
			System.out.println("Could not read '" + file + "': " + e.getMessage());
			// A read error drops every filament read so far.
			return false;
		}

		if (filaments.isEmpty()) {
			return false;
		}
		m_data.addFilaments(filaments);
		// This reaches tableChanged, which marks the image for saving and redraws the chains.
		m_table_model.fireTableDataChanged();
		return true;
	}

	/** A new grey level evaluates the cell again.
	*/
	public void actionPerformed(ActionEvent e)
	{
		int value = m_grey_level.getValue();
		// An unchanged value does nothing, so the cell is not evaluated again.
		if (value != m_data.getParameter(DataParameters.Evaluation.cell_grey_level)) {
			m_data.setParameter(DataParameters.Evaluation.cell_grey_level, value);
			DataProject.addProcessedImage(m_data);
			// showImage, not showChains, since a new grey level gives a new mask.
			showImage();
		}
	}

	/** An edit in the table, or imported filaments. The changed data is written on the
	 project's next save, also after an earlier save.
	*/
	public void tableChanged(TableModelEvent e)
	{
		DataProject.addProcessedImage(m_data);
		showChains();
	}

	/** Keep the divider where the user moved it, for every picking tab.
	*/
	public void propertyChange(PropertyChangeEvent e)
	{
		// A hidden tab's layout does not count.
		if (m_picking_main_widget.isShowing()) {
			TabBar.tab_divider_location = m_picking_main_widget.getDividerLocation();
		}
	}

	@Override
	public boolean readyToClose()
	{
		// The data stays with the project until the project is saved, so there is nothing to ask.
		return true;
	}

	/** Strip the extension from a file name, e.g. "cell.01" from "cell.01.tif".
	*/
	public static String stripExtension(String name)
	{
		int dot = name.lastIndexOf('.');
		// dot > 0 leaves a name that starts with its only dot unchanged: ".tif" stays ".tif".
		return (dot > 0) ? name.substring(0, dot) : name;
	}
}
