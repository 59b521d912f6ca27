package com.ibm.team.enterprise.buildablesubset.common.model;

import java.util.List;

/**
 * The criteria of a buildable subset: the criteria (work item or subset criteria) that add files
 * to it.
 */
public interface ICriteria {

	/**
	 * The live list of the criteria.
	 */
	List<ISubsetCriteria> getReferences();
}
