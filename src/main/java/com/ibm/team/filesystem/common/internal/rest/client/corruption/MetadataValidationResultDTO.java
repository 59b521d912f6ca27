package com.ibm.team.filesystem.common.internal.rest.client.corruption;

import org.eclipse.emf.ecore.EObject;

/**
 * The metadata validation result data the filesystem REST client exchanges with the daemon (corruption).
 */
public interface MetadataValidationResultDTO extends EObject {
}
