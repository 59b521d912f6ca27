package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The verify in sync result data the filesystem REST client exchanges with the daemon (sync).
 */
public interface VerifyInSyncResultDTO extends EObject {
}
