package com.ibm.team.enterprise.buildablesubset.common.dto;

/**
 * The criteria of a buildable subset that select its files by work items: the work items chosen,
 * those added to them, and whether their children and the work items they impact count too.
 */
public interface WorkItemSubsetCriteria2 extends BuildableSubsetCriteria2, IBuildableSubsetWorkItemCriteria2 {
	void unsetWorkItems();

	boolean isSetWorkItems();

	void unsetAdditionalWorkItems();

	boolean isSetAdditionalWorkItems();

	void setIncludeChildren(boolean value);

	void unsetIncludeChildren();

	boolean isSetIncludeChildren();

	void setIncludeImpacted(boolean value);

	void unsetIncludeImpacted();

	boolean isSetIncludeImpacted();
}
