package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Extends the <code>IStructuredContentProvider</code> used for a table to return a list of IWorkItemHandle instances.
 */
public abstract class AbstractWorkItemTableContentProvider implements IStructuredContentProvider {

	/**
	 * @return List<IWorkItemHandle> the list of IWorkItemHandle instances shown in the table
	 */
	public abstract List<IWorkItemHandle> getElementsAsList();

}
