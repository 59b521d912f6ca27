package com.ibm.team.filesystem.common.internal.rest.client.corruption;

import org.eclipse.emf.ecore.EObject;

/**
 * The rebuild copy file area data the filesystem REST client exchanges with the daemon (corruption).
 */
public interface RebuildCopyFileAreaDTO extends EObject {

	public void setIgnoredErrors(boolean value);

	public void setNoDescriptorsFound(boolean value);
}
