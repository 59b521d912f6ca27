package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The team repositories data the filesystem REST client exchanges with the daemon (core).
 */
public interface TeamRepositoriesDTO extends EObject {

	public List<TeamRepositoryDTO> getRepositories();
}
