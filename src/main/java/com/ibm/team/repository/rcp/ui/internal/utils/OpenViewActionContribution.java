/*
 * Action delegate that opens a workbench view for the first element of the current selection via
 * Parts.openView; the view id comes from the extension's initialization data.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public final class OpenViewActionContribution extends AbstractActionDelegate
		implements IExecutableExtension
{
	private String viewId;
	
	
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException
	{
		// The data must be a String; any other non-null type fails here with ClassCastException.
		this.viewId = (String) data;
	}
	
	
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection)
	{
		// Null when the selection is empty; it is passed on unchanged.
		Object element= selection.getFirstElement();
		
		Parts.openView(page, element, viewId);
	}
}
