package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import org.eclipse.emf.ecore.EObject;

/**
 * The associate change request info data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface AssociateChangeRequestInfoDTO extends EObject {
}
