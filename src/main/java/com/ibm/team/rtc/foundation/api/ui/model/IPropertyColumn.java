package com.ibm.team.rtc.foundation.api.ui.model;

/** Property columns are valid in the contextual location of other columns are contain properties of their target entries.<br>
 * <br>
 * Property columns should be rendered in a cell representing the vertical line between an entry and any of its children.<br>
 * The actual position within the vertical line is determined by the column's weight.<br>
 * <br>
 * When all columns' weights are 0 they should be rendered in the order of their list's order.<br>
 * When for all columns weights != 0 the columns should be rendered in their weights order.<br>
 * <br>
 * When for only one column the weight of that column should be considered.<br>
 */
public interface IPropertyColumn extends IColumn {
	
	
	/**
	 * Describes the property this column shows. The type is open, so callers must know what the
	 * model stores here.
	 */
	public Object getPropertyDescriptor();
}
