/*
 * Presents the filaments of one DataImage as table rows with keep flag, center, length, angle and
 * width columns, scaling stored numbers for display. Only the keep and width cells accept edits,
 * which are written back into the DataImage before the whole table is told to refresh.
 */
package ui;

import core.AbstractFilament;
import core.Const;
import core.DataImage;

import javax.swing.table.AbstractTableModel;

public class TableModelFilaments extends AbstractTableModel
{
	private static final String[] column_names = {
		"Keep", "Center X", "Center Y", "Length", "Angle", "Width"
	};
	private DataImage data;

	int scroll_min = Integer.MAX_VALUE;
	int scroll_max = 0;

	void setData (DataImage data)
	{
		this.data = data;
	}

	public int getColumnCount ()
	{
		return column_names.length;
	}

	public String getColumnName (int col)
	{
		return column_names[col];
	}

	public int getRowCount ()
	{
		// With no data set the table is empty, which also keeps getColumnClass from reading a row.
		return data == null ? 0 : data.countRows();
	}

	public Object getValueAt (int row, int col)
	{
		AbstractFilament fil = data.getEntryInRow(row);
		if (fil == null) {
			if (FilamentSensor.DEBUG) {
				System.out.println("Tried to access row=" + row);
			}
			return null;
		}

		switch (col) {
			case 0: return fil.getKeep();
			// A stored center x of 253 shows as 25.3.
			case 1: return fil.getCenter().x / 10.0;
			case 2: return fil.getCenter().y / 10.0;
			// Rounds to three decimals: a stored 12345678 gives round(12345.678) = 12346, shown as
			// 12.346.
			case 3: return Math.round(fil.getLength() / 1000.0) / 1000.0;
			case 4: return Math.round(fil.getOrientation() / 1000.0) / 1000.0;
			case 5: return Math.round(fil.getWidth() / 1000.0) / 1000.0;
		}
		if (FilamentSensor.DEBUG) {
			System.out.println("Tried to access col=" + col);
		}
		return null;
	}

	public Class<?> getColumnClass (int col)
	{
		if (getRowCount() == 0) {
			return Object.class;
		}
		// The type of row 0's value decides how the table renders and edits the whole column.
		return getValueAt(0, col).getClass();
	}

	public boolean isCellEditable (int row, int col)
	{
		AbstractFilament fil = data.getEntryInRow(row);
		if (fil == null) {
			if (FilamentSensor.DEBUG) {
				System.out.println("Checking row = " + row);
			}
			return false;
		}

		switch (col) {
			case 0:
			case 5:
				return true;
		}
		if (FilamentSensor.DEBUG) {
			System.out.println("Checking col = " + col);
		}
		return false;
	}

	public void setValueAt (Object value, int row, int col)
	{
		if (!isCellEditable(row, col)) {
			return;
		}
		switch (col) {
			case 0:
				if (value instanceof Boolean) {
					data.changeEntryInRow(row).setKeep((Boolean)value);
				}
				fireTableDataChanged ();
				return;
			case 5:
				if (value instanceof Double) {
					AbstractFilament before = data.getEntryInRow(row);
					// The filament is replaced through modifyAbstractFilament with an edited copy
					// rather than changed in place; the entered width is multiplied by Const.MF
					// back to the stored scale.
					AbstractFilament after  = (AbstractFilament)before.clone();
					after.setWidth((long)((Double)value * Const.MF));
					data.modifyAbstractFilament(before, after);
				}
				fireTableDataChanged ();
				return;
		}
		if (FilamentSensor.DEBUG) {
			System.out.println("Tried to access col=" + col);
		}
	}
}
