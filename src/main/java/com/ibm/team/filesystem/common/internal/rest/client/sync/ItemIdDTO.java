package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The item id data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ItemIdDTO extends EObject {
}
