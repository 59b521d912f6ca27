package com.ibm.team.filesystem.common.internal.rest.client.ignores;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The ignored resources data the filesystem REST client exchanges with the daemon (ignores).
 */
public interface IgnoredResourcesDTO extends EObject {

	public List<PathDTO> getIgnoredFiles();

	public List<PathDTO> getIgnoredFolders();

	public List<PathDTO> getIgnoredSymbolicLinks();

	public List<String> getUnknownPaths();
}
