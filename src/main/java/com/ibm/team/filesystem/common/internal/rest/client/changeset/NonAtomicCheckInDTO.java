package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import org.eclipse.emf.ecore.EObject;

/**
 * The non atomic check in data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface NonAtomicCheckInDTO extends EObject {
}
