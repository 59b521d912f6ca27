package com.ibm.team.filesystem.common.internal.rest.client.load;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The removed share data the filesystem REST client exchanges with the daemon (load).
 */
public interface RemovedShareDTO extends EObject {

	public ShareDTO getShare();

	public void setShare(ShareDTO value);

	public int getUncommittedChangeCount();

	public void setUncommittedChangeCount(int value);
}
