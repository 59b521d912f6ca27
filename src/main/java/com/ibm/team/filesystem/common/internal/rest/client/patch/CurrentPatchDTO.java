package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The current patch data the filesystem REST client exchanges with the daemon (patch).
 */
public interface CurrentPatchDTO extends EObject {

	public List<VersionableChangeDTO> getChanges();

	public String getComponentId();

	public ChangeSetSourceDTO getSource();

	public void setSource(ChangeSetSourceDTO value);

	public String getTargetChangeSetId();

	public String getWorkspaceId();
}
