package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;

/**
 * Interface for providing objects for cell presentation.
 */
public interface IColumnObjectProvider {
	/**
	 * @param index
	 *            The column index directly into the columns set.
	 * @return The column.
	 */
	public AttributeColumn getColumn(int index);
	
	/**
	 * @param element
	 *            The row-based element relevant to the cell provider
	 * @param index
	 *            The column index directly into the columns set. 
	 * @return The model object used for cell presentation for the column at
	 *         <code>index</code>
	 *            
	 */
	public Object getObject(Object element, int index);
	
	/**
	 * index is an index into the columns set, the same as for getColumn and getObject.
	 */
	public int getVisibleIndex(int index);
}
