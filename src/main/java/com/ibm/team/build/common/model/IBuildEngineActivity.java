package com.ibm.team.build.common.model;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The record of what a build engine did last (when it last asked for requests).
 */
public interface IBuildEngineActivity extends IAuditable, IBuildEngineActivityHandle {

	/**
	 * The item type of these items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("BuildEngineActivity", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return when the engine last asked the server for requests
	 */
	Timestamp getLastContact();

	void setLastContact(Timestamp lastContact);

	void setContextId(UUID contextId);
}
