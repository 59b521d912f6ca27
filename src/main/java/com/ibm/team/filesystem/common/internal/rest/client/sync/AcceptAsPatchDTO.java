package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The accept as patch data the filesystem REST client exchanges with the daemon (sync).
 */
public interface AcceptAsPatchDTO extends EObject {

	public List<String> getPendingPatchIds();
}
