package com.ibm.team.enterprise.buildablesubset.common.model;

import com.ibm.team.repository.common.UUID;

/**
 * One criterion of a buildable subset's criteria. A dynamic criterion is evaluated again each
 * time the subset is built. The internal id is what file descriptions refer to.
 */
public interface ISubsetCriteria {

	UUID getInternalId();

	void setInternalId(UUID value);

	boolean isDynamic();

	void setDynamic(boolean value);

	boolean isSetDynamic();
}
