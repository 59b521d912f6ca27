package com.ibm.team.filesystem.common.internal.rest.client.locks;

import org.eclipse.emf.ecore.EObject;

/**
 * The lock entry data the filesystem REST client exchanges with the daemon (locks).
 */
public interface LockEntryDTO extends EObject {
}
