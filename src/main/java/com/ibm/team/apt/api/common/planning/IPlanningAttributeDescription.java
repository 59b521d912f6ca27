/*
 * A configuration element for a plan attribute, with read-only and internal flags, a query id, an
 * attribute type and a cardinality.
 */
package com.ibm.team.apt.api.common.planning;

public interface IPlanningAttributeDescription extends IConfigurationElement  {

	/**
	 * Interface fields are implicitly public static final, so this suffix is a shared constant.
	 */
	public String RANKING_SEQUENCE_ATTRIBUTE_ID_SUFFIX = "_pm7NmRYUEd6L1tNIGdz5qQ";
	
	public boolean isReadOnly();
	
	public boolean isInternal();
	
	public String getQueryId();
	
	public PlanningAttributeType getAttributeType();
	
	public Cardinality getCardinality();
}
