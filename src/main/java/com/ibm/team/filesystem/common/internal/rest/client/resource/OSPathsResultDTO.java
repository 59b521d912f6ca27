package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The os paths result data the filesystem REST client exchanges with the daemon (resource).
 */
public interface OSPathsResultDTO extends EObject {
}
