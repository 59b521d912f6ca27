package com.ibm.team.enterprise.buildablesubset.common.model;

import java.util.List;

/**
 * A criterion that adds the files changed by work items, optionally with their children and the
 * files they impact.
 */
public interface ICriteriaWorkItem extends ISubsetCriteria {

	boolean isIncludeChildren();

	void setIncludeChildren(boolean value);

	boolean isIncludeImpacted();

	void setIncludeImpacted(boolean value);

	/**
	 * The live list of the work item handles.
	 */
	List getWorkItems();

	/**
	 * The live list of the additional work item handles.
	 */
	List getAdditionalWorkItems();
}
