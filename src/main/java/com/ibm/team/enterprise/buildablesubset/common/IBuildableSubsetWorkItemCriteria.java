/*
 * Declares a criteria kind holding work item numbers as integers, with on-off flags for including
 * children and impacted items.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import java.util.List;

public interface IBuildableSubsetWorkItemCriteria extends IBuildableSubsetCriteria{
	public List<Integer> getWorkItems();
	public List<Integer> getAdditionalWorkItems();
	public boolean isIncludeChildren();
	public void setIncludeChildren(boolean newIncludeChildren);
	public boolean isIncludeImpacted();
	public void setIncludeImpacted(boolean newIncludeImpacted);
}
