package com.ibm.team.enterprise.buildablesubset.common.dto;

import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * One criterion of a buildable subset document, with its id and the subset it belongs to. A
 * dynamic criterion is evaluated again each time the subset is built.
 */
public interface IBuildableSubsetCriteria2 {

	UUID getUUID();

	void setUUID(UUID value);

	IBuildableSubset2 getSubset();

	void setSubset(IBuildableSubset2 value);

	boolean isDynamic();

	void setDynamic(boolean value);

	List<IBuildableFileDesc2> getBuildableFileDescs();
}
