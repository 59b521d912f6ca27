package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The accept queue data the filesystem REST client exchanges with the daemon (patch).
 */
public interface AcceptQueueDTO extends EObject {

	public List<ChangeSetSourceDTO> getAcceptQueue();

	public CurrentPatchDTO getCurrentPatch();

	public void setCurrentPatch(CurrentPatchDTO value);

	public PageDescriptorDTO getPageDescriptor();
}
