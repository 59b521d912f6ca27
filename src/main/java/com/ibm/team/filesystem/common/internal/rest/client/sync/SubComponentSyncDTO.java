package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The sub component sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SubComponentSyncDTO extends EObject {
}
