package com.ibm.team.enterprise.buildablesubset.common.dto;

/**
 * The criteria of a buildable subset that take in another subset: its label, its slug and the
 * criteria it is made of.
 */
public interface SubsetSubsetCriteria2 extends BuildableSubsetCriteria2, IBuildableSubsetSubsetCriteria2 {
	void unsetLabel();

	boolean isSetLabel();

	void unsetSlug();

	boolean isSetSlug();

	void unsetChildCriteria();

	boolean isSetChildCriteria();
}
