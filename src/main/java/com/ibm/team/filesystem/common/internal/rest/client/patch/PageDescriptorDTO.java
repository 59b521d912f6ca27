package com.ibm.team.filesystem.common.internal.rest.client.patch;

import org.eclipse.emf.ecore.EObject;

/**
 * The page descriptor data the filesystem REST client exchanges with the daemon (patch).
 */
public interface PageDescriptorDTO extends EObject {
}
