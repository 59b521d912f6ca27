package com.ibm.team.enterprise.buildablesubset.common.model;

/**
 * A criterion that adds the files of another subset, with that subset's criteria as its child
 * criteria.
 */
public interface ICriteriaSubset extends ISubsetCriteria {

	ISubsetHandle getSubset();

	void setSubset(ISubsetHandle value);

	ICriteria getChildCriteria();

	void setChildCriteria(ICriteria value);
}
