/*
 * Unwraps UI wrapper objects into the item each one holds. A place wrapper yields its workspace,
 * either component wrapper yields its component, and a change set wrapper yields its change set;
 * the requested adapter type is never consulted.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

public class IItemHandleAdapterFactory extends EclipseAdapterFactory  {
	
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// The checks run in this order, and the first wrapper type that matches decides the
		// result.
		if (adaptableObject instanceof AbstractPlaceWrapper) {
			return ((AbstractPlaceWrapper) adaptableObject).getWorkspace();
		}
		if (adaptableObject instanceof ComponentWrapper) {
			return ((ComponentWrapper) adaptableObject).getComponent();
		}
		if (adaptableObject instanceof WorkspaceComponentWrapper) {
			return ((WorkspaceComponentWrapper) adaptableObject).getComponent();
		}
		if (adaptableObject instanceof ChangeSetWrapper) {
			return ((ChangeSetWrapper) adaptableObject).getChangeSet();
		}
		
		// Any other object, null included, has no adapter here.
		return null;
	}
}
