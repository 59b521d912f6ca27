package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The out of sync component data the filesystem REST client exchanges with the daemon (sync).
 */
public interface OutOfSyncComponentDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public void setOutOfSyncSharesCount(int value);
}
