/*
 * Adapts enterprise-extensions tree nodes to menu operation targets, so that navigator menu
 * actions on those nodes go through a new SystemDefinitionMenuOperationTarget.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

public class SystemDefinitionDomainAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Any other adapter type or object yields null, and each matching call creates a fresh
		// target.
		if (adapterType == IMenuOperationTarget.class && adaptableObject instanceof AbstractEnterpriseExtensionsNode) {
			return new SystemDefinitionMenuOperationTarget();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] {
			IMenuOperationTarget.class
		};
	}
}
