/*
 * Lists the four change-request type names as plain strings, with defect returned as the default.
 */
package com.ibm.team.calm.foundation.common.oslc;

public class OSLCTypes {

	public static final String DEFECT = "defect";
	public static final String TASK = "task";
	public static final String PLAN_ITEM = "planItem";	
	public static final String REQUIREMENT_CR = "requirementChangeRequest";		
	
	public static String getDefaultOSLCType(){
		return DEFECT;
	}
	
	/**
	 * Builds a new array on each call in the order defect, task, planItem,
	 * requirementChangeRequest.
	 */
	public static String[] getOSLCTypes(){
		return new String[]{ DEFECT, TASK, PLAN_ITEM, REQUIREMENT_CR };
	}
}
