package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Incoming Changes Response data transfer object of the build's REST service.
 */
public interface IncomingChangesResponseDTO extends Virtual {
	boolean isChanges();

	void setChanges(boolean value);

	void unsetChanges();

	boolean isSetChanges();

	boolean isRemoteFlowTargetSkipped();

	void setRemoteFlowTargetSkipped(boolean value);

	void unsetRemoteFlowTargetSkipped();

	boolean isSetRemoteFlowTargetSkipped();

	IItemHandle getItem();

	void setItem(IItemHandle value);

	void unsetItem();

	boolean isSetItem();
}
