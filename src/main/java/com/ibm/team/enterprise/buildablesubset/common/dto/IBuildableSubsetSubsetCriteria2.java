package com.ibm.team.enterprise.buildablesubset.common.dto;

import java.util.List;

/**
 * A criterion that adds the files of another subset, known by its label and slug, with that
 * subset's criteria as child criteria.
 */
public interface IBuildableSubsetSubsetCriteria2 extends IBuildableSubsetCriteria2 {

	String getLabel();

	void setLabel(String value);

	String getSlug();

	void setSlug(String value);

	/**
	 * The live list of the child criteria.
	 */
	List getChildCriteria();
}
