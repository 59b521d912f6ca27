package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Placeholder for all sizes of a column. (alignment, resizablity and width)
 * 
 */
public final class ColumnSizing {
	/**
	 * Defaults: left-aligned, resizable, 100 wide, not moveable.
	 */
	private int alignment= SWT.LEFT;
	private boolean isResizable= true;
	/**
	 * ColumnData treats -1 as "create no SWT column".
	 */
	private int width= 100;
	private boolean isMoveable= false;
	
	/**
	 * 
	 * @return the alignment. One of SWT.LEFT, SWT.RIGHT, SWT.CENTER
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * 
	 * @return if the colum is resizable
	 */
	public boolean isResizable() {
		return isResizable;
	}

	/**
	 * 
	 * @return the width of the column
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * sets the alignment. 
	 * @param alignment one of SWT.LEFT, SWT.RIGHT,  SWT.CENTER
	 */
	public ColumnSizing setAlignment(int alignment) {
		this.alignment = alignment;
		return this;
	}

	/**
	 * sets the resizablity of the column
	 * @param isResizable resizable
	 */
	public ColumnSizing setResizable(boolean isResizable) {
		this.isResizable = isResizable;
		return this;
	}

	/**
	 * sets the initial width of the column
	 * @param width the width of the column
	 */
	public ColumnSizing setWidth(int width) {
		// Not range-checked.
		this.width = width;
		return this;
	}

	/**
	 * propagates all the sizing to the column
	 * @param column the column to set the sizings
	 */
	public void applyTo(TableColumn column) {
		column.setAlignment(alignment);
		column.setResizable(isResizable);
		column.setWidth(width);
		column.setMoveable(isMoveable);
	}

	/**
	 * 
	 * @return the moveability of the column
	 */
	public boolean isMoveable() {
		return isMoveable;
	}

	/**
	 * Set the moveability of the column.
	 * 
	 * @param moveable
	 * @return this sizing
	 */
	public ColumnSizing setMoveable(boolean moveable) {
		isMoveable = moveable;
		return this;
	}
	
	public ColumnSizing copy() {
		// Returns an independent instance, so changing the copy leaves this sizing as it is.
		return new ColumnSizing().setAlignment(alignment).setMoveable(isMoveable).setResizable(isResizable).setWidth(width);
	}
	
}
