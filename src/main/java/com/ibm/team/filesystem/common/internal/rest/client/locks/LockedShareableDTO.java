package com.ibm.team.filesystem.common.internal.rest.client.locks;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The locked shareable data the filesystem REST client exchanges with the daemon (locks).
 */
public interface LockedShareableDTO extends EObject {

	public void setLockedShareable(ShareableDTO value);
}
