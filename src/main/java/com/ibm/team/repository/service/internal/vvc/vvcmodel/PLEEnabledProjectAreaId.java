/*
 * Pairs a project area's UUID with a PLEEnablementState, each as a get, set, unset and isSet
 * group, and also extends its own handle type.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.PLEEnablementState;
import com.ibm.team.repository.common.model.SimpleItem;

public interface PLEEnabledProjectAreaId extends SimpleItem, PLEEnabledProjectAreaIdHandle
{

	public UUID getProjectAreaId();

	public void setProjectAreaId(UUID value);


	public void unsetProjectAreaId();

	public boolean isSetProjectAreaId();

	public PLEEnablementState getEnablementState();

	public void setEnablementState(PLEEnablementState value);


	public void unsetEnablementState();

	public boolean isSetEnablementState();

}
