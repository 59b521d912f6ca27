/*
 * Work item objects are adapted into menu operation targets whose only supported action is
 * "jazz.open", which opens the selection through a HistoryDomain. getAdapterList advertises the
 * one adapter type that getAdapter answers.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.workitem.rcp.ui.internal.explorer.HistoryDomain;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Provides adaption to various well defined interfaces for work items. 
 */
public class WorkItemAdapterFactory implements IAdapterFactory {

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		
		// Any requested type that IMenuOperationTarget can be assigned to gets a new anonymous
		// target, whatever adaptableObject is.
		if (IMenuOperationTarget.class.isAssignableFrom(adapterType)) {
			return new IMenuOperationTarget() {

				public boolean canDoOperation(String actionId, IStructuredSelection selection) {
					if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
							return true;
					}
					return false;
				}

				public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
					if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
						// A fresh domain is built for each open and disposed right after; the site
						// must be a workbench part site for the cast to succeed.
						HistoryDomain domain = new HistoryDomain();
						domain.open((IWorkbenchPartSite) site, selection);
						domain.dispose();
					}
				}

				public String getLabel(String actionId) {
					return null;
				}
			};
		}
		
		// Every other adapter type yields null.
		return null;
	}

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		return new Class[] { IMenuOperationTarget.class };
	}

}
