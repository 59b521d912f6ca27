/*
 * Adapts any AbstractEnterpriseExtensionsNode to IMenuOperationTarget by returning a new
 * SystemDefinitionMenuOperationTarget on each request; every other object or adapter type gets
 * null.
 */
package com.ibm.team.enterprise.smpe.ui.domain;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Registers the supported menu context operations for cross-domain support.
 */
public class SystemDefinitionDomainAdapterFactory implements IAdapterFactory {

	/** {@inheritDoc} */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IMenuOperationTarget.class) {
			if(adaptableObject instanceof AbstractEnterpriseExtensionsNode) {
				// Delete and Open
				return new SystemDefinitionMenuOperationTarget();
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	public Class[] getAdapterList() {
		// Lists the single adapter type that getAdapter can return.
		return new Class[] { IMenuOperationTarget.class };
	}

}
