package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The ce sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface CESyncDTO extends EObject {

	public List<String> getAddedComponents();

	public List<String> getChangedComponents();

	public List<String> getRemovedComponents();
}
