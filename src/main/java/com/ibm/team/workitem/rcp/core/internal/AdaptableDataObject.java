/*
 * An EMF object that answers getAdapter through the platform adapter manager, so registered
 * adapter factories supply its adapters.
 */
package com.ibm.team.workitem.rcp.core.internal;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class AdaptableDataObject extends EObjectImpl implements IAdaptable {
	private static final long serialVersionUID = 1L;
	
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
}
