package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The local conflict sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface LocalConflictSyncDTO extends EObject {

	public String getConflictTypeOutgoing();

	public void setConflictTypeOutgoing(String value);

	public String getConflictTypeProposed();

	public void setConflictTypeProposed(String value);
}
