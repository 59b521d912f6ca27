package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * A label provider for one attribute column. init must be called before any label is requested.
 */
public interface IAttributeLabelProvider extends ILabelProvider {

	/**
	 * Initializes the attribute label provider with the attribute that will be
	 * displayed in a cell. After this method has been executed, this
	 * {@link IAttributeLabelProvider} will be ready for use.
	 * 
	 * @param attribute
	 *            The attribute for the column
	 */
	public void init(IQueryableAttribute attribute, boolean workItemTable);
}
