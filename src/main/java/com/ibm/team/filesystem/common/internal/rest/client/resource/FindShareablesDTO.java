package com.ibm.team.filesystem.common.internal.rest.client.resource;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The find shareables data the filesystem REST client exchanges with the daemon (resource).
 */
public interface FindShareablesDTO extends EObject {

	public List<FindShareableDTO> getResults();
}
