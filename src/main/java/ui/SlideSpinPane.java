/*
 * Keeps a slider and a number spinner, shown side by side under a titled border, on the same
 * integer value. Each control's change event copies its value into the other, guarded by the
 * changing flag, then notifies the one registered action listener. The spinner holds the value
 * that getValue returns and the hard range; the slider may span a different soft range.
 */
package ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SlideSpinPane extends JPanel implements ChangeListener
{
	private JSlider          slider;
	private JSpinner         spinner;
	private String           event_command;
	private ActionListener   listener;
	/**
	 * Ignores the change event raised while one control is being set from the other, which would
	 * otherwise bounce straight back.
	 */
	private boolean          changing = false;
	private int              min;
	private int              max;

	// Constructor:
	public SlideSpinPane (String title,
	                      int initial,
	                      int min, int max,
	                      int step,
	                      int soft_min, int soft_max)
	{
		this.min = min;
		this.max = max;
		listener = null;
		setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
		setBorder (BorderFactory.createTitledBorder (title));

		slider = new JSlider (JSlider.HORIZONTAL, soft_min, soft_max, initial);
		slider.setPaintTicks (true);
		slider.setPaintLabels (true);
		slider.addChangeListener (this);

		SpinnerModel model = new SpinnerNumberModel (initial, min, max, step);
		spinner = new JSpinner (model);
		spinner.setMaximumSize (new Dimension (50, 28));
		spinner.addChangeListener (this);

		add (slider);
		add (Box.createHorizontalStrut (5));
		add (spinner);
	}

	// Simplified constructor for full range sliders:
	public SlideSpinPane (String title, int initial, int min, int max, int step)
	{
		this (title, initial, min, max, step, min, max);
	}

	public void setTickSpacing (int minor, int major)
	{
		slider.setMinorTickSpacing (minor);
		slider.setMajorTickSpacing (major);
	}

	/**
	 * A later call replaces the earlier listener and command.
	 */
	public void addActionListener (ActionListener l, String command)
	{
		listener = l;
		event_command = command;
	}

	public void setEnabled (boolean value)
	{
		slider.setEnabled (value);
		spinner.setEnabled (value);
	}

	public void stateChanged (ChangeEvent e)
	{
		if (changing)
			return;

		Object src = e.getSource();
		if (src == slider) {
			changing = true;
			// Clamped because the soft range may reach past min..max: a slider at 120 with max 100
			// sets the spinner to 100.
			spinner.setValue(Math.min(max, Math.max(min, slider.getValue())));
			changing = false;
		} else {
			changing = true;
			slider.setValue ((int)spinner.getValue());
			changing = false;
		}
		// During a slider drag the spinner follows live, but the listener is called only once the
		// drag ends.
		if (listener != null && !slider.getValueIsAdjusting()) {
			listener.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, event_command));
		}
	}

	public int getValue ()
	{
		return (int)spinner.getValue();
	}

	public void setValue (int value)
	{
		spinner.setValue(value);
	}
}
