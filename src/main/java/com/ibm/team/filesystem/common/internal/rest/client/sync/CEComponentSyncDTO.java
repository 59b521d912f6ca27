package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The ce component sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface CEComponentSyncDTO extends EObject {

	public List<BaselineDTO> getBaselines();

	public List<String> getChangeSets();
}
