package com.ibm.team.filesystem.common.internal.rest.lifecycle.core;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * The answer to a version check: one report per installed service, keyed by service id.
 */
public interface CompatabilityDTO extends EObject {

	public EMap<String, ServiceReport> getServices();
}
