package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The get baseline sets data the filesystem REST client exchanges with the daemon (sync).
 */
public interface GetBaselineSetsDTO extends EObject {

	public List<BaselineSetDTO> getBaselineSets();
}
