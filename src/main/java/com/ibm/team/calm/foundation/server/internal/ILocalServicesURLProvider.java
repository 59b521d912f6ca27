package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This normally is implemented by a jazz web application to provide the root for OSLC Core Version 2 related URLs.
 */
public interface ILocalServicesURLProvider {

	/**
	 * Registry lookups use the extension's oslcDomain attribute, not this method's value.
	 */
	String getOSLCDomain();

	ILocalProjectLink getLocalProjectLink(IProjectAreaHandle handle)
			throws TeamRepositoryException;
	
}
