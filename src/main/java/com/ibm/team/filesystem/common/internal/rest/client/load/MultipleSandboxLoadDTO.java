package com.ibm.team.filesystem.common.internal.rest.client.load;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The multiple sandbox load data the filesystem REST client exchanges with the daemon (load).
 */
public interface MultipleSandboxLoadDTO extends EObject {

	public List<LoadLocationDTO> getLoadLocations();

	public List<String> getSandboxes();
}
