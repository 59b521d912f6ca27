/*
 * EMF base object for the core model. It answers getAdapter through the Eclipse platform adapter
 * manager, and holds the ALL_FLAGS bit set that subclasses use to record which features have been
 * set.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.workitem.rcp.core.Adaptable;
import com.ibm.team.workitem.rcp.core.CorePackage;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class AdaptableImpl extends EObjectImpl implements Adaptable {

	/**
	 * Starts at zero, meaning no feature is marked as set.
	 */
	protected int ALL_FLAGS= 0;
	
	protected AdaptableImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		return CorePackage.Literals.ADAPTABLE;
	}
	
    /**
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */    
	public Object getAdapter(Class adapter) {
        IAdapterManager adapterManager= Platform.getAdapterManager();
        Object adapterObject = adapterManager.getAdapter(this, adapter);
        return adapterObject;
	}
}
