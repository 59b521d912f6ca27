package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * An adapter factory registered for IMenuOperationTarget on the elements in
 * the Project navigator. It currently provides no adapters.
 * 
 *
 */
public class EnterpriseExtensionsDomainAdapterFactory implements IAdapterFactory {

	/**
	 * Create a new instance of the adapter factory
	 */
	public EnterpriseExtensionsDomainAdapterFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IMenuOperationTarget.class && adaptableObject instanceof IEnterpriseExtensionsNode) {
		}
		// Every request, including IMenuOperationTarget for an enterprise extensions node, gets
		// null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// IMenuOperationTarget is the only type this factory is consulted for.
		return new Class[] { IMenuOperationTarget.class };
	}
	
}
