package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.UUID;

/**
 * The item id of a contributor that a contributor record stands for.
 */
public interface ContributorIdentity extends Helper, IContributorIdentity {
	UUID getId();

	void setId(UUID value);

	void unsetId();

	boolean isSetId();

	UUID getStateId();

	void setStateId(UUID value);

	void unsetStateId();

	boolean isSetStateId();

}
