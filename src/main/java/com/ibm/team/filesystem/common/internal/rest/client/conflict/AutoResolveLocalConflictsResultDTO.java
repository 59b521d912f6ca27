package com.ibm.team.filesystem.common.internal.rest.client.conflict;

import org.eclipse.emf.ecore.EObject;

/**
 * The auto resolve local conflicts result data the filesystem REST client exchanges with the daemon (conflict).
 */
public interface AutoResolveLocalConflictsResultDTO extends EObject {
}
