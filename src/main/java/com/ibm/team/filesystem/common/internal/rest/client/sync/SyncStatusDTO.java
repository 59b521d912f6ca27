package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The sync status data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SyncStatusDTO extends EObject {
}
