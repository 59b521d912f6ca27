package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * The answer to whether a build workspace has incoming changes, as the build's data transfer model carries it.
 */
public interface IncomingChangesResponse extends Helper, IIncomingChangesResponse {
	boolean isChanges();

	void setChanges(boolean value);

	void unsetChanges();

	boolean isSetChanges();

	boolean isRemoteFlowTargetSkipped();

	void setRemoteFlowTargetSkipped(boolean value);

	void unsetRemoteFlowTargetSkipped();

	boolean isSetRemoteFlowTargetSkipped();
}
