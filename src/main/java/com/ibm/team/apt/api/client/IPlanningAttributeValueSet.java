package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.EmptyPlanningAttributeValueSet;

public interface IPlanningAttributeValueSet {
	
	/**
	 * Shared instance standing for a set with no values.
	 */
	IPlanningAttributeValueSet EMPTY = new EmptyPlanningAttributeValueSet();
	
	/**
	 * Gets the set of valid (non-null) values.
	 * 
	 * @return Set of valid values
	 */
	Object[] getValues();
	
	/**
	 * Gets the set of valid and invalid values.
	 * 
	 * @return All values
	 */
	<T> T[] getAllValues();
	
	/**
	 * Value meaning unset; getValues holds only non-null values.
	 */
	Object getNullValue();

}
