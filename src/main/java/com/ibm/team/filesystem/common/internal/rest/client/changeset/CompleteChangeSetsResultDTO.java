package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import org.eclipse.emf.ecore.EObject;

/**
 * The complete change sets result data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface CompleteChangeSetsResultDTO extends EObject {
}
