package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import org.eclipse.emf.ecore.EObject;

/**
 * The remove change request data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface RemoveChangeRequestDTO extends EObject {
}
