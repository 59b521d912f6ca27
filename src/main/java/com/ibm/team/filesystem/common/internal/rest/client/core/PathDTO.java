package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The path data the filesystem REST client exchanges with the daemon (core).
 */
public interface PathDTO extends EObject {

	public List<String> getSegments();
}
