/*
 * Double-valued form of the linked slider and spinner: the spinner holds the real value while the
 * integer slider counts in steps of step_factor. conv turns a value into a slider position, and
 * stateChanged multiplies a position back, with the changing flag keeping the two controls from
 * echoing each other. setTickSpacing builds the slider's value labels once and reuses them
 * afterwards.
 */
package ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SlideSpinPaneDouble extends JPanel implements ChangeListener
{
	private JSlider            slider;
	private JSpinner           spinner;
	private String             event_command;
	private ActionListener     listener;
	/**
	 * Value per slider position: the spinner step capped at 1.0, so a step of 5 still gives one
	 * position per unit.
	 */
	private double             step_factor;
	private double             min;
	private double             max;
	private boolean            changing = false;
	private Hashtable<Integer,JLabel> labels;

	// Constructor:
	public SlideSpinPaneDouble (String title,
	                            double initial,
	                            double min, double max,
	                            double step,
	                            double soft_min, double soft_max)
	{
		this.min = min;
		this.max = max;
		listener = null;
		setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
		setBorder (BorderFactory.createTitledBorder (title));

		step_factor = Math.min(step,1.0);

		// Positions follow from the step: with step 0.1, soft range 0..10 and initial 2.5, the
		// slider runs 0..100 and starts at 25.
		slider = new JSlider (JSlider.HORIZONTAL, conv(soft_min), conv(soft_max), conv(initial));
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
	public SlideSpinPaneDouble (String title, double initial, double min, double max, double step)
	{
		this(title, initial, min, max, step, min, max);
	}

	/**
	 * Rounds rather than truncates, so 0.3 / 0.1, which is slightly below 3 in floating point,
	 * still maps to position 3.
	 */
	private int conv (double value)
	{
		return (int)Math.round(value / step_factor);
	}

	private int conv (Object value)
	{
		return conv (((Number)value).doubleValue());
	}

	public void setTickSpacing (double minor, double major)
	{
		// The label table is built on the first call only, so a different major spacing later
		// changes the ticks but not the labels.
		if (labels == null) {
			labels = new Hashtable<Integer,JLabel>();
			// Label positions are in value units; the slider works in steps.
			for (double i = slider.getMinimum() * step_factor; i <= slider.getMaximum() * step_factor; i += major) {
				labels.put(conv(i), new JLabel(String.format("%3.1f", i)));
			}
		}
		// Kept at least 1, since a minor spacing under half a step would round to 0.
		slider.setMinorTickSpacing (Math.max(1, conv(minor)));
		slider.setMajorTickSpacing (conv(major));
		slider.setLabelTable(labels);
	}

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
			// Position back to value, e.g. 25 * 0.1 gives 2.5, clamped because the slider's soft
			// range may extend past min..max.
			spinner.setValue (Math.min(max, Math.max(min, slider.getValue() * step_factor)));
			changing = false;
		} else {
			changing = true;
			slider.setValue (conv(spinner.getValue()));
			changing = false;
		}
		if (listener != null && !slider.getValueIsAdjusting()) {
			listener.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, event_command));
		}
	}

	/**
	 * The cast holds because the model was built from a double initial value, so it holds Double
	 * values.
	 */
	public double getValue ()
	{
		return (double)spinner.getValue();
	}

	public void setValue (double value)
	{
		spinner.setValue(value);
	}
}
