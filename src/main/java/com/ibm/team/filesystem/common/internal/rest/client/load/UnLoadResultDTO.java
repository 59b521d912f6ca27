package com.ibm.team.filesystem.common.internal.rest.client.load;

import org.eclipse.emf.ecore.EObject;

/**
 * The un load result data the filesystem REST client exchanges with the daemon (load).
 */
public interface UnLoadResultDTO extends EObject {
}
