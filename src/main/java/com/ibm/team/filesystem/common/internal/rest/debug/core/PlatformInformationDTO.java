package com.ibm.team.filesystem.common.internal.rest.debug.core;

import org.eclipse.emf.ecore.EObject;

/**
 * Where the daemon's platform keeps its workspace and its user configuration.
 */
public interface PlatformInformationDTO extends EObject {

	public String getEclipseWorkspacePath();

	public void setEclipseWorkspacePath(String value);

	public String getUserConfigurationPath();

	public void setUserConfigurationPath(String value);
}
