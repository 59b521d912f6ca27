package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import org.eclipse.emf.ecore.EObject;

/**
 * The change set custom attributes data the filesystem REST client exchanges with the daemon (workspace).
 */
public interface ChangeSetCustomAttributesDTO extends EObject {
}
