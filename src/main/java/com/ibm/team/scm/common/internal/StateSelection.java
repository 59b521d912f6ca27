package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * The state a configuration selects for one versionable: the item, its state id, and the item id
 * of its parent folder and its name there in that state.
 */
public interface StateSelection extends Helper {
	IVersionableHandle getItem();

	void setItem(IVersionableHandle value);

	UUID getState();

	void setState(UUID value);

	UUID getParent();

	void setParent(UUID value);

	String getName();

	void setName(String value);
}
