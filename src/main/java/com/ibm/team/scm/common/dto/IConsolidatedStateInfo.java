package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.UUID;

/**
 * A state of a versionable in a consolidated report: its id, and its name and parent as indexes
 * into the names and parents of the versionable's {@link IConsolidatedItemChanges}.
 */
public interface IConsolidatedStateInfo {

	UUID getStateId();

	int getNameIndex();

	int getParentIndex();

	IVersionableIdentifier getVersionableIdentifier();
}
