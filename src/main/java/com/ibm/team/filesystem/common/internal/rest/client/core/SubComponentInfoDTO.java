package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The sub component info data the filesystem REST client exchanges with the daemon (core).
 */
public interface SubComponentInfoDTO extends EObject {
}
