package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The ce baseline sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface CEBaselineSyncDTO extends EObject {

	public List<String> getChangeSets();
}
