/*
 * Presents a fixed array of values as a one-row Android cursor. The constructor checks that there
 * are as many names as values and that each value is null, String, Double, Long or Integer, then
 * attaches an empty CursorWindow. onMove fills that window with the row when the cursor moves to
 * position 0, so the values are written again on each move there.
 */
package com.galvavel.util;

import android.database.AbstractWindowedCursor;
import android.database.CursorWindow;

/**
 * <p>
 * A cursor holding exactly one row of values.
 * </p>
 * 
 */
public class SingleRowCursor extends  AbstractWindowedCursor {

	private String[] columnNames;
	private Object[] values;


	public SingleRowCursor(final String columnName, final Object value){
		this(new String[]{columnName}, new Object[]{value});
	}

	public SingleRowCursor(final String[] columnNames, final Object[] values){
		this.columnNames = columnNames;
		this.values = values;
		// Unequal lengths, and any other value type such as Float, are rejected before the window
		// is created.
		if (columnNames.length != values.length){
			throw new IllegalArgumentException("Column name length "+ columnNames.length  +" not the same as value length " + values.length);
		}
		for (int i=0; i<values.length; i++){
			Object value = values[i];
			boolean ok = false;
			if (value==null){
				ok=true;				
			} else if (value instanceof String
					|| value instanceof Double
					|| value instanceof Long
					|| value instanceof Integer){ 
				ok = true;
			}
			if (!ok){
				throw new IllegalArgumentException("Illegal type "+ value.getClass());
			}
		}

		// The window starts empty; onMove fills it when the cursor moves to the row.
		this.setWindow(new CursorWindow(true));
	}

	@Override
	public String[] getColumnNames() {
		return this.columnNames;
	}

	@Override
	public int getCount() {
		// With the count fixed at 1, only position 0 is valid, and moveToNext from there fails.
		return 1;
	}

	@Override
	public boolean onMove(final int oldPosition, final int newPosition) {
		// Any position other than 0 fails the move.
		if (newPosition==0){
			// fill the window with the single row
			CursorWindow window = this.getWindow();
			try {
				// The reference taken here is released in the finally block, which keeps the
				// window alive while it is written, whatever path is taken.
				window.acquireReference();
				window.clear();
				window.setNumColumns(columnNames.length);
				window.setStartPosition(0);
				if (window.allocRow()) {
					for (int i=0; i<this.values.length; i++){
						Object value = this.values[i];
						boolean ok = false;
						if (value==null){
							ok = window.putNull(0, i);
						}
						else if (value instanceof String){
							ok = window.putString((String)value, 0, i);
						} else if (value instanceof Double){
							ok = window.putDouble((Double)value, 0, i);
						} else if (value instanceof Long){
							ok = window.putLong((Long)value, 0, i);
						} else if (value instanceof Integer){
							// An Integer is stored as a long, so getInt and getLong both read the
							// same number.
							ok = window.putLong(Long.valueOf((Integer)value), 0, i);
						} 
						// If any put fails, the half-filled row is freed and the move fails.
						if (!ok){
							window.freeLastRow();
							return false;
						}
					}					
					return true;
				}
			} finally {
				window.releaseReference();
			}
		}
		return false;
	}


}
