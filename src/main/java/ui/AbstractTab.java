package ui;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The header of a tab in the TabBar: an icon and the title label. The tab's content is a separate
 * widget.
 */
public abstract class AbstractTab extends JPanel
{
	protected TabBar	m_tab_bar;
	/**
	 * Null until addHeader creates it, so subclasses call addHeader before setting the title.
	 */
	protected JLabel	m_tab_label;
	protected String	m_tab_title;

	public AbstractTab(LayoutManager layout)
	{
		super(layout);
	}

	/** Add the tab icon and the title label.
	*/
	protected void addHeader(ImageIcon icon)
	{
		// Add tab icon.
		add(new JLabel(icon));

		// Add label.
		m_tab_label = new JLabel();
		m_tab_label.setBorder(BorderFactory.createEmptyBorder(1, 5, 0, 5));
		add(m_tab_label);

		// Make the JTabbedPane more compact.
		setBorder(BorderFactory.createEmptyBorder(3, 3, 0, -1));
		// Not opaque, so the tabbed pane's own tab background shows behind the icon and the label.
		setOpaque(false);
	}

	/** Called before the tab is closed, unless quietly.
	 @return false to keep the tab open.
	*/
	public abstract boolean readyToClose();
}
