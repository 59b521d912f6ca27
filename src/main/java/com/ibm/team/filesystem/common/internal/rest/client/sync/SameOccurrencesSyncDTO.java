package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The same occurrences sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface SameOccurrencesSyncDTO extends EObject {

	public List<SameOccurrenceSyncDTO> getOccurrences();
}
