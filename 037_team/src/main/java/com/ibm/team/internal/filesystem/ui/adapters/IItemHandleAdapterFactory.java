/*
 * Maps place wrappers to their workspace and change set wrappers to their change set, whatever
 * adapter type is asked for; any other object adapts to null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

public class IItemHandleAdapterFactory extends EclipseAdapterFactory {
	
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		if (adaptableObject instanceof AbstractPlaceWrapper) {
			return ((AbstractPlaceWrapper) adaptableObject).getWorkspace();
		} else if (adaptableObject instanceof ChangeSetWrapper) {
			return ((ChangeSetWrapper) adaptableObject).getChangeSet();
		}
		return null;
	}

}
