package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The sandbox paths result data the filesystem REST client exchanges with the daemon (resource).
 */
public interface SandboxPathsResultDTO extends EObject {

	public List<ShareableDTO> getPaths();
}
