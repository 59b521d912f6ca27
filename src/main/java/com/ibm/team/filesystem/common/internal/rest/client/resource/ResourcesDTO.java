package com.ibm.team.filesystem.common.internal.rest.client.resource;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The resources data the filesystem REST client exchanges with the daemon (resource).
 */
public interface ResourcesDTO extends EObject {

	public List<ResourcePropertiesDTO> getResourceProperties();
}
