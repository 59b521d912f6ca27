package com.ibm.team.filesystem.common.internal.rest.lifecycle.core;

import org.eclipse.emf.ecore.EObject;

/**
 * What the daemon reports about one of its installed services: the installed version and whether
 * it is compatible with the version the client asked for.
 */
public interface ServiceReport extends EObject {

	public void setCompatible(boolean value);

	public String getInstalledVersion();

	public void setInstalledVersion(String value);
}
