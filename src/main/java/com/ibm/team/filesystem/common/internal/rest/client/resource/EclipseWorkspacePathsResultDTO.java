package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The eclipse workspace paths result data the filesystem REST client exchanges with the daemon (resource).
 */
public interface EclipseWorkspacePathsResultDTO extends EObject {
}
