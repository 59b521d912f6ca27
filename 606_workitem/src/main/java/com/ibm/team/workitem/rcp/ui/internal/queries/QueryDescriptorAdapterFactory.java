/*
 * Adapts query descriptors into menu operation targets so a generic navigator menu can open or
 * delete a selected query. Enablement checks only the first selected element's type: open and
 * refresh are always enabled, properties never, and delete defers to DeleteQueryAction. Running an
 * operation builds the matching action on the site's active part and runs it at once.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.actions.DeleteQueryAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.RunQueryAction;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class QueryDescriptorAdapterFactory implements IAdapterFactory {

	private static class QueryDescriptorMenuOperationTarget implements IMenuOperationTarget {

		public boolean canDoOperation(String actionId, IStructuredSelection selection) {
			if (selection.getFirstElement() instanceof IQueryDescriptor) {
				// Refresh is enabled but has no branch in doOperation, so it runs nothing here.
				if ("jazz.open".equals(actionId) || IMenuOperationTarget.REFRESH.equals(actionId)) { //$NON-NLS-1$
					return true;
				}
				else if (IMenuOperationTarget.PROPERTIES.equals(actionId)) {
					return false;
				}
				if (IMenuOperationTarget.DELETE.equals(actionId)) {
					// Decided on the whole selection, unlike the type check above.
					return DeleteQueryAction.getEnabledState(selection);
				}
			}
			return false;
		}

		public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
			if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
				RunQueryAction action = new RunQueryAction(site.getPage().getActivePart(), selection);
				action.run();
			}
			if (IMenuOperationTarget.DELETE.equals(actionId)) {
				DeleteQueryAction action = new DeleteQueryAction(site.getPage().getActivePart(), selection);
				action.run();
			}
		}

		/**
		 * Only the open action gets a custom label; null for every other id.
		 */
		public String getLabel(String actionId) {
			if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
				return Messages.QueryDescriptorAdapterFactory_SHOW_WORK_ITEMS;
			}
			return null;
		}

	}
	
	/**
	 * Returns a new stateless target on each call, and only for descriptors requested as
	 * IMenuOperationTarget.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IMenuOperationTarget.class && adaptableObject instanceof IQueryDescriptor) {
			return new QueryDescriptorMenuOperationTarget();
		}
		
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IMenuOperationTarget.class };
	}

}
