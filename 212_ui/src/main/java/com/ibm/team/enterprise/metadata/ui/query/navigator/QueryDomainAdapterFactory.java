/*
 * Adapts query nodes to the menu operation interface, handing back a new QueryMenuOperationTarget
 * for each request so delete and open reach that target; other objects or adapter types get null.
 */
package com.ibm.team.enterprise.metadata.ui.query.navigator;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter to create the QueryMenuOperationTarget
 *
 */
public class QueryDomainAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IMenuOperationTarget.class && adaptableObject instanceof QueryNodeEE) {
			return new QueryMenuOperationTarget();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IMenuOperationTarget.class };
	}

}
