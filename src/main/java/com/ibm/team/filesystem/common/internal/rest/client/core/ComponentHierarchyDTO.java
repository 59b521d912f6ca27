package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The component hierarchy data the filesystem REST client exchanges with the daemon (core).
 */
public interface ComponentHierarchyDTO extends EObject {
}
