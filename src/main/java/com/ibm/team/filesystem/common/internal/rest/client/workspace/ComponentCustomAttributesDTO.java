package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import org.eclipse.emf.ecore.EObject;

/**
 * The component custom attributes data the filesystem REST client exchanges with the daemon (workspace).
 */
public interface ComponentCustomAttributesDTO extends EObject {
}
