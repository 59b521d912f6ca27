/*
 * Handles the open action for selected process containers in a menu. The action is enabled when at
 * least one selected element is a process container handle, and running it opens an editor for
 * each such element while skipping the others.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class ProcessAreaMenuOperationTarget implements IMenuOperationTarget
{

	public boolean canDoOperation(String action, IStructuredSelection selection)
	{
		if (action.equals("jazz.open")) { //$NON-NLS-1$
			// Stops at the first match; a selection with no container handles, including an empty
			// one, leaves the action disabled.
			for (Iterator iterator = selection.iterator(); iterator.hasNext();)
				if (iterator.next() instanceof IProcessContainerHandle)
					return true;
			return false;
		}
		return false;
	}

	public void doOperation(String action, IWorkbenchSite site, IStructuredSelection selection)
	{
		if (action.equals("jazz.open")) { //$NON-NLS-1$
			for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
				Object element = iterator.next();
				if (element instanceof IProcessContainerHandle) {
					// Each matching element opens its own editor on the site's page, so selecting
					// three containers opens three editors.
					EditorUtilities.openProcessContainerEditor(site.getPage(), (IProcessContainerHandle) element);
				}
			}
		}
	}

	public String getLabel(String action)
	{
		return null;
	}

}
