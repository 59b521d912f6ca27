package com.ibm.team.enterprise.buildablesubset.common.dto;

import java.util.List;

/**
 * A criterion that adds the files changed by work items, optionally with their children and the
 * files they impact.
 */
public interface IBuildableSubsetWorkItemCriteria2 extends IBuildableSubsetCriteria2 {

	boolean isIncludeChildren();

	void setIncludeChildren(boolean value);

	boolean isIncludeImpacted();

	void setIncludeImpacted(boolean value);

	/**
	 * The live list of the work items.
	 */
	List getWorkItems();

	/**
	 * The live list of the additional work items.
	 */
	List getAdditionalWorkItems();
}
