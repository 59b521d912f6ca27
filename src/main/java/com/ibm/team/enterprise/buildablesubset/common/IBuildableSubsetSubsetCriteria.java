/*
 * Declares a criteria kind with a label and a slug that nests further criteria beneath it.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import java.util.List;

public interface IBuildableSubsetSubsetCriteria extends IBuildableSubsetCriteria{
	public String getLabel();
	public void setLabel(String label);
	public String getSlug();
	public void setSlug(String slug);
	public List<IBuildableSubsetCriteria> getChildCriteria();
}
