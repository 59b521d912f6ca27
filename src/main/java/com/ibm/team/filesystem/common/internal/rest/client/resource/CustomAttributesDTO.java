package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The custom attributes data the filesystem REST client exchanges with the daemon (resource).
 */
public interface CustomAttributesDTO extends EObject {
}
