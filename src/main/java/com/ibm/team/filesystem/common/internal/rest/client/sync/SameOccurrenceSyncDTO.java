package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The same occurrence sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SameOccurrenceSyncDTO extends EObject {

	public int getId();

	public void setId(int value);

	public void setIncoming(boolean value);

	public void setOutgoing(boolean value);

	public void setSuspended(boolean value);

	public boolean isUnresolved();

	public void setUnresolved(boolean value);
}
