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

	void unsetItem();

	boolean isSetItem();

	UUID getState();

	void setState(UUID value);

	void unsetState();

	boolean isSetState();

	UUID getParent();

	void setParent(UUID value);

	void unsetParent();

	boolean isSetParent();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();
}
