package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The create baseline set result data the filesystem REST client exchanges with the daemon (workspace).
 */
public interface CreateBaselineSetResultDTO extends EObject {

	public BaselineSetDTO getBaselineSet();

	public void setBaselineSet(BaselineSetDTO value);
}
